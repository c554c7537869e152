/*
 * Implements an instant barrier beam spell that a player can fire repeatedly within a recast
 * window, plus entry points for mobs, copies and a free opening shot. A player's first cast
 * registers a RecastInstance sized by getShotCount, and every cast then runs fireShot. fireShot
 * picks a direction, clips the beam at the first block collider, spawns a LaserMagicEntity for the
 * visual and damages non-allies along the segment. When the zeroing ring is equipped and its
 * config flag is on, each shot also fires a second beam from a rotating slot behind and above the
 * caster. That slot is remembered per caster in a static map.
 */
package com.zaldator.barrier_spell.common.spells.barrier;

import com.zaldator.barrier_spell.config.BSCommonConfig;
import com.zaldator.barrier_spell.config.BSSpellData;
import com.zaldator.barrier_spell.entity.barrier.LaserMagicEntity;
import com.zaldator.barrier_spell.item.RisingInoliaRingHelper;
import com.zaldator.barrier_spell.registries.BSDamageTypeRegistry;
import com.zaldator.barrier_spell.registries.BSSchoolRegistry;
import com.zaldator.barrier_spell.trial.EsotericTrialManager;
import com.zaldator.barrier_spell.util.BSDamageSources;
import com.zaldator.barrier_spell.util.BSSpellRaycastBuilder;
import com.zaldator.barrier_spell.util.BSSpellUtils;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.AutoSpellConfig;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.capabilities.magic.RecastInstance;
import io.redspace.ironsspellbooks.registries.SoundRegistry;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

@AutoSpellConfig
public class LaserMagicSpell extends AbstractBarrierSpell {
    /**
     * Namespace for every registerData and BSSpellData lookup and for runWithSpellKey, so the key
     * strings below must match the ones the getters read.
     */
    public static final String SPELL_KEY = "laser_magic";
    public static final int COLOR = 0xFFF277;
    /**
     * Configured default only; getRange doubles it, so the default 30 gives a 60-block beam.
     */
    public static final float RANGE = 30.0f;

    private static final int DEFAULT_MAX_LEVEL = 5;
    private static final int BASE_MANA = 100;
    private static final int MANA_PER_LEVEL = 15;
    private static final int COOLDOWN_SECONDS = 20;
    /**
     * Default recast window of 200 ticks, which is 10 seconds at the standard 20 ticks per second.
     */
    private static final int RECAST_INTERVAL_TICKS = 200;
    private static final int BASE_SHOTS = 5;
    private static final int SHOTS_PER_LEVEL = 2;
    private static final float BASE_DAMAGE = 7.0f;
    private static final float DAMAGE_PER_LEVEL = 0.25f;
    /**
     * Static, so it is shared by every instance and caller. It maps a caster's m_20148_ to the
     * orbit slot of its last zeroing extra shot.
     */
    private static final Map<UUID, Integer> EXTRA_LASER_ANGLES = new HashMap<>();

    private final ResourceLocation spellId;
    private final DefaultConfig defaultConfig;

    public LaserMagicSpell() {
        this.spellId = new ResourceLocation("esoteric_spell", SPELL_KEY);
        this.defaultConfig = new DefaultConfig()
            .setMinRarity(SpellRarity.LEGENDARY)
            .setSchoolResource(BSSchoolRegistry.BARRIER_RESOURCE)
            .setMaxLevel(DEFAULT_MAX_LEVEL)
            .setCooldownSeconds(COOLDOWN_SECONDS)
            .build();
        this.manaCostPerLevel = MANA_PER_LEVEL;
        this.baseSpellPower = 0;
        this.spellPowerPerLevel = 0;
        this.baseManaCost = BASE_MANA;
        this.castTime = 0;
        // Each registered key is read back later with the same default, so changing a constant
        // here changes both the registered default and the fallback.
        registerData(SPELL_KEY, "range", RANGE, "[法术·雷射] 光束的最大射程，单位为格。");
        registerData(SPELL_KEY, "recastIntervalTicks", RECAST_INTERVAL_TICKS, "[法术·雷射] 连续射击之间允许的时间窗口，单位为 tick。");
        registerData(SPELL_KEY, "baseShots", BASE_SHOTS, "[法术·雷射] 1 级最多可连续发射的光束数量。");
        registerData(SPELL_KEY, "shotsPerLevel", SHOTS_PER_LEVEL, "[法术·雷射] 2 级起每级增加的光束数量。");
        registerData(SPELL_KEY, "baseDamage", BASE_DAMAGE, "[法术·雷射] 1 级每道光束的基础秘法法术伤害。");
        registerData(SPELL_KEY, "damagePerLevel", DAMAGE_PER_LEVEL, "[法术·雷射] 2 级起每级增加的基础伤害。");
    }

