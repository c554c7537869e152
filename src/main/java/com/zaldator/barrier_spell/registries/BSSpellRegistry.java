/*
 * Registers this mod's spells with the Iron's Spells 'n Spellbooks spell registry through a Forge
 * DeferredRegister under the "esoteric_spell" namespace. Loading the class first creates SPELLS,
 * then runs every static field initializer in source order. Each initializer builds one spell
 * instance and queues it by its own getSpellName() value. register(IEventBus) then hooks the queue
 * to the mod event bus, and Forge adds the queued entries when its registry event fires. The
 * public RegistryObject fields are the handles other code uses to reach each spell once
 * registration has run.
 */
package com.zaldator.barrier_spell.registries;

import com.zaldator.barrier_spell.common.spells.barrier.AegisBarrierSpell;
import com.zaldator.barrier_spell.common.spells.barrier.ArrayDeviceSpell;
import com.zaldator.barrier_spell.common.spells.barrier.AspisSoulBarrierSpell;
import com.zaldator.barrier_spell.common.spells.barrier.AutoArrowMagicSpell;
import com.zaldator.barrier_spell.common.spells.barrier.AutoDeviceSpell;
import com.zaldator.barrier_spell.common.spells.barrier.AutoJavelinMagicSpell;
import com.zaldator.barrier_spell.common.spells.barrier.AutoLancesMagicSpell;
import com.zaldator.barrier_spell.common.spells.barrier.BarrierAuraSpell;
import com.zaldator.barrier_spell.common.spells.barrier.BlastMagicSpell;
import com.zaldator.barrier_spell.common.spells.barrier.BlessBarrierSpell;
import com.zaldator.barrier_spell.common.spells.barrier.BraveAuraSpell;
import com.zaldator.barrier_spell.common.spells.barrier.CannonMagicSpell;
import com.zaldator.barrier_spell.common.spells.barrier.CastBarrierSpell;
import com.zaldator.barrier_spell.common.spells.barrier.ChaseDeviceSpell;
import com.zaldator.barrier_spell.common.spells.barrier.ChronosShiftMagicSpell;
import com.zaldator.barrier_spell.common.spells.barrier.CounterDeviceSpell;
import com.zaldator.barrier_spell.common.spells.barrier.CrashMagicSpell;
import com.zaldator.barrier_spell.common.spells.barrier.CycleAuraSpell;
import com.zaldator.barrier_spell.common.spells.barrier.DualBringerSpell;
import com.zaldator.barrier_spell.common.spells.barrier.EchantedBurstSpell;
import com.zaldator.barrier_spell.common.spells.barrier.EchantedSpellSpell;
import com.zaldator.barrier_spell.common.spells.barrier.ElementSlashSpell;
import com.zaldator.barrier_spell.common.spells.barrier.EsotericMissileSpell;
import com.zaldator.barrier_spell.common.spells.barrier.EsotericShackleSpell;
import com.zaldator.barrier_spell.common.spells.barrier.EsotericStepSpell;
import com.zaldator.barrier_spell.common.spells.barrier.EtherBarrierSpell;
import com.zaldator.barrier_spell.common.spells.barrier.FamiliaBlizzardSpell;
import com.zaldator.barrier_spell.common.spells.barrier.FamiliaCatSummonSpell;
import com.zaldator.barrier_spell.common.spells.barrier.FamiliaImperialRaySpell;
import com.zaldator.barrier_spell.common.spells.barrier.FamiliaLightningSpell;
import com.zaldator.barrier_spell.common.spells.barrier.FamiliaMeteorSpell;
import com.zaldator.barrier_spell.common.spells.barrier.FamiliaResearchSpell;
import com.zaldator.barrier_spell.common.spells.barrier.FamiliaSymphonySpell;
import com.zaldator.barrier_spell.common.spells.barrier.FastReactionAuraSpell;
import com.zaldator.barrier_spell.common.spells.barrier.FinaleGuideSpell;
import com.zaldator.barrier_spell.common.spells.barrier.FinaleMagicSpell;
import com.zaldator.barrier_spell.common.spells.barrier.FinaleManaReganSpell;
import com.zaldator.barrier_spell.common.spells.barrier.FinaleStoneBarrierSpell;
import com.zaldator.barrier_spell.common.spells.barrier.FlowingBarrierSpell;
import com.zaldator.barrier_spell.common.spells.barrier.GloriaBarrierSpell;
import com.zaldator.barrier_spell.common.spells.barrier.GuandianBeamMagicSpell;
import com.zaldator.barrier_spell.common.spells.barrier.GuardBarrierSpell;
import com.zaldator.barrier_spell.common.spells.barrier.GuardianBarrierSpell;
import com.zaldator.barrier_spell.common.spells.barrier.HealthAuraSpell;
import com.zaldator.barrier_spell.common.spells.barrier.ImmunityAuraSpell;
import com.zaldator.barrier_spell.common.spells.barrier.ImpactMagicSpell;
import com.zaldator.barrier_spell.common.spells.barrier.LaserMagicSpell;
import com.zaldator.barrier_spell.common.spells.barrier.LimitBreakSpell;
import com.zaldator.barrier_spell.common.spells.barrier.MagicBladeAbsorbSpell;
import com.zaldator.barrier_spell.common.spells.barrier.MagicBladeConversionSpell;
import com.zaldator.barrier_spell.common.spells.barrier.MagicBladeEnchantSlashSpell;
import com.zaldator.barrier_spell.common.spells.barrier.MagicBladeEnchantingSpell;
import com.zaldator.barrier_spell.common.spells.barrier.MagicSkinSpell;
import com.zaldator.barrier_spell.common.spells.barrier.ManaAuraSpell;
import com.zaldator.barrier_spell.common.spells.barrier.ManaChangeBarrierSpell;
import com.zaldator.barrier_spell.common.spells.barrier.ManaResonanceSpell;
import com.zaldator.barrier_spell.common.spells.barrier.MaximizerChangeBarrierSpell;
import com.zaldator.barrier_spell.common.spells.barrier.MissileDeviceSpell;
import com.zaldator.barrier_spell.common.spells.barrier.NamesisMagicSpell;
import com.zaldator.barrier_spell.common.spells.barrier.PrayerBarrierSpell;
import com.zaldator.barrier_spell.common.spells.barrier.ProtectionBarrierSpell;
import com.zaldator.barrier_spell.common.spells.barrier.QadalMagicSpell;
import com.zaldator.barrier_spell.common.spells.barrier.QuickMotionAuraSpell;
import com.zaldator.barrier_spell.common.spells.barrier.RapidChangeBarrierSpell;
import com.zaldator.barrier_spell.common.spells.barrier.ResurrectionSpell;
import com.zaldator.barrier_spell.common.spells.barrier.SanctuaryBarrierSpell;
import com.zaldator.barrier_spell.common.spells.barrier.SpellCalibrationSpell;
import com.zaldator.barrier_spell.common.spells.barrier.StormMagicSpell;
import com.zaldator.barrier_spell.common.spells.barrier.SuppressDeviceSpell;
import com.zaldator.barrier_spell.common.spells.barrier.UnionSwordSpell;
import com.zaldator.barrier_spell.common.spells.barrier.VulcanDeviceSpell;
import com.zaldator.barrier_spell.common.spells.barrier.WallBarrierSpell;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/**
 * Class initialization is triggered by the first call to register() or the first read of any
 * field. All spell constructors and registerSpell calls run at that moment, so every entry is
 * already queued before SPELLS is attached to the bus.
 */
