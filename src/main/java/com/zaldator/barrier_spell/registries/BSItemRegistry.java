/*
 * Declares every item of the mod in one deferred register, along with an upgrade-orb key used by
 * one of those items. Each item is built inside a supplier, so constructors run only when ITEMS,
 * once registered to a mod bus, fires during item registration. Other registries reach the items
 * through these RegistryObject fields and call get() only after that point. The string given to
 * register is the saved item id and often differs from the field name (BARRIER_RUNE is
 * esoteric_rune). Fields can be renamed freely, but changing ids breaks recipes, models and saved
 * worlds.
 */
package com.zaldator.barrier_spell.registries;

import com.zaldator.barrier_spell.BarrierSpell;
import com.zaldator.barrier_spell.item.EsotericEchoItem;
import com.zaldator.barrier_spell.item.EsotericMageArmorItem;
import com.zaldator.barrier_spell.item.EsotericSpellBookItem;
import com.zaldator.barrier_spell.item.EsotericSpellSlotUpgradeItem;
import com.zaldator.barrier_spell.item.EsotericTrialItem;
import com.zaldator.barrier_spell.item.OriginKeyItem;
import com.zaldator.barrier_spell.item.PrismaticArcStaffItem;
import com.zaldator.barrier_spell.item.RisingInoliaRingItem;