    @Override public CastType getCastType() { return CastType.INSTANT; }
    @Override public DefaultConfig getDefaultConfig() { return defaultConfig; }
    @Override public ResourceLocation getSpellResource() { return spellId; }
    @Override public Optional<SoundEvent> getCastStartSound() { return Optional.empty(); }
    @Override public Optional<SoundEvent> getCastFinishSound() { return Optional.of(SoundRegistry.ELDRITCH_BLAST.get()); }

    @Override
    public int getRecastCount(int spellLevel, LivingEntity caster) {
        // One recast per possible shot, so the recast window allows exactly getShotCount casts.
        return getShotCount(spellLevel);
    }

    @Override
    public void onCast(Level world, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData) {
        // isRecast is true only for a player whose non-null MagicData already holds a recast for
        // this spell. Mobs are never recasts and never register one.
        boolean playerCast = entity instanceof Player;
        boolean isRecast = playerCast
            && playerMagicData != null
            && playerMagicData.getPlayerRecasts().hasRecastForSpell(this.getSpellId());

        // Only a player's opening cast registers the recast window; later casts inside that window
        // skip this.
        if (playerCast && !isRecast) {
            addLaserRecast(spellLevel, entity, castSource, playerMagicData);
        }

        fireShot(world, spellLevel, entity, this.getDamage(spellLevel, entity));
        // The extra beam needs both the ring and the config flag. It aims at the caster's own
        // raycast, not at any trial target.
        if (RisingInoliaRingHelper.isZeroingEquipped(entity)
            && BSCommonConfig.RISING_RING_ZEROING_LASER_EXTRA_ENABLED.get()) {
            fireZeroingExtraShot(world, spellLevel, entity, this.getDamage(spellLevel, entity));
        }

        if (entity instanceof Player player) {
            // Recasts and the opening cast call different CannonMagicState overloads. Only the
            // opening cast offers the full shot count to FamiliaSymphonyHandler.
            if (isRecast) {
                CannonMagicState.onBarrierSpellCast(player, this.getManaCost(spellLevel), 0.1f, 0);
            } else {
                CannonMagicState.onBarrierSpellCast(player, this.getManaCost(spellLevel), 0);
                FamiliaSymphonyHandler.tryCopyLaser(world, player, spellLevel, this.getShotCount(spellLevel), this.getDamage(spellLevel, entity), 0);
            }
        }
        super.onCast(world, spellLevel, entity, castSource, playerMagicData);
    }

    /**
     * Without an explicit target, fireShot asks EsotericTrialManager for one, falling back to the
     * caster's look direction.
     */
    public void fireSingleShotForMob(Level world, int spellLevel, LivingEntity caster) {
        fireShot(world, spellLevel, caster, this.getDamage(spellLevel, caster));
        if (RisingInoliaRingHelper.isZeroingEquipped(caster)
            && BSCommonConfig.RISING_RING_ZEROING_LASER_EXTRA_ENABLED.get()) {
            fireZeroingExtraShot(world, spellLevel, caster, this.getDamage(spellLevel, caster));
        }
    }

