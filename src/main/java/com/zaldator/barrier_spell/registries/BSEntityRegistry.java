/*
 * Declares the mod's entity types through one Forge DeferredRegister and offers a membership test
 * over them. Each public RegistryObject field hands ENTITIES a supplier lambda. The
 * EntityType.Builder chain inside that lambda runs when the deferred register fires during
 * registration, not when this class loads. Registry ids combine the namespace given to ENTITIES
 * with the name passed to register, so the first entry becomes esoteric_spell:barrier.
 * isEsotericSpellEntity calls get() on the fields, so it gives usable answers only after the
 * entity registry has been filled. A type added here is not recognised by that method unless it is
 * also added to its comparison chain.
 */
package com.zaldator.barrier_spell.registries;

import com.zaldator.barrier_spell.entity.barrier.AuraEntity;
import com.zaldator.barrier_spell.entity.barrier.AutoArrowMagicCircleEntity;
import com.zaldator.barrier_spell.entity.barrier.AutoArrowProjectile;
import com.zaldator.barrier_spell.entity.barrier.AutoDeviceEntity;
import com.zaldator.barrier_spell.entity.barrier.AutoJavelinMagicCircleEntity;
import com.zaldator.barrier_spell.entity.barrier.AutoJavelinProjectile;
import com.zaldator.barrier_spell.entity.barrier.AutoLanceProjectile;
import com.zaldator.barrier_spell.entity.barrier.AutoLancesMagicCircleEntity;
import com.zaldator.barrier_spell.entity.barrier.BarrierEntity;
import com.zaldator.barrier_spell.entity.barrier.BlackCatFamiliarEntity;
import com.zaldator.barrier_spell.entity.barrier.CannonMagicEntity;
import com.zaldator.barrier_spell.entity.barrier.DeviceArrayBeamEntity;
import com.zaldator.barrier_spell.entity.barrier.DeviceChaseBeamEntity;
import com.zaldator.barrier_spell.entity.barrier.DeviceCounterProjectile;
import com.zaldator.barrier_spell.entity.barrier.DeviceMissileProjectile;
import com.zaldator.barrier_spell.entity.barrier.DeviceSuppressBeamEntity;
import com.zaldator.barrier_spell.entity.barrier.DeviceVulcanBeamEntity;
import com.zaldator.barrier_spell.entity.barrier.ElementSlashEntity;
import com.zaldator.barrier_spell.entity.barrier.EsotericMissileProjectile;
import com.zaldator.barrier_spell.entity.barrier.EsotericShackleCircleEntity;
import com.zaldator.barrier_spell.entity.barrier.EsotericShackleEntity;
import com.zaldator.barrier_spell.entity.barrier.EsotericTrialLockEntity;
import com.zaldator.barrier_spell.entity.barrier.FamiliaBlizzardAoeEntity;
import com.zaldator.barrier_spell.entity.barrier.FamiliaImperialRayEntity;
import com.zaldator.barrier_spell.entity.barrier.FamiliaLightningEntity;
import com.zaldator.barrier_spell.entity.barrier.FamiliaMeteorEntity;
import com.zaldator.barrier_spell.entity.barrier.FinaleBeamEntity;
import com.zaldator.barrier_spell.entity.barrier.GuandianBeamProjectile;
import com.zaldator.barrier_spell.entity.barrier.ImpactRingEntity;
import com.zaldator.barrier_spell.entity.barrier.LaserMagicEntity;
import com.zaldator.barrier_spell.entity.barrier.MagicBladeSlashEntity;
import com.zaldator.barrier_spell.entity.barrier.OriginDeviceEntity;
import com.zaldator.barrier_spell.entity.barrier.ReunionSwordEntity;
import com.zaldator.barrier_spell.entity.barrier.StormAoeEntity;
import com.zaldator.barrier_spell.entity.barrier.UnionSwordEntity;
import com.zaldator.barrier_spell.entity.mobs.EsotericSorcererEntity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * MOD 全局实体注册表
 */
