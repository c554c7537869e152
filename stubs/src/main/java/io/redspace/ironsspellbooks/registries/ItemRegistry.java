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

    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
    }
}