public class BSSpellRegistry {

    /**
     * This field must stay above every registerSpell field. Static initializers run top to bottom,
     * and if SPELLS were declared later it would still be null when the first registerSpell call
     * used it, failing class loading. The namespace given here, not the Java package, forms each
     * spell's id: a spell whose getSpellName() returns "x" becomes esoteric_spell:x.
     */
    public static final DeferredRegister<AbstractSpell> SPELLS =
            DeferredRegister.create(SpellRegistry.SPELL_REGISTRY_KEY, "esoteric_spell");
    
    /**
     * Must be called during mod construction with the mod event bus, before Forge fires its
     * registry event. Entries still queued when that event runs are added. Forge rejects new
     * entries on a DeferredRegister once the event has fired, so no registerSpell call may happen
     * later than that.
     */
    public static void register(IEventBus eventBus) {
        SPELLS.register(eventBus);
    }

    /**
     * Ties the registry id to the spell's own getSpellName() result, not to the constant's field
     * name, so the two can differ. Duplicate names are rejected by DeferredRegister at class
     * initialization. A name that is not a valid resource-location path also fails there. Either
     * failure stops every field declared after it from being set.
     */
    private static RegistryObject<AbstractSpell> registerSpell(AbstractSpell spell) {
        // The supplier captures the instance that already exists instead of building one on each
        // call, so the registry holds exactly this object. The spell is constructed when the class
        // loads, not when the registry event runs.
        return SPELLS.register(spell.getSpellName(), () -> spell);
    }