public class BSEntityRegistry {
    /**
     * Every field below registers through this one object. Its namespace string, "esoteric_spell"
     * rather than the package's barrier_spell, prefixes every id. The register only takes effect
     * once ENTITIES is attached to the mod event bus, which this class does not do itself. Any
     * get() on these fields before registration has run fails instead of returning a type.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "esoteric_spell");

    //宣告名为 BARRIER 的 RegistryObject
    public static final RegistryObject<EntityType<BarrierEntity>> BARRIER = ENTITIES.register("barrier", 
            () -> EntityType.Builder.<BarrierEntity>m_20704_(BarrierEntity::new, MobCategory.MISC)
            //设置碰撞箱大小 (宽度, 高度)
            .m_20699_(0.5F, 0.5F)
            //设置客户端追踪范围
            .m_20702_(128)
            //设置客户端更新频率 (越小越流畅，1 代表每 tick 同步一次位置)
            .m_20717_(1)
            //设置内部注册名
            .m_20712_("barrier"));

    // 注册结界光环实体
    public static final RegistryObject<EntityType<AuraEntity>> AURA = ENTITIES.register("aura", 
            () -> EntityType.Builder.<AuraEntity>m_20704_(AuraEntity::new, MobCategory.MISC)
            .m_20699_(0.5F, 0.5F)
            .m_20702_(128)
            .m_20717_(1)
            .m_20712_("aura")
    );

    // 注册魔法炸完粒子的实体
    public static final RegistryObject<EntityType<ImpactRingEntity>> IMPACT_RING = ENTITIES.register("impact_ring", 
            () -> EntityType.Builder.<ImpactRingEntity>m_20704_(ImpactRingEntity::new, MobCategory.MISC)
            .m_20699_(1.0F, 1.0F).m_20702_(128).m_20717_(1).m_20712_("impact_ring"));

    // 注册魔炮实体
    public static final RegistryObject<EntityType<CannonMagicEntity>> CANNON_MAGIC = ENTITIES.register("cannon_magic", 
            () -> EntityType.Builder.<CannonMagicEntity>m_20704_(CannonMagicEntity::new, MobCategory.MISC)
            .m_20699_(0.1F, 0.1F).m_20702_(128).m_20717_(1).m_20712_("cannon_magic")
    );

    // 注册ray实体
    public static final RegistryObject<EntityType<LaserMagicEntity>> LASER_MAGIC = ENTITIES.register("laser_magic", 
            () -> EntityType.Builder.<LaserMagicEntity>m_20704_(LaserMagicEntity::new, MobCategory.MISC)
            .m_20699_(0.1F, 0.1F).m_20702_(128).m_20717_(1).m_20712_("laser_magic")
    );

    // 注册魔法刀实体
    public static final RegistryObject<EntityType<MagicBladeSlashEntity>> MAGIC_BLADE_SLASH = ENTITIES.register("magic_blade_slash", 
            () -> EntityType.Builder.<MagicBladeSlashEntity>m_20704_(MagicBladeSlashEntity::new, MobCategory.MISC)
            .m_20699_(0.1F, 0.1F).m_20702_(64).m_20717_(1).m_20712_("magic_blade_slash")
    );

    // 注册元素斩
    public static final RegistryObject<EntityType<ElementSlashEntity>> ELEMENT_SLASH = ENTITIES.register("element_slash", 
            () -> EntityType.Builder.<ElementSlashEntity>m_20704_(ElementSlashEntity::new, MobCategory.MISC)
            .m_20699_(0.2F, 0.2F).m_20702_(128).m_20717_(1).m_20712_("element_slash")
    );
    
    // 注册合刃
    public static final RegistryObject<EntityType<UnionSwordEntity>> UNION_SWORD = ENTITIES.register("union_sword", 
            () -> EntityType.Builder.<UnionSwordEntity>m_20704_(UnionSwordEntity::new, MobCategory.MISC)
            .m_20699_(0.2F, 0.2F).m_20702_(128).m_20717_(1).m_20712_("union_sword")
    );

    // 注册复刃
    public static final RegistryObject<EntityType<ReunionSwordEntity>> REUNION_SWORD = ENTITIES.register("reunion_sword",
            () -> EntityType.Builder.<ReunionSwordEntity>m_20704_(ReunionSwordEntity::new, MobCategory.MISC)
                    .m_20699_(0.2F, 0.2F).m_20702_(128).m_20717_(1).m_20712_("reunion_sword")
    );

    // 注册自动箭雨
    public static final RegistryObject<EntityType<AutoArrowMagicCircleEntity>> AUTO_ARROW_MAGIC_CIRCLE = ENTITIES.register("auto_arrow_magic_circle",
            () -> EntityType.Builder.<AutoArrowMagicCircleEntity>m_20704_(AutoArrowMagicCircleEntity::new, MobCategory.MISC)
                    .m_20699_(0.5F, 0.5F).m_20702_(128).m_20717_(1).m_20712_("auto_arrow_magic_circle")
    );

    /**
     * The box pair 0.125 is a quarter of the 0.5 used by AUTO_ARROW_MAGIC_CIRCLE, and the second
     * value drops from 128 to 64. Every entry whose class name ends in Projectile uses that 64.
     * The id passed to ENTITIES.register and the closing builder string are both
     * "auto_arrow_projectile", a match every entry in this class keeps and that new entries should
     * keep too.
     */
    public static final RegistryObject<EntityType<AutoArrowProjectile>> AUTO_ARROW_PROJECTILE = ENTITIES.register("auto_arrow_projectile",
            () -> EntityType.Builder.<AutoArrowProjectile>m_20704_(AutoArrowProjectile::new, MobCategory.MISC)
                    .m_20699_(0.125F, 0.125F).m_20702_(64).m_20717_(1).m_20712_("auto_arrow_projectile")
    );