    /**
     * The main beam aims at the centre of target's bounding box unless a locked trial aim position
     * exists. The extra beam ignores target.
     */
    public void fireSingleShotForMob(Level world, int spellLevel, LivingEntity caster, LivingEntity target) {
        fireShot(world, spellLevel, caster, this.getDamage(spellLevel, caster), target);
        if (RisingInoliaRingHelper.isZeroingEquipped(caster)
            && BSCommonConfig.RISING_RING_ZEROING_LASER_EXTRA_ENABLED.get()) {
            fireZeroingExtraShot(world, spellLevel, caster, this.getDamage(spellLevel, caster));
        }
    }

    /**
     * Registers the recast and fires like an opening cast, but skips super.onCast and
     * CannonMagicState and plays the finish sound itself. playerMagicData must be non-null because
     * addLaserRecast dereferences it.
     */
    public void castInitialShotNoCost(Level world, int spellLevel, Player player, CastSource castSource, MagicData playerMagicData) {
        addLaserRecast(spellLevel, player, castSource, playerMagicData);
        fireShot(world, spellLevel, player, this.getDamage(spellLevel, player));
        if (RisingInoliaRingHelper.isZeroingEquipped(player)
            && BSCommonConfig.RISING_RING_ZEROING_LASER_EXTRA_ENABLED.get()) {
            fireZeroingExtraShot(world, spellLevel, player, this.getDamage(spellLevel, player));
        }
        FamiliaSymphonyHandler.tryCopyLaser(world, player, spellLevel, this.getShotCount(spellLevel), this.getDamage(spellLevel, player), 0);
        playSound(getCastFinishSound(), player);
    }

    /**
     * The window allows getRecastCount casts spaced within getRecastIntervalTicks. With defaults
     * at level 1 that is 5 shots in a 200-tick window.
     */
    private void addLaserRecast(int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData) {
        RecastInstance recastInstance = new RecastInstance(
            this.getSpellId(),
            spellLevel,
            this.getRecastCount(spellLevel, entity),
            this.getRecastIntervalTicks(),
            castSource,
            null
        );
        playerMagicData.getPlayerRecasts().addRecast(recastInstance, playerMagicData);
    }

    /**
     * Splits roles: caster supplies the start point (half its m_20206_ above its position) and
     * direction and is excluded from hits, while owner is credited on the entity and the damage
     * and decides who counts as an ally.
     */
    public static void fireCopiedShot(Level world, Entity caster, LivingEntity owner, int spellLevel, float damage) {
        Vec3 start = caster.m_20182_().m_82520_(0.0, caster.m_20206_() * 0.5, 0.0);
        Vec3 dir = caster.m_20154_();
        Vec3 end = getBlockEnd(world, start, dir, caster);
        world.m_7967_(new LaserMagicEntity(world, start, end, owner));
        damageEntitiesAlongLine(world, start, end, caster, owner, damage);
        world.m_5594_(
            null,
            caster.m_20183_(),
            SoundRegistry.ELDRITCH_BLAST.get(),
            SoundSource.PLAYERS,
            1.6f,
            1.1f
        );
    }

    /**
     * The trial target may be null, in which case the 5-argument overload uses the locked aim or
     * the look direction.
     */
    private static void fireShot(Level world, int spellLevel, LivingEntity caster, float damage) {
        fireShot(world, spellLevel, caster, damage, EsotericTrialManager.getTrialTarget(caster));
    }

    private static void fireShot(Level world, int spellLevel, LivingEntity caster, float damage, LivingEntity trialTarget) {
        // The beam starts 0.75 below the m_146892_ point rather than at it.
        Vec3 start = caster.m_146892_().m_82520_(0.0, -0.75, 0.0);
        Vec3 lockedTarget = EsotericTrialManager.getLockedTrialAimPosition(caster, SPELL_KEY);
        // Precedence is: a locked trial aim position, then the trial target's box centre, then the
        // caster's look vector. The first two are vectors from start, not unit vectors, so
        // getBlockEnd normalizes them.
        Vec3 dir = lockedTarget != null
            ? lockedTarget.m_82546_(start)
            : trialTarget != null
                ? trialTarget.m_20191_().m_82399_().m_82546_(start)
                : caster.m_20154_();
        Vec3 end = getBlockEnd(world, start, dir, caster);
        world.m_7967_(new LaserMagicEntity(world, start, end, caster));
        damageEntitiesAlongLine(world, start, end, caster, caster, damage);
        world.m_5594_(
            null,
            caster.m_20183_(),
            SoundRegistry.ELDRITCH_BLAST.get(),
            SoundSource.PLAYERS,
            1.6f,
            1.1f
        );
    }

