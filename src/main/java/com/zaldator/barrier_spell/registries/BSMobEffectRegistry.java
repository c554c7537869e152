/*
 * Declares the mod's status effects as Forge deferred registrations: MOB_EFFECTS collects one
 * supplier per id, and each public field holds the RegistryObject that callers use to reach that
 * effect. No effect object is built while this class loads. Forge runs each supplier once when the
 * mob effect registry fires, and only after that does get() on a field return an instance.
 * MOB_EFFECTS therefore has to be registered on the mod event bus before that point, or none of
 * these ids exist and calling get() on any field throws.
 */
package com.zaldator.barrier_spell.registries;

import com.zaldator.barrier_spell.common.effects.AspisSoulEffect;
import com.zaldator.barrier_spell.common.effects.BraveEffect;
import com.zaldator.barrier_spell.common.effects.CannonMagicEffect;
import com.zaldator.barrier_spell.common.effects.CycleEffect;
import com.zaldator.barrier_spell.common.effects.DeviceCommandEffect;
import com.zaldator.barrier_spell.common.effects.DualBringerEffect;
import com.zaldator.barrier_spell.common.effects.EchantedSpellEffect;
import com.zaldator.barrier_spell.common.effects.EnergyAuraEffect;
import com.zaldator.barrier_spell.common.effects.EsotericTechniqueEffect;
import com.zaldator.barrier_spell.common.effects.EtherEffect;
import com.zaldator.barrier_spell.common.effects.FamiliaBlackCatEffect;
import com.zaldator.barrier_spell.common.effects.FamiliaSymphonyEffect;
import com.zaldator.barrier_spell.common.effects.FlowingBarrierEffect;
import com.zaldator.barrier_spell.common.effects.FullManaEffect;
import com.zaldator.barrier_spell.common.effects.GloriaEffect;
import com.zaldator.barrier_spell.common.effects.GuardingEffect;
import com.zaldator.barrier_spell.common.effects.GuideEffect;
import com.zaldator.barrier_spell.common.effects.LimitBreakEffect;
import com.zaldator.barrier_spell.common.effects.MagicBladeAbsorbEffect;
import com.zaldator.barrier_spell.common.effects.MagicBladeConversionEffect;
import com.zaldator.barrier_spell.common.effects.MagicBladeEnchantingEffect;
import com.zaldator.barrier_spell.common.effects.MagicBladeEnhancementEffect;
import com.zaldator.barrier_spell.common.effects.MagicCircuitEffect;
import com.zaldator.barrier_spell.common.effects.MagicSkinEffect;
import com.zaldator.barrier_spell.common.effects.ManaFeedbackEffect;
import com.zaldator.barrier_spell.common.effects.ManaMeltdownEffect;
import com.zaldator.barrier_spell.common.effects.ManaOverloadEffect;
import com.zaldator.barrier_spell.common.effects.ManaResonanceEffect;
import com.zaldator.barrier_spell.common.effects.NamesisEffect;
import com.zaldator.barrier_spell.common.effects.PrayerEffect;
import com.zaldator.barrier_spell.common.effects.ProtectionEffect;
import com.zaldator.barrier_spell.common.effects.QadalEffect;
import com.zaldator.barrier_spell.common.effects.QuickMotionEffect;
import com.zaldator.barrier_spell.common.effects.ResurrectionEffect;
import com.zaldator.barrier_spell.common.effects.SpellCalibrationEffect;
import com.zaldator.barrier_spell.common.effects.StoneSkinEffect;