    // 注册自动标枪投掷
    public static final RegistryObject<EntityType<AutoJavelinMagicCircleEntity>> AUTO_JAVELIN_MAGIC_CIRCLE = ENTITIES.register("auto_javelin_magic_circle",
            () -> EntityType.Builder.<AutoJavelinMagicCircleEntity>m_20704_(AutoJavelinMagicCircleEntity::new, MobCategory.MISC)
                    .m_20699_(0.5F, 0.5F).m_20702_(128).m_20717_(1).m_20712_("auto_javelin_magic_circle")
    );

    /**
     * Box pair 0.25 by 0.25, double the arrow projectile's 0.125 and half the javelin circle's
     * 0.5. By the width/height reading noted on BARRIER, this is a quarter-block square
     * cross-section a quarter block tall.
     */
    public static final RegistryObject<EntityType<AutoJavelinProjectile>> AUTO_JAVELIN_PROJECTILE = ENTITIES.register("auto_javelin_projectile",
            () -> EntityType.Builder.<AutoJavelinProjectile>m_20704_(AutoJavelinProjectile::new, MobCategory.MISC)
                    .m_20699_(0.25F, 0.25F).m_20702_(64).m_20717_(1).m_20712_("auto_javelin_projectile")
    );

    // 注册自动长枪
    public static final RegistryObject<EntityType<AutoLancesMagicCircleEntity>> AUTO_LANCES_MAGIC_CIRCLE = ENTITIES.register("auto_lances_magic_circle",
            () -> EntityType.Builder.<AutoLancesMagicCircleEntity>m_20704_(AutoLancesMagicCircleEntity::new, MobCategory.MISC)
                    .m_20699_(0.5F, 0.5F).m_20702_(128).m_20717_(1).m_20712_("auto_lances_magic_circle")
    );

    /**
     * Of the three auto projectiles the sizes grow 0.125, 0.25, 0.35, so this lance is the
     * largest. GUANDIAN_BEAM_PROJECTILE uses the same 0.35 pair with the same 64 value.
     */
    public static final RegistryObject<EntityType<AutoLanceProjectile>> AUTO_LANCE_PROJECTILE = ENTITIES.register("auto_lance_projectile",
            () -> EntityType.Builder.<AutoLanceProjectile>m_20704_(AutoLanceProjectile::new, MobCategory.MISC)
                    .m_20699_(0.35F, 0.35F).m_20702_(64).m_20717_(1).m_20712_("auto_lance_projectile")
    );