    private static void fireZeroingExtraShot(Level world, int spellLevel, LivingEntity caster, float damage) {
        // The raycast's hit point is where the main beam lands, so the offset extra beam converges
        // on the same spot.
        HitResult hitResult = BSSpellRaycastBuilder.begin(world, caster)
            .range(getRange())
            .checkForBlocks(true)
            .bbInflation(0.15f)
            .build();

        // Pick one of eight orbit slots, never the same one twice in a row
        int lastAngleIndex = EXTRA_LASER_ANGLES.getOrDefault(caster.m_20148_(), -1);
        int angleCount = 8;
        // Example: if the last slot was 7 and the roll is 7 again, the slot becomes (7+1)%8 = 0.
        int angleIndex = caster.m_217043_().m_188503_(angleCount);
        if (angleIndex == lastAngleIndex) {
            angleIndex = (angleIndex + 1) % angleCount;
        }
        EXTRA_LASER_ANGLES.put(caster.m_20148_(), angleIndex);

        double rotationSpeed = BSCommonConfig.ZEROING_EXTRA_LASER_ORBIT_ROTATION_SPEED.get();
        // Slot 2 gives a base angle of pi/2. The game-time term adds rotation, so the same slot
        // sits at a different point on later ticks.
        double angle = Math.PI * 2.0 * angleIndex / angleCount + world.m_46467_() * rotationSpeed;
        Vec3 look = BSSpellUtils.getHorizontalForward(caster);
        // Horizontal perpendicular to look: a look of (1,0,0) gives a side of (0,0,-1).
        Vec3 side = new Vec3(look.f_82481_, 0.0, -look.f_82479_);
        double width = caster.m_20205_() * 2.5;
        double heightMultiplier = BSCommonConfig.ZEROING_EXTRA_LASER_ORBIT_HEIGHT_MULTIPLIER.get();
        Vec3 rearUpperCenter = BSSpellUtils.getRearUpperOrbitCenter(caster, width, caster.m_20206_() * heightMultiplier);
        // The 0.75 floor keeps the orbit from collapsing onto its centre for small casters or a
        // small multiplier.
        double radius = Math.max(0.75, caster.m_20206_() * BSCommonConfig.ZEROING_EXTRA_LASER_ORBIT_RADIUS_MULTIPLIER.get());
        // The cos part moves along side and the sin part moves vertically, so slots lie on a
        // circle in the plane of side and up.
        Vec3 start = rearUpperCenter
            .m_82549_(side.m_82490_(Math.cos(angle) * radius))
            .m_82520_(0.0, Math.sin(angle) * radius, 0.0);
        Vec3 dir = hitResult.m_82450_().m_82546_(start);
        // If the start already sits on the aim point, the direction is near zero, so the look
        // vector is used instead.
        if (dir.m_82556_() < 1.0E-4) {
            dir = caster.m_20154_();
        }
        Vec3 end = getBlockEnd(world, start, dir, caster);
        world.m_7967_(new LaserMagicEntity(world, start, end, caster));
        damageEntitiesAlongLine(world, start, end, caster, caster, damage);
    }

    private static Vec3 getBlockEnd(Level world, Vec3 start, Vec3 dir, Entity caster) {
        // A near-zero direction falls back to unit +z rather than normalizing a zero vector.
        Vec3 normalized = dir.m_82556_() < 1.0E-4 ? new Vec3(0.0, 0.0, 1.0) : dir.m_82541_();
        Vec3 end = start.m_82549_(normalized.m_82490_(getRange()));
        // Clips against block colliders only and ignores fluids. On a miss the returned location
        // is the full-range end point.
        BlockHitResult blockHit = world.m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
        return blockHit.m_82450_();
    }

