package io.redspace.ironsspellbooks.registries;
// Stand-in for Iron's Spells 'n Spellbooks' ItemRegistry: the ISS items the mod names.

import io.redspace.ironsspellbooks.item.Scroll;
import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ItemRegistry {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "irons_spellbooks");

    public static final RegistryObject<Item> SCROLL = ITEMS.register("scroll", Scroll::new);

    static {
        // Plain items the mod looks up by id (trades and the sorcerer's gear).
        for (String id : new String[]{"arcane_essence", "blank_rune", "common_ink", "hither_thither_wand", "ice_focus",
                "legendary_ink", "lesser_spell_slot_upgrade", "magehunter", "permafrost_shard", "raw_mithril", "ruined_book"}) {
            // Each id gets a plain Item here, whereas in the mod several of these ids have their
            // own item classes, such as the magehunter sword.
            ITEMS.register(id, () -> new Item(new Item.Properties()));
        }
    }

    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
    }
}