    //Barrier
    public static final RegistryObject<AbstractSpell> GUARD_BARRIER = registerSpell(new GuardBarrierSpell());
    /**
     * Tracing one entry: the WallBarrierSpell constructor runs, its getSpellName() value becomes
     * the path, and the returned RegistryObject stays empty until the registry event completes.
     * Every field below follows the same path.
     */
    public static final RegistryObject<AbstractSpell> WALL_BARRIER = registerSpell(new WallBarrierSpell());
    public static final RegistryObject<AbstractSpell> CAST_BARRIER = registerSpell(new CastBarrierSpell());
    public static final RegistryObject<AbstractSpell> MANA_CHANGE_BARRIER = registerSpell(new ManaChangeBarrierSpell());
    public static final RegistryObject<AbstractSpell> MAXIMIZER_CHANGE_BARRIER = registerSpell(new MaximizerChangeBarrierSpell());
    public static final RegistryObject<AbstractSpell> RAPID_CHANGE_BARRIER = registerSpell(new RapidChangeBarrierSpell());
    public static final RegistryObject<AbstractSpell> BLESS_BARRIER = registerSpell(new BlessBarrierSpell());
    public static final RegistryObject<AbstractSpell> GLORIA_BARRIER = registerSpell(new GloriaBarrierSpell());
    public static final RegistryObject<AbstractSpell> ETHER_BARRIER = registerSpell(new EtherBarrierSpell());

    /**
     * The blank line only groups fields visually; these barrier entries go into the same SPELLS
     * queue with no change in behaviour.
     */
    public static final RegistryObject<AbstractSpell> PRAYER_BARRIER = registerSpell(new PrayerBarrierSpell());
    public static final RegistryObject<AbstractSpell> ASPIS_SOUL_BARRIER = registerSpell(new AspisSoulBarrierSpell());
    public static final RegistryObject<AbstractSpell> SANCTUARY_BARRIER = registerSpell(new SanctuaryBarrierSpell());
    public static final RegistryObject<AbstractSpell> PROTECTION_BARRIER = registerSpell(new ProtectionBarrierSpell());
    public static final RegistryObject<AbstractSpell> AEGIS_BARRIER = registerSpell(new AegisBarrierSpell());
    public static final RegistryObject<AbstractSpell> GUARDIAN_BARRIER = registerSpell(new GuardianBarrierSpell());

    //Aura
    public static final RegistryObject<AbstractSpell> BRAVE_AURA = registerSpell(new BraveAuraSpell());
    /**
     * The section comments group fields for readers only. Aura spells share the single SPELLS
     * register with every other group, so names must be unique across the whole class, not just
     * within a section.
     */
    public static final RegistryObject<AbstractSpell> CYCLE_AURA = registerSpell(new CycleAuraSpell());
    public static final RegistryObject<AbstractSpell> QUICK_MOTION_AURA = registerSpell(new QuickMotionAuraSpell());
    public static final RegistryObject<AbstractSpell> BARRIER_AURA = registerSpell(new BarrierAuraSpell());
    public static final RegistryObject<AbstractSpell> IMMUNITY_AURA = registerSpell(new ImmunityAuraSpell());
    public static final RegistryObject<AbstractSpell> HEALTH_AURA = registerSpell(new HealthAuraSpell());
    public static final RegistryObject<AbstractSpell> MANA_AURA = registerSpell(new ManaAuraSpell());
    public static final RegistryObject<AbstractSpell> FAST_REACTION_AURA = registerSpell(new FastReactionAuraSpell());