    private static void damageEntitiesAlongLine(Level world, Vec3 start, Vec3 end, Entity caster, LivingEntity owner, float damage) {
        // A cheap broad query around the whole segment, inflated by 1. Each entity is then tested
        // precisely below.
        AABB box = new AABB(start, end).m_82400_(1.0);
        BSSpellUtils.runWithSpellKey(SPELL_KEY, () -> {
            for (Entity target : world.m_6249_(caster, box, target -> target != caster && target.m_271807_())) {
                // Allies are judged against owner, not caster, so copied shots spare the owner's
                // allies.
                if (target instanceof LivingEntity livingTarget && BSSpellUtils.isBarrierAlly(owner, livingTarget, false)) {
                    continue;
                }
                // clip misses when the segment starts inside the box, so the contains check on
                // start covers point-blank targets.
                AABB targetBox = target.m_20191_().m_82400_(0.15);
                if (targetBox.m_82371_(start, end).isPresent() || targetBox.m_82390_(start)) {
                    if (target instanceof LivingEntity livingTarget) {
                        // f_19802_ is zeroed both before and after the damage call. No earlier hit
                        // blocks this beam, and this hit leaves nothing to block the next beam,
                        // such as the extra shot in the same cast.
                        livingTarget.f_19802_ = 0;
                    }
                    BSDamageSources.applyDamage(target, damage, BSDamageTypeRegistry.BARRIER_MAGIC, caster, owner);
                    if (target instanceof LivingEntity livingTarget) {
                        livingTarget.f_19802_ = 0;
                    }
                }
            }
        });
    }

    /**
     * Level 3 with defaults gives 5 + 2*2 = 9 shots. Levels of 1 or lower use baseShots alone, and
     * the result is never below 1 even if config sets baseShots to 0.
     */
    public static int getShotCount(int spellLevel) {
        return Math.max(1, BSSpellData.getInt(SPELL_KEY, "baseShots", BASE_SHOTS)
            + Math.max(0, spellLevel - 1) * BSSpellData.getInt(SPELL_KEY, "shotsPerLevel", SHOTS_PER_LEVEL));
    }

    /**
     * Uses the constants, not config: level 5 gives 100 + 15*4 = 160.
     */
    public static float getBaseManaCostForLevel(int spellLevel) {
        return BASE_MANA + MANA_PER_LEVEL * Math.max(0, spellLevel - 1);
    }

    /**
     * Base and per-level damage come from config, then BSSpellUtils applies the barrier-school
     * scaling for this caster.
     */
    private float getDamage(int spellLevel, LivingEntity caster) {
        return BSSpellUtils.getFullyScaledBarrierValue(
            this.getSchoolType(),
            spellLevel,
            caster,
            this.dataFloat(SPELL_KEY, "baseDamage", BASE_DAMAGE),
            this.dataFloat(SPELL_KEY, "damagePerLevel", DAMAGE_PER_LEVEL)
        );
    }

    public static float getRange() {
        // Every beam and the extra shot's raycast use this doubled value, which is also what the
        // tooltip shows.
        return BSSpellData.getFloat(SPELL_KEY, "range", RANGE) * 2.0f;
    }

    public static int getRecastIntervalTicks() {
        return BSSpellData.getInt(SPELL_KEY, "recastIntervalTicks", RECAST_INTERVAL_TICKS);
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        // Damage shown passes through scaleSpellDamage and is truncated to one decimal. Range is
        // shown as a whole number.
        return List.of(
            Component.m_237110_("ui.esoteric_spell.damage", Utils.stringTruncation(BSSpellUtils.scaleSpellDamage(this, getDamage(spellLevel, caster)), 1)),
            Component.m_237110_("ui.esoteric_spell.shots", getShotCount(spellLevel)),
            Component.m_237110_("ui.esoteric_spell.range", Utils.stringTruncation(getRange(), 0))
        );
    }
}