    // 注册狂雷
    public static final RegistryObject<EntityType<StormAoeEntity>> STORM_AOE = ENTITIES.register("storm_aoe",
            () -> EntityType.Builder.<StormAoeEntity>m_20704_(StormAoeEntity::new, MobCategory.MISC)
                    .m_20699_(6.0F, 1.2F).m_20702_(128).m_20717_(1).m_20712_("storm_aoe")
    );

    // 注册管典光束
    public static final RegistryObject<EntityType<GuandianBeamProjectile>> GUANDIAN_BEAM_PROJECTILE = ENTITIES.register("guandian_beam_projectile",
            () -> EntityType.Builder.<GuandianBeamProjectile>m_20704_(GuandianBeamProjectile::new, MobCategory.MISC)
                    .m_20699_(0.35F, 0.35F).m_20702_(64).m_20717_(1).m_20712_("guandian_beam_projectile")
    );

    // 注册黑猫使魔
    public static final RegistryObject<EntityType<BlackCatFamiliarEntity>> BLACK_CAT_FAMILIAR = ENTITIES.register("black_cat_familiar",
            () -> EntityType.Builder.<BlackCatFamiliarEntity>m_20704_(BlackCatFamiliarEntity::new, MobCategory.MISC)
                    .m_20699_(0.6F, 0.7F).m_20702_(64).m_20717_(1).m_20712_("black_cat_familiar")
    );

    /**
     * 6.0 by 1.2 matches STORM_AOE exactly. Read as width and height per the BARRIER note, it is a
     * wide, low box five times wider than it is tall. Changing one of the two AoE sizes does not
     * change the other, since each builder carries its own literals.
     */
    public static final RegistryObject<EntityType<FamiliaBlizzardAoeEntity>> FAMILIA_BLIZZARD_AOE = ENTITIES.register("familia_blizzard_aoe",
            () -> EntityType.Builder.<FamiliaBlizzardAoeEntity>m_20704_(FamiliaBlizzardAoeEntity::new, MobCategory.MISC)
                    .m_20699_(6.0F, 1.2F).m_20702_(128).m_20717_(1).m_20712_("familia_blizzard_aoe")
    );

    /**
     * A 1.0 by 1.0 box, the same pair used by IMPACT_RING and FAMILIA_IMPERIAL_RAY. Only the
     * registry id and factory tell these three types apart.
     */
    public static final RegistryObject<EntityType<FamiliaMeteorEntity>> FAMILIA_METEOR = ENTITIES.register("familia_meteor",
            () -> EntityType.Builder.<FamiliaMeteorEntity>m_20704_(FamiliaMeteorEntity::new, MobCategory.MISC)
                    .m_20699_(1.0F, 1.0F).m_20702_(128).m_20717_(1).m_20712_("familia_meteor")
    );

    /**
     * Same 1.0 pair and 128 value as FAMILIA_METEOR. Because isEsotericSpellEntity compares type
     * instances, the two remain separate matches despite identical builder values.
     */
    public static final RegistryObject<EntityType<FamiliaImperialRayEntity>> FAMILIA_IMPERIAL_RAY = ENTITIES.register("familia_imperial_ray",
            () -> EntityType.Builder.<FamiliaImperialRayEntity>m_20704_(FamiliaImperialRayEntity::new, MobCategory.MISC)
                    .m_20699_(1.0F, 1.0F).m_20702_(128).m_20717_(1).m_20712_("familia_imperial_ray")
    );