    //Original	
    public static final RegistryObject<AbstractSpell> IMPACT_MAGIC = registerSpell(new ImpactMagicSpell());
    /**
     * RegistryObject.get() on any of these handles works only after the registry event has added
     * the entry. Calling it earlier, for example from another static initializer, fails because
     * the object is not yet present.
     */
    public static final RegistryObject<AbstractSpell> BLAST_MAGIC = registerSpell(new BlastMagicSpell());
    public static final RegistryObject<AbstractSpell> CANNON_MAGIC = registerSpell(new CannonMagicSpell());
    public static final RegistryObject<AbstractSpell> NAMESIS_MAGIC = registerSpell(new NamesisMagicSpell());
    public static final RegistryObject<AbstractSpell> AUTO_ARROW_MAGIC = registerSpell(new AutoArrowMagicSpell());
    public static final RegistryObject<AbstractSpell> AUTO_JAVELIN_MAGIC = registerSpell(new AutoJavelinMagicSpell());
    public static final RegistryObject<AbstractSpell> AUTO_LANCES_MAGIC = registerSpell(new AutoLancesMagicSpell());
    public static final RegistryObject<AbstractSpell> STORM_MAGIC = registerSpell(new StormMagicSpell());
    public static final RegistryObject<AbstractSpell> GUANDIAN_BEAM_MAGIC = registerSpell(new GuandianBeamMagicSpell());

        //Familia Attack Magic
        public static final RegistryObject<AbstractSpell> FAMILIA_CAT_SUMMON = registerSpell(new FamiliaCatSummonSpell());
        /**
         * The deeper indentation of this subgroup is cosmetic. These are ordinary static fields of
         * the class, initialized in source order between the groups around them.
         */
        public static final RegistryObject<AbstractSpell> FAMILIA_BLIZZARD = registerSpell(new FamiliaBlizzardSpell());
        public static final RegistryObject<AbstractSpell> FAMILIA_SYMPHONY = registerSpell(new FamiliaSymphonySpell());
        public static final RegistryObject<AbstractSpell> FAMILIA_METEOR = registerSpell(new FamiliaMeteorSpell());
        public static final RegistryObject<AbstractSpell> FAMILIA_IMPERIAL_RAY = registerSpell(new FamiliaImperialRaySpell());
        public static final RegistryObject<AbstractSpell> FAMILIA_RESEARCH = registerSpell(new FamiliaResearchSpell());
        public static final RegistryObject<AbstractSpell> FAMILIA_LIGHTNING = registerSpell(new FamiliaLightningSpell());

    //Finale	
    public static final RegistryObject<AbstractSpell> FINALE_MAGIC = registerSpell(new FinaleMagicSpell());
    /**
     * Because each registry entry is the single instance created here, any state a spell keeps in
     * its own fields is shared by every use of that spell in the game.
     */
    public static final RegistryObject<AbstractSpell> FINALE_STONE_BARRIER = registerSpell(new FinaleStoneBarrierSpell());
    public static final RegistryObject<AbstractSpell> FINALE_GUIDE = registerSpell(new FinaleGuideSpell());
    public static final RegistryObject<AbstractSpell> FINALE_MANA_REGAN = registerSpell(new FinaleManaReganSpell());

    //Qadal
    public static final RegistryObject<AbstractSpell> QADAL_MAGIC = registerSpell(new QadalMagicSpell());
    /**
     * Each getSpellName() value must be a legal resource-location path: lowercase letters, digits,
     * underscore, hyphen, dot and slash. Any other character makes the call throw during class
     * loading.
     */
    public static final RegistryObject<AbstractSpell> MANA_RESONANCE = registerSpell(new ManaResonanceSpell());
    public static final RegistryObject<AbstractSpell> LASER_MAGIC = registerSpell(new LaserMagicSpell());
    public static final RegistryObject<AbstractSpell> CHRONOS_SHIFT_MAGIC = registerSpell(new ChronosShiftMagicSpell());
    public static final RegistryObject<AbstractSpell> LIMIT_BREAK = registerSpell(new LimitBreakSpell());
    public static final RegistryObject<AbstractSpell> CRASH_MAGIC = registerSpell(new CrashMagicSpell());
    public static final RegistryObject<AbstractSpell> SPELL_CALIBRATION = registerSpell(new SpellCalibrationSpell());