import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.item.UpgradeOrbItem;
import io.redspace.ironsspellbooks.item.armor.UpgradeOrbType;
import io.redspace.ironsspellbooks.item.curios.AffinityRing;
import io.redspace.ironsspellbooks.registries.UpgradeOrbTypeRegistry;
import io.redspace.ironsspellbooks.util.ItemPropertiesHelper;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.RecordItem;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class BSItemRegistry {
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "esoteric_spell");

    /**
     * A key only: the orb item below is handed this key rather than an UpgradeOrbType instance.
     * The key's path is built by BarrierSpell.prefix from esoteric_power, inside the registry
     * named by UpgradeOrbTypeRegistry.UPGRADE_ORB_REGISTRY_KEY.
     */
    public static final ResourceKey<UpgradeOrbType> BARRIER_SPELL_POWER_ORB = ResourceKey.m_135785_(UpgradeOrbTypeRegistry.UPGRADE_ORB_REGISTRY_KEY,
            BarrierSpell.prefix("esoteric_power"));


    public static final RegistryObject<Item> ESOTERIC_CRYSTAL = ITEMS.register("esoteric_crystal",
            () -> new Item(ItemPropertiesHelper.material()));

    public static final RegistryObject<Item> ORIGIN_KEY = ITEMS.register("origin_key",
            () -> new OriginKeyItem(ItemPropertiesHelper.material()));

    public static final RegistryObject<Item> BARRIER_RUNE = ITEMS.register("esoteric_rune",
            () -> new Item(ItemPropertiesHelper.material()));

    /**
     * Not listed in either of the content lists built by BSCreativeTabRegistry.
     */
    public static final RegistryObject<Item> SCROLL_BARRIER = ITEMS.register("scroll_esoteric",
            () -> new Item(ItemPropertiesHelper.material().m_41497_(Rarity.UNCOMMON)));

    public static final RegistryObject<Item> AFFINITY_RING_BARRIER = ITEMS.register("affinity_ring_esoteric",
            () -> new AffinityRing(ItemPropertiesHelper.equipment().m_41487_(1)));

    public static final RegistryObject<Item> BARRIER_UPGRADE_ORB = ITEMS.register("esoteric_upgrade_orb",
            () -> new UpgradeOrbItem(ItemPropertiesHelper.material().m_41497_(Rarity.UNCOMMON), BARRIER_SPELL_POWER_ORB));

    /**
     * Constructor references such as EsotericSpellSlotUpgradeItem::new serve as the supplier, so
     * those classes must offer a no-argument constructor.
     */
    public static final RegistryObject<Item> ESOTERIC_SPELL_SLOT_UPGRADE = ITEMS.register("esoteric_spell_slot_upgrade",
            EsotericSpellSlotUpgradeItem::new);

    public static final RegistryObject<Item> ESOTERIC_ECHO = ITEMS.register("esoteric_echo",
            () -> new EsotericEchoItem(ItemPropertiesHelper.equipment()));

    public static final RegistryObject<Item> ESOTERIC_CODEX = ITEMS.register("esoteric_codex",
            () -> new EsotericSpellBookItem(SpellRarity.RARE, 12, 200, 0.10, 0.10, 0.10));

    public static final RegistryObject<Item>ORIGIN_TOME = ITEMS.register("origin_tome",
            EsotericTrialItem::new);

    public static final RegistryObject<Item> PRISMATIC_ARC_STAFF = ITEMS.register("prismatic_arc_staff",
            PrismaticArcStaffItem::new);

    public static final RegistryObject<Item> ESOTERIC_MAGE_HELMET = ITEMS.register("esoteric_mage_helmet",
            () -> new EsotericMageArmorItem(ArmorItem.Type.HELMET, ItemPropertiesHelper.equipment().m_41487_(1)));

    public static final RegistryObject<Item> ESOTERIC_MAGE_CHESTPLATE = ITEMS.register("esoteric_mage_chestplate",
            () -> new EsotericMageArmorItem(ArmorItem.Type.CHESTPLATE, ItemPropertiesHelper.equipment().m_41487_(1)));

    /**
     * Uses hidden() properties, unlike the four visible armor pieces, and is not listed by
     * BSCreativeTabRegistry.
     */
    public static final RegistryObject<Item> ESOTERIC_MAGE_CHESTPLATE_BASE = ITEMS.register("esoteric_mage_chestplate_base",
            () -> new EsotericMageArmorItem(ArmorItem.Type.CHESTPLATE, ItemPropertiesHelper.hidden().m_41487_(1)));

    public static final RegistryObject<Item> ESOTERIC_MAGE_LEGGINGS = ITEMS.register("esoteric_mage_leggings",
            () -> new EsotericMageArmorItem(ArmorItem.Type.LEGGINGS, ItemPropertiesHelper.equipment().m_41487_(1)));

    public static final RegistryObject<Item> ESOTERIC_MAGE_BOOTS = ITEMS.register("esoteric_mage_boots",
            () -> new EsotericMageArmorItem(ArmorItem.Type.BOOTS, ItemPropertiesHelper.equipment().m_41487_(1)));

    /**
     * One class, three items: the Mode argument picks INOLIA, ARCANE or ZEROING. Only the INOLIA
     * ring uses equipment() properties and appears in the creative lists; the other two use
     * hidden().
     */
    public static final RegistryObject<Item> RISING_INOLIA_RING = ITEMS.register("rising_inolia_ring",
            () -> new RisingInoliaRingItem(ItemPropertiesHelper.equipment(), RisingInoliaRingItem.Mode.INOLIA));

    public static final RegistryObject<Item> RISING_ARCANE_RING = ITEMS.register("rising_arcane_ring",
            () -> new RisingInoliaRingItem(ItemPropertiesHelper.hidden(), RisingInoliaRingItem.Mode.ARCANE));

    public static final RegistryObject<Item> RISING_ZEROING_RING = ITEMS.register("rising_zeroing_ring",
            () -> new RisingInoliaRingItem(ItemPropertiesHelper.hidden(), RisingInoliaRingItem.Mode.ZEROING));

    /**
     * The entity type is passed as the RegistryObject itself rather than through get().
     * ForgeSpawnEggItem accepts a supplier, so the type is resolved only when the egg needs it,
     * not when the item is built.
     */
    public static final RegistryObject<Item> ESOTERIC_SORCERER_SPAWN_EGG = ITEMS.register("esoteric_sorcerer_spawn_egg",
            () -> new ForgeSpawnEggItem(BSEntityRegistry.ESOTERIC_SORCERER, 0x8b42ff, 0x1a0c35,
                    ItemPropertiesHelper.material().m_41487_(64)));

    /**
     * Disc lengths in ticks at 20 per second: 3378 is about 169 seconds and 3769 about 188
     * seconds. Each value goes to its RecordItem as the last constructor argument.
     */
    public static final int ESOTERIC_AWAKENING_LENGTH_TICKS = 3378;
    public static final int ORIGIN_STRONGEST_MAGICIAN_LENGTH_TICKS = 3769;

    /**
     * The first RecordItem argument, 14, is the comparator output for this disc in a jukebox. The
     * sound is passed as its RegistryObject, so it resolves lazily.
     */
    public static final RegistryObject<Item> MUSIC_DISC_ESOTERIC_AWAKENING = ITEMS.register("music_disc_esoteric_awakening",
            () -> new RecordItem(14, BSSoundRegistry.ESOTERIC_AWAKENING,
                    ItemPropertiesHelper.material().m_41487_(1).m_41497_(Rarity.RARE),
                    ESOTERIC_AWAKENING_LENGTH_TICKS));

    public static final RegistryObject<Item> MUSIC_DISC_ORIGIN_STRONGEST_MAGICIAN = ITEMS.register("music_disc_origin_strongest_magician",
            () -> new RecordItem(14, BSSoundRegistry.ORIGIN_STRONGEST_MAGICIAN,
                    ItemPropertiesHelper.material().m_41487_(1).m_41497_(Rarity.RARE),
                    ORIGIN_STRONGEST_MAGICIAN_LENGTH_TICKS));
}