    /**
     * 0.2 by 0.2, the same pair as ELEMENT_SLASH, UNION_SWORD and REUNION_SWORD. It is the
     * smallest of the four Familia-prefixed entries, which otherwise use 1.0 or 6.0 widths.
     */
    public static final RegistryObject<EntityType<FamiliaLightningEntity>> FAMILIA_LIGHTNING = ENTITIES.register("familia_lightning",
            () -> EntityType.Builder.<FamiliaLightningEntity>m_20704_(FamiliaLightningEntity::new, MobCategory.MISC)
                    .m_20699_(0.2F, 0.2F).m_20702_(128).m_20717_(1).m_20712_("familia_lightning")
    );

    /**
     * 1.0 by 16.0 makes this the tallest entry in the class: its second size value is sixteen
     * times its first. Every other entry stays at 1.8 or below for that value.
     */
    public static final RegistryObject<EntityType<FinaleBeamEntity>> FINALE_BEAM = ENTITIES.register("finale_beam",
            () -> EntityType.Builder.<FinaleBeamEntity>m_20704_(FinaleBeamEntity::new, MobCategory.MISC)
                    .m_20699_(1.0F, 16.0F).m_20702_(128).m_20717_(1).m_20712_("finale_beam")
    );

    // 注射器魔炮
    public static final RegistryObject<EntityType<AutoDeviceEntity>> AUTO_DEVICE = ENTITIES.register("auto_device",
            () -> EntityType.Builder.<AutoDeviceEntity>m_20704_(AutoDeviceEntity::new, MobCategory.MISC)
                    .m_20699_(0.2625F, 0.2625F).m_20702_(128).m_20717_(1).m_20712_("auto_device")
    );

    /**
     * Builder values are identical to AUTO_DEVICE (0.2625 pair, 128, 1). Only the id
     * "origin_device" and the OriginDeviceEntity factory make it a separate type.
     */
    public static final RegistryObject<EntityType<OriginDeviceEntity>> ORIGIN_DEVICE = ENTITIES.register("origin_device",
            () -> EntityType.Builder.<OriginDeviceEntity>m_20704_(OriginDeviceEntity::new, MobCategory.MISC)
                    .m_20699_(0.2625F, 0.2625F).m_20702_(128).m_20717_(1).m_20712_("origin_device")
    );

    /**
     * Shares the 0.25 pair and 64 value with ESOTERIC_MISSILE and DEVICE_COUNTER_PROJECTILE. The
     * registry name and the closing builder string both read "device_missile_projectile".
     */
    public static final RegistryObject<EntityType<DeviceMissileProjectile>> DEVICE_MISSILE_PROJECTILE = ENTITIES.register("device_missile_projectile",
            () -> EntityType.Builder.<DeviceMissileProjectile>m_20704_(DeviceMissileProjectile::new, MobCategory.MISC)
                    .m_20699_(0.25F, 0.25F).m_20702_(64).m_20717_(1).m_20712_("device_missile_projectile")
    );

    /**
     * The class is EsotericMissileProjectile, but the id drops the suffix and is just
     * "esoteric_missile". Code or data looking it up by id must use
     * esoteric_spell:esoteric_missile, not a name built from the class.
     */
    public static final RegistryObject<EntityType<EsotericMissileProjectile>> ESOTERIC_MISSILE = ENTITIES.register("esoteric_missile",
            () -> EntityType.Builder.<EsotericMissileProjectile>m_20704_(EsotericMissileProjectile::new, MobCategory.MISC)
                    .m_20699_(0.25F, 0.25F).m_20702_(64).m_20717_(1).m_20712_("esoteric_missile")
    );

    /**
     * 0.8 by 0.8, about half the 1.5 pair of ESOTERIC_SHACKLE_CIRCLE registered next. The two are
     * independent types with separate ids.
     */
    public static final RegistryObject<EntityType<EsotericShackleEntity>> ESOTERIC_SHACKLE = ENTITIES.register("esoteric_shackle",
            () -> EntityType.Builder.<EsotericShackleEntity>m_20704_(EsotericShackleEntity::new, MobCategory.MISC)
                    .m_20699_(0.8F, 0.8F).m_20702_(128).m_20717_(1).m_20712_("esoteric_shackle")
    );