        //Device
        public static final RegistryObject<AbstractSpell> AUTO_DEVICE = registerSpell(new AutoDeviceSpell());
        /**
         * Indentation again marks only a subgroup; registration order follows field order in the
         * file.
         */
        public static final RegistryObject<AbstractSpell> MISSILE_DEVICE = registerSpell(new MissileDeviceSpell());
        public static final RegistryObject<AbstractSpell> CHASE_DEVICE = registerSpell(new ChaseDeviceSpell());
        
        /**
         * The blank line above has no effect; COUNTER_DEVICE is queued right after CHASE_DEVICE
         * like any other entry.
         */
        public static final RegistryObject<AbstractSpell> COUNTER_DEVICE = registerSpell(new CounterDeviceSpell());
        public static final RegistryObject<AbstractSpell> VULCAN_DEVICE = registerSpell(new VulcanDeviceSpell());
        public static final RegistryObject<AbstractSpell> SUPPRESS_DEVICE = registerSpell(new SuppressDeviceSpell());      
        public static final RegistryObject<AbstractSpell> ARRAY_DEVICE = registerSpell(new ArrayDeviceSpell());

    //Esoteric
    public static final RegistryObject<AbstractSpell> ESOTERIC_STEP = registerSpell(new EsotericStepSpell());
    /**
     * To add a spell, import its class and declare one more field of this form. The registerSpell
     * call queues it, and no other list in this class needs updating.
     */
    public static final RegistryObject<AbstractSpell> ESOTERIC_MISSILE = registerSpell(new EsotericMissileSpell());
    public static final RegistryObject<AbstractSpell> ESOTERIC_SHACKLE = registerSpell(new EsotericShackleSpell());

    //MagicBlade
    public static final RegistryObject<AbstractSpell> FLOWING_BARRIER = registerSpell(new FlowingBarrierSpell());
    /**
     * This field sits under the MagicBlade heading, but its placement has no runtime effect. Only
     * its getSpellName() value decides its registry id.
     */
    public static final RegistryObject<AbstractSpell> MAGIC_BLADE_CONVERSION = registerSpell(new MagicBladeConversionSpell());
    public static final RegistryObject<AbstractSpell> MAGIC_BLADE_ENCHANTING = registerSpell(new MagicBladeEnchantingSpell());
    public static final RegistryObject<AbstractSpell> MAGIC_BLADE_ENCHANT_SLASH = registerSpell(new MagicBladeEnchantSlashSpell());
    public static final RegistryObject<AbstractSpell> MAGIC_BLADE_ABSORB = registerSpell(new MagicBladeAbsorbSpell());
    public static final RegistryObject<AbstractSpell> ECHANTED_SPELL = registerSpell(new EchantedSpellSpell());
    public static final RegistryObject<AbstractSpell> ELEMENT_SLASH = registerSpell(new ElementSlashSpell());
    public static final RegistryObject<AbstractSpell> ECHANTED_BURST = registerSpell(new EchantedBurstSpell());
    public static final RegistryObject<AbstractSpell> UNION_SWORD = registerSpell(new UnionSwordSpell());
    public static final RegistryObject<AbstractSpell> MAGIC_SKIN = registerSpell(new MagicSkinSpell());
    public static final RegistryObject<AbstractSpell> DUAL_BRINGER = registerSpell(new DualBringerSpell());
    /**
     * Even as the last field, this entry is queued before register() runs its body, because the
     * whole static initializer finishes before any static method of the class executes.
     */
    public static final RegistryObject<AbstractSpell> RESURRECTION = registerSpell(new ResurrectionSpell());
    
}