import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class BSMobEffectRegistry {

    /**
     * Every id below is placed in this namespace rather than barrier_spell, so FULL_MANA ends up
     * as esoteric_spell:full_mana with the translation key effect.esoteric_spell.full_mana.
     * Language entries and effect icons for these ids are looked up under the same namespace.
     */
    public static final DeferredRegister<MobEffect> MOB_EFFECTS = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "esoteric_spell");

    /**
     * The constructor reference is only a supplier, so FullManaEffect is not constructed here.
     * Registering the same path twice in this register throws IllegalArgumentException as soon as
     * the class loads, so each string must stay unique across the whole list.
     */
    public static final RegistryObject<MobEffect> FULL_MANA  = MOB_EFFECTS.register("full_mana", FullManaEffect::new);
    public static final RegistryObject<MobEffect> GLORIA  = MOB_EFFECTS.register("gloria",  GloriaEffect::new);
    public static final RegistryObject<MobEffect> ETHER  = MOB_EFFECTS.register("ether",  EtherEffect::new);
    public static final RegistryObject<MobEffect> PRAYER  = MOB_EFFECTS.register("prayer",  PrayerEffect::new);
    public static final RegistryObject<MobEffect> ASPIS_SOUL  = MOB_EFFECTS.register("aspis_soul",  AspisSoulEffect::new);
    public static final RegistryObject<MobEffect> NAMESIS = MOB_EFFECTS.register("namesis", NamesisEffect::new);

    public static final RegistryObject<MobEffect> CANNON_MAGIC = MOB_EFFECTS.register("cannon_magic", CannonMagicEffect::new);

    public static final RegistryObject<MobEffect> BRAVE = MOB_EFFECTS.register("brave", BraveEffect::new);
    public static final RegistryObject<MobEffect> CYCLE = MOB_EFFECTS.register("cycle", CycleEffect::new);
    public static final RegistryObject<MobEffect> QUICK_MOTION = MOB_EFFECTS.register("quick_motion", QuickMotionEffect::new);

    public static final RegistryObject<MobEffect>  PROTECTION = MOB_EFFECTS.register("protection", ProtectionEffect::new);

    public static final RegistryObject<MobEffect> ENERGY_AURA  = MOB_EFFECTS.register("energy_aura",  EnergyAuraEffect::new);

    public static final RegistryObject<MobEffect> FAMILIA_BLACK_CAT  = MOB_EFFECTS.register("familia_black_cat",  FamiliaBlackCatEffect::new);
    public static final RegistryObject<MobEffect> ESOTERIC_TECHNIQUE  = MOB_EFFECTS.register("esoteric_technique",  EsotericTechniqueEffect::new);
    public static final RegistryObject<MobEffect> FAMILIA_SYMPHONY  = MOB_EFFECTS.register("familia_symphony",  FamiliaSymphonyEffect::new);
    public static final RegistryObject<MobEffect> MAGIC_CIRCUIT  = MOB_EFFECTS.register("magic_circuit",  MagicCircuitEffect::new);
    public static final RegistryObject<MobEffect> QADAL  = MOB_EFFECTS.register("qadal",  QadalEffect::new);
    public static final RegistryObject<MobEffect> MANA_MELTDOWN  = MOB_EFFECTS.register("mana_meltdown",  ManaMeltdownEffect::new);
    public static final RegistryObject<MobEffect> MANA_OVERLOAD  = MOB_EFFECTS.register("mana_overload",  ManaOverloadEffect::new);
    public static final RegistryObject<MobEffect> MANA_RESONANCE  = MOB_EFFECTS.register("mana_resonance",  ManaResonanceEffect::new);
    public static final RegistryObject<MobEffect> GUARDING  = MOB_EFFECTS.register("guarding",  GuardingEffect::new);
    public static final RegistryObject<MobEffect> STONE_SKIN  = MOB_EFFECTS.register("stone_skin",  StoneSkinEffect::new);
    public static final RegistryObject<MobEffect> GUIDE  = MOB_EFFECTS.register("guide",  GuideEffect::new);
    public static final RegistryObject<MobEffect> MANA_FEEDBACK  = MOB_EFFECTS.register("mana_feedback",  ManaFeedbackEffect::new);

    public static final RegistryObject<MobEffect> LIMIT_BREAK  = MOB_EFFECTS.register("limit_break",  LimitBreakEffect::new);

    public static final RegistryObject<MobEffect> SPELL_CALIBRATION  = MOB_EFFECTS.register("spell_calibration",  SpellCalibrationEffect::new);


    public static final RegistryObject<MobEffect> FLOWING_BARRIER  = MOB_EFFECTS.register("flowing_barrier",  FlowingBarrierEffect::new);

    public static final RegistryObject<MobEffect> MAGIC_BLADE_CONVERSION  = MOB_EFFECTS.register("magic_blade_conversion",  MagicBladeConversionEffect::new);

    public static final RegistryObject<MobEffect> MAGIC_BLADE_ENCHANTING  = MOB_EFFECTS.register("magic_blade_enchanting",  MagicBladeEnchantingEffect::new);

    public static final RegistryObject<MobEffect> MAGIC_BLADE_ABSORB  = MOB_EFFECTS.register("magic_blade_absorb",  MagicBladeAbsorbEffect::new);

    /**
     * The path string is the effect's id, and the field name is only a Java handle. This id is
     * echanted_spell exactly as written. Renaming the field leaves the id alone, but editing the
     * string changes the id that language files and saved data refer to.
     */
    public static final RegistryObject<MobEffect> ECHANTED_SPELL  = MOB_EFFECTS.register("echanted_spell",  EchantedSpellEffect::new);

    public static final RegistryObject<MobEffect> MAGIC_BLADE_ENHANCEMENT  = MOB_EFFECTS.register("magic_blade_enhancement",  MagicBladeEnhancementEffect::new);

    public static final RegistryObject<MobEffect> MAGIC_SKIN  = MOB_EFFECTS.register("magic_skin",  MagicSkinEffect::new);

    public static final RegistryObject<MobEffect> DUAL_BRINGER  = MOB_EFFECTS.register("dual_bringer",  DualBringerEffect::new);
    public static final RegistryObject<MobEffect> RESURRECTION  = MOB_EFFECTS.register("resurrection",  ResurrectionEffect::new);

    /**
     * Seven ids share DeviceCommandEffect and differ only in the int handed to its constructor.
     * Each lambda builds a separate instance, so every id maps to its own object. The field name
     * AUTO_DEVICE_DURATION differs from its id auto_device, so searching resource files for the
     * field name finds nothing.
     */
    public static final RegistryObject<MobEffect> AUTO_DEVICE_DURATION = MOB_EFFECTS.register("auto_device", () -> new DeviceCommandEffect(0xCC00CC));
    public static final RegistryObject<MobEffect> CHASE_DEVICE = MOB_EFFECTS.register("chase_device", () -> new DeviceCommandEffect(0xCCFFFF));
    public static final RegistryObject<MobEffect> MISSILE_DEVICE = MOB_EFFECTS.register("missile_device", () -> new DeviceCommandEffect(0xFFFF66));
    public static final RegistryObject<MobEffect> COUNTER_DEVICE = MOB_EFFECTS.register("counter_device", () -> new DeviceCommandEffect(0xFF99FF));
    public static final RegistryObject<MobEffect> VULCAN_DEVICE = MOB_EFFECTS.register("vulcan_device", () -> new DeviceCommandEffect(0xFF00FF));
    public static final RegistryObject<MobEffect> SUPPRESS_DEVICE = MOB_EFFECTS.register("suppress_device", () -> new DeviceCommandEffect(0xFF66CC));
    /**
     * Adding an entry only needs another static field in this class. Touching MOB_EFFECTS to put
     * it on the bus loads the class and runs every field initializer, so all entries are queued
     * before the registry event fires.
     */
    public static final RegistryObject<MobEffect> ARRAY_DEVICE = MOB_EFFECTS.register("array_device", () -> new DeviceCommandEffect(0x99CCFF));

}