    /**
     * 1.5 by 1.5, the largest square box among the Esoteric-prefixed MISC entries, against 0.8 for
     * the shackle and 0.6 for the trial lock.
     */
    public static final RegistryObject<EntityType<EsotericShackleCircleEntity>> ESOTERIC_SHACKLE_CIRCLE = ENTITIES.register("esoteric_shackle_circle",
            () -> EntityType.Builder.<EsotericShackleCircleEntity>m_20704_(EsotericShackleCircleEntity::new, MobCategory.MISC)
                    .m_20699_(1.5F, 1.5F).m_20702_(128).m_20717_(1).m_20712_("esoteric_shackle_circle")
    );

    /**
     * 0.6 by 0.6, the smallest of the three Esoteric-prefixed MISC entries. Like them it uses 128
     * and 1.
     */
    public static final RegistryObject<EntityType<EsotericTrialLockEntity>> ESOTERIC_TRIAL_LOCK = ENTITIES.register("esoteric_trial_lock",
            () -> EntityType.Builder.<EsotericTrialLockEntity>m_20704_(EsotericTrialLockEntity::new, MobCategory.MISC)
                    .m_20699_(0.6F, 0.6F).m_20702_(128).m_20717_(1).m_20712_("esoteric_trial_lock")
    );

    /**
     * The 0.1 pair is shared by CANNON_MAGIC, LASER_MAGIC and all four Device*Beam entries. Each
     * passes 128, unlike the 64 used by the projectile entries.
     */
    public static final RegistryObject<EntityType<DeviceChaseBeamEntity>> DEVICE_CHASE_BEAM = ENTITIES.register("device_chase_beam",
            () -> EntityType.Builder.<DeviceChaseBeamEntity>m_20704_(DeviceChaseBeamEntity::new, MobCategory.MISC)
                    .m_20699_(0.1F, 0.1F).m_20702_(128).m_20717_(1).m_20712_("device_chase_beam")
    );

    /**
     * Same 0.25 pair and 64 value as the two missile entries. Ids differ, so isEsotericSpellEntity
     * needs a separate comparison for it.
     */
    public static final RegistryObject<EntityType<DeviceCounterProjectile>> DEVICE_COUNTER_PROJECTILE = ENTITIES.register("device_counter_projectile",
            () -> EntityType.Builder.<DeviceCounterProjectile>m_20704_(DeviceCounterProjectile::new, MobCategory.MISC)
                    .m_20699_(0.25F, 0.25F).m_20702_(64).m_20717_(1).m_20712_("device_counter_projectile")
    );

    /**
     * One of the four 0.1-pair Device beam types. It is matched in isEsotericSpellEntity by its
     * own instance, not by any shared property.
     */
    public static final RegistryObject<EntityType<DeviceVulcanBeamEntity>> DEVICE_VULCAN_BEAM = ENTITIES.register("device_vulcan_beam",
            () -> EntityType.Builder.<DeviceVulcanBeamEntity>m_20704_(DeviceVulcanBeamEntity::new, MobCategory.MISC)
                    .m_20699_(0.1F, 0.1F).m_20702_(128).m_20717_(1).m_20712_("device_vulcan_beam")
    );

    /**
     * Builder values are identical to DEVICE_VULCAN_BEAM. It is distinguished only by the id
     * "device_suppress_beam" and the DeviceSuppressBeamEntity factory.
     */
    public static final RegistryObject<EntityType<DeviceSuppressBeamEntity>> DEVICE_SUPPRESS_BEAM = ENTITIES.register("device_suppress_beam",
            () -> EntityType.Builder.<DeviceSuppressBeamEntity>m_20704_(DeviceSuppressBeamEntity::new, MobCategory.MISC)
                    .m_20699_(0.1F, 0.1F).m_20702_(128).m_20717_(1).m_20712_("device_suppress_beam")
    );

