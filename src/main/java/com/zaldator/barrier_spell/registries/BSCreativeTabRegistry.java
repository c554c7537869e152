/*
 * Builds one creative tab holding this mod's items and Barrier-school scrolls, and also appends
 * the same content to the tab returned by CreativeModeTabs.m_258007_() when tab contents are
 * built. BARRIER_TAB goes through the TABS deferred register, which register(bus) wires to the mod
 * bus. The tab's content lambda and fillCreativeTabs both run later, when tabs are filled, so
 * every RegistryObject.get() inside them sees registered items. The two lists are written out
 * separately and in the same order, so an item added to one must be added to the other by hand.
 */
package com.zaldator.barrier_spell.registries;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.registries.ItemRegistry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "esoteric_spell", bus = Mod.EventBusSubscriber.Bus.MOD)
public class BSCreativeTabRegistry {

    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.f_279569_, "esoteric_spell");

    /**
     * Must be called with the mod bus during mod setup; without it BARRIER_TAB is never registered
     * and calling get() on it fails.
     */
    public static void register(IEventBus bus){TABS.register(bus);}

    /**
     * The whole builder chain sits inside the register supplier, so it runs only when the tab
     * registry fires. The icon lambda given to m_257737_ defers BARRIER_RUNE further, to when that
     * lambda is called.
     */
    public static final RegistryObject<CreativeModeTab> BARRIER_TAB = TABS.register("esoteric", () -> CreativeModeTab.m_257815_(CreativeModeTab.Row.BOTTOM, 7).m_257941_(
                    Component.m_237115_("itemGroup.esoteric_spell.esoteric"))
            .m_257737_(
                    () -> new ItemStack(BSItemRegistry.BARRIER_RUNE.get()))
            .m_257501_((pParameters, pOutput) -> {
                        //Items
                        pOutput.m_246326_(BSItemRegistry.ESOTERIC_CRYSTAL.get());
                        pOutput.m_246326_(BSItemRegistry.ORIGIN_KEY.get());
                        pOutput.m_246326_(BSItemRegistry.BARRIER_RUNE.get());
                        pOutput.m_246326_(BSItemRegistry.AFFINITY_RING_BARRIER.get());
                        pOutput.m_246326_(BSItemRegistry.BARRIER_UPGRADE_ORB.get());
                        pOutput.m_246326_(BSItemRegistry.ESOTERIC_SPELL_SLOT_UPGRADE.get());
                        pOutput.m_246326_(BSItemRegistry.ESOTERIC_ECHO.get());
                        pOutput.m_246326_(BSItemRegistry.ESOTERIC_CODEX.get());
                        pOutput.m_246326_(BSItemRegistry.ORIGIN_TOME.get());
                        pOutput.m_246326_(BSItemRegistry.PRISMATIC_ARC_STAFF.get());
                        pOutput.m_246326_(BSItemRegistry.ESOTERIC_MAGE_HELMET.get());
                        pOutput.m_246326_(BSItemRegistry.ESOTERIC_MAGE_CHESTPLATE.get());
                        pOutput.m_246326_(BSItemRegistry.ESOTERIC_MAGE_LEGGINGS.get());
                        pOutput.m_246326_(BSItemRegistry.ESOTERIC_MAGE_BOOTS.get());
                        pOutput.m_246326_(BSItemRegistry.RISING_INOLIA_RING.get());

                        //Entities
                        pOutput.m_246326_(BSItemRegistry.ESOTERIC_SORCERER_SPAWN_EGG.get());

                        // Musics Disc
                        pOutput.m_246326_(BSItemRegistry.MUSIC_DISC_ESOTERIC_AWAKENING.get());
                        pOutput.m_246326_(BSItemRegistry.MUSIC_DISC_ORIGIN_STRONGEST_MAGICIAN.get());

                        //Scrolls
                        SpellRegistry.getEnabledSpells().stream().filter(spell -> spell.getSchoolType() == BSSchoolRegistry.BARRIER.get())
                                .forEach(spell -> {
                                    // Only enabled spells whose school is the very instance held
                                    // by BSSchoolRegistry.BARRIER pass the filter, since it
                                    // compares with ==. Each yields one scroll per level with both
                                    // bounds included: a spell with min 1 and max 5 adds five
                                    // scrolls, levels 1 to 5, and if min exceeds max it adds none.
                                    for (int i = spell.getMinLevel(); i <= spell.getMaxLevel(); i++) {
                                        // A fresh stack for every level, because each stack
                                        // receives its own spell container.
                                        ItemStack scroll = new ItemStack(ItemRegistry.SCROLL.get());
                                        ISpellContainer container = ISpellContainer.createScrollContainer(spell, i, scroll);
                                        // The container is written onto the stack before the stack
                                        // is passed on, so the level chosen in this loop travels
                                        // with the scroll.
                                        container.save(scroll);
                                        pOutput.m_246342_(scroll);
                                    }
                                });
                    }

            ).m_257652_()
    );

    /**
     * Runs for every tab being built; the identity check below limits it to the single tab from
     * CreativeModeTabs.m_258007_(), leaving all other tabs untouched.
     */
    @SubscribeEvent
    public static void fillCreativeTabs(BuildCreativeModeTabContentsEvent event) {
        if (event.getTab() == CreativeModeTabs.m_258007_()) {
            // Items:
            event.m_246326_(BSItemRegistry.ESOTERIC_CRYSTAL.get());
            event.m_246326_(BSItemRegistry.ORIGIN_KEY.get());
            event.m_246326_(BSItemRegistry.BARRIER_RUNE.get());
            event.m_246326_(BSItemRegistry.AFFINITY_RING_BARRIER.get());
            event.m_246326_(BSItemRegistry.BARRIER_UPGRADE_ORB.get());
            event.m_246326_(BSItemRegistry.ESOTERIC_SPELL_SLOT_UPGRADE.get());
            event.m_246326_(BSItemRegistry.ESOTERIC_ECHO.get());
            event.m_246326_(BSItemRegistry.ESOTERIC_CODEX.get());
            event.m_246326_(BSItemRegistry.ORIGIN_TOME.get());
            event.m_246326_(BSItemRegistry.PRISMATIC_ARC_STAFF.get());
            event.m_246326_(BSItemRegistry.ESOTERIC_MAGE_HELMET.get());
            event.m_246326_(BSItemRegistry.ESOTERIC_MAGE_CHESTPLATE.get());
            event.m_246326_(BSItemRegistry.ESOTERIC_MAGE_LEGGINGS.get());
            event.m_246326_(BSItemRegistry.ESOTERIC_MAGE_BOOTS.get());
            event.m_246326_(BSItemRegistry.RISING_INOLIA_RING.get());
            // Same sequence as in BARRIER_TAB and in the same order, with the spawn egg and the
            // discs following the materials and gear.
            event.m_246326_(BSItemRegistry.ESOTERIC_SORCERER_SPAWN_EGG.get());
            event.m_246326_(BSItemRegistry.MUSIC_DISC_ESOTERIC_AWAKENING.get());
            event.m_246326_(BSItemRegistry.MUSIC_DISC_ORIGIN_STRONGEST_MAGICIAN.get());

            // Scrolls:
            SpellRegistry.getEnabledSpells().stream()
                    .filter(spell -> spell.getSchoolType() == BSSchoolRegistry.BARRIER.get())
                    .forEach(spell -> {
                        // Same per-level scroll loop as in BARRIER_TAB; keep the two in step
                        // whenever the filter or the level range changes.
                        for (int i = spell.getMinLevel(); i <= spell.getMaxLevel(); i++) {
                            ItemStack scroll = new ItemStack(ItemRegistry.SCROLL.get());
                            ISpellContainer container = ISpellContainer.createScrollContainer(spell, i, scroll);
                            container.save(scroll);
                            event.m_246342_(scroll);
                        }
                    });
        }
    }
}