    /**
     * Last of the Device beam entries and the last type checked in isEsotericSpellEntity. It is
     * registered before ESOTERIC_SORCERER, which that check leaves out.
     */
    public static final RegistryObject<EntityType<DeviceArrayBeamEntity>> DEVICE_ARRAY_BEAM = ENTITIES.register("device_array_beam",
            () -> EntityType.Builder.<DeviceArrayBeamEntity>m_20704_(DeviceArrayBeamEntity::new, MobCategory.MISC)
                    .m_20699_(0.1F, 0.1F).m_20702_(128).m_20717_(1).m_20712_("device_array_beam")
    );

    /**
     * This is the only entry using MobCategory.CREATURE; every other entry passes MISC. Its 0.6 by
     * 1.8 pair is also the tallest after FINALE_BEAM. Neither this type nor BLACK_CAT_FAMILIAR
     * appears in isEsotericSpellEntity, so that method returns false for both.
     */
    public static final RegistryObject<EntityType<EsotericSorcererEntity>> ESOTERIC_SORCERER = ENTITIES.register("esoteric_sorcerer",
            () -> EntityType.Builder.<EsotericSorcererEntity>m_20704_(EsotericSorcererEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.6F, 1.8F).m_20702_(128).m_20717_(1).m_20712_("esoteric_sorcerer")
    );
    
    /**
     * Returns true when the entity's type is one of the registered types listed in the chain
     * below. That covers all entries of this class except BLACK_CAT_FAMILIAR and
     * ESOTERIC_SORCERER. Membership is decided purely by type identity, never by class, tags or
     * state. Calling it before registration has run makes the get() calls fail rather than return
     * false.
     */
    public static boolean isEsotericSpellEntity(Entity entity) {
        // A null entity returns false before m_6095_ is called on it, so callers may pass
        // possibly-null references straight in.
        if (entity == null) return false;
        // The value is read once and reused by every comparison in the chain instead of being
        // fetched per test.
        EntityType<?> type = entity.m_6095_();
        // Uses == because each RegistryObject.get() yields the single EntityType instance built
        // for that id, so identity is the intended test. The || chain stops at the first match.
        // For example, a BARRIER entity returns after one comparison, while a type in none of the
        // listed entries is checked against all of them before false is returned. Order affects
        // only speed, not the result.
        return type == BARRIER.get() ||
            type == AURA.get() ||
            type == IMPACT_RING.get() ||
            type == CANNON_MAGIC.get() ||
            type == LASER_MAGIC.get() ||
            type == MAGIC_BLADE_SLASH.get() ||
            type == ELEMENT_SLASH.get() ||
            type == UNION_SWORD.get() ||
            type == REUNION_SWORD.get() ||
            type == AUTO_ARROW_MAGIC_CIRCLE.get() ||
            type == AUTO_ARROW_PROJECTILE.get() ||
            type == AUTO_JAVELIN_MAGIC_CIRCLE.get() ||
            type == AUTO_JAVELIN_PROJECTILE.get() ||
            type == AUTO_LANCES_MAGIC_CIRCLE.get() ||
            type == AUTO_LANCE_PROJECTILE.get() ||
            type == STORM_AOE.get() ||
            type == GUANDIAN_BEAM_PROJECTILE.get() ||
            type == FAMILIA_BLIZZARD_AOE.get() ||
            type == FAMILIA_METEOR.get() ||
            type == FAMILIA_IMPERIAL_RAY.get() ||
            type == FAMILIA_LIGHTNING.get() ||
            type == FINALE_BEAM.get() ||
            type == AUTO_DEVICE.get() ||
            type == ORIGIN_DEVICE.get() ||
            type == DEVICE_MISSILE_PROJECTILE.get() ||
            type == ESOTERIC_MISSILE.get() ||
            type == ESOTERIC_SHACKLE.get() ||
            type == ESOTERIC_SHACKLE_CIRCLE.get() ||
            type == ESOTERIC_TRIAL_LOCK.get() ||
            type == DEVICE_CHASE_BEAM.get() ||
            type == DEVICE_COUNTER_PROJECTILE.get() ||
            type == DEVICE_VULCAN_BEAM.get() ||
            type == DEVICE_SUPPRESS_BEAM.get() ||
            type == DEVICE_ARRAY_BEAM.get();
    }
}
