/*
 * Turns a long cast into one or more magic-circle entities that hover over the caster and aim at
 * one living target; a subclass builds the actual circle through createCircle. Before the cast,
 * checkPreCastConditions locks a target and stores it in the cast data. onCast reads that data
 * once, falls back to a fresh raycast if needed, then spawns the circles. Damage, shot count, cast
 * time and target range are read from BSSpellData by spellKey, with the constructor arguments as
 * defaults, so configured values win at every read. Circles are stacked downward above the
 * caster's head so that several never share a spot.
 */
package com.zaldator.barrier_spell.common.spells.barrier;

import com.zaldator.barrier_spell.config.BSCommonConfig;
import com.zaldator.barrier_spell.config.BSSpellData;
import com.zaldator.barrier_spell.entity.barrier.AbstractMagicCircleEntity;
import com.zaldator.barrier_spell.item.RisingInoliaRingHelper;
import com.zaldator.barrier_spell.registries.BSSchoolRegistry;
import com.zaldator.barrier_spell.util.BSSpellRaycastBuilder;
import com.zaldator.barrier_spell.util.BSSpellUtils;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.capabilities.magic.TargetEntityCastData;
import io.redspace.ironsspellbooks.entity.spells.target_area.TargetedAreaEntity;
import io.redspace.ironsspellbooks.spells.TargetedTargetAreaCastData;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public abstract class AbstractAutoMagicCircleSpell extends AbstractBarrierSpell {
    /**
     * Extra margin added to entity hitboxes when aiming, shared by the pre-cast helper and the
     * fallback raycast.
     */
    private static final float TARGET_INFLATION = 0.35F;
    private static final float CIRCLE_START_OFFSET = 0.5F;
    /**
     * Spacing between candidate heights; with MAX_POSITION_STEPS at 12 the search covers 13
     * heights, reaching 7.5 blocks below the start.
     */
    private static final float CIRCLE_STEP = 0.625F;
    private static final int MAX_POSITION_STEPS = 12;

    private final String spellKey;
    private final String circleKey;
    private final int color;
    private final float targetRange;
    private final float baseDamage;
    private final float damagePerLevel;
    private final int baseShots;
    private final int shotsPerLevel;
    private final ResourceLocation spellId;
    private final DefaultConfig defaultConfig;

    protected AbstractAutoMagicCircleSpell(String spellKey, String circleKey, int color, SpellRarity rarity, int maxLevel,
                                           int cooldownSeconds, int castTicks, int baseCost, int costPerLevel,
                                           float targetRange, float baseDamage, float damagePerLevel, int baseShots, int shotsPerLevel) {
        this.spellKey = spellKey;
        this.circleKey = circleKey;
        this.color = color;
        this.targetRange = targetRange;
        this.baseDamage = baseDamage;
        this.damagePerLevel = damagePerLevel;
        this.baseShots = baseShots;
        this.shotsPerLevel = shotsPerLevel;
        // The namespace is fixed, so spellKey must be a valid resource path.
        this.spellId = new ResourceLocation("esoteric_spell", spellKey);
        this.defaultConfig = new DefaultConfig()
                .setMinRarity(rarity)
                .setSchoolResource(BSSchoolRegistry.BARRIER_RESOURCE)
                .setMaxLevel(maxLevel)
                .setCooldownSeconds(cooldownSeconds)
                .build();

        // Mana cost is stored unscaled here; AbstractBarrierSpell.getManaCost multiplies it later.
        this.baseManaCost = baseCost;
        this.manaCostPerLevel = costPerLevel;
        this.castTime = castTicks;
        this.baseSpellPower = 0;
        this.spellPowerPerLevel = 0;

        // Each tunable is registered under spellKey with its default, and the getters below read
        // back these same key strings, so a key renamed here must be renamed where it is read.
        BSSpellData.register(spellKey, "castTimeTicks", castTicks, "[秘法法术数据] 吟唱时间，单位为 tick。");
        BSSpellData.register(spellKey, "targetRange", targetRange, "[秘法法术数据] 选中目标时允许的最大距离，单位为格。");
        BSSpellData.register(spellKey, "baseDamage", baseDamage, "[秘法法术数据] 1 级每发投射物的基础伤害。");
        BSSpellData.register(spellKey, "damagePerLevel", damagePerLevel, "[秘法法术数据] 2 级起每级增加的每发伤害。");
        BSSpellData.register(spellKey, "baseShots", baseShots, "[秘法法术数据] 1 级生成的基础攻击次数或投射物数量。");
        BSSpellData.register(spellKey, "shotsPerLevel", shotsPerLevel, "[秘法法术数据] 2 级起每级增加的攻击次数或投射物数量。");
    }

    @Override
    public CastType getCastType() {
        return CastType.LONG;
    }

    public DefaultConfig getDefaultConfig() {
        return this.defaultConfig;
    }

    @Override
    public ResourceLocation getSpellResource() {
        return this.spellId;
    }

    @Override
    public int getCastTime(int spellLevel) {
        // Ignores spellLevel, so one configured cast time applies to every level.
        return BSSpellData.getInt(this.spellKey, "castTimeTicks", this.castTime);
    }

    public Optional<SoundEvent> getCastStartSound() {
        return BarrierSpellHelper.fortifyCastStartSound();
    }

    public Optional<SoundEvent> getCastFinishSound() {
        return BarrierSpellHelper.fortifyCastFinishSound();
    }

    /**
     * playerMagicData is the caster entity and playerMagicDataInterface is its MagicData; with no
     * MagicData only a raycast decides, and no target area or cast data is created.
     */
    public boolean checkPreCastConditions(Level level, int spellLevel, LivingEntity playerMagicData, MagicData playerMagicDataInterface) {
        if (playerMagicDataInterface == null) {
            return this.findTarget(playerMagicData) != null;
        }

        // The cast to int truncates, so a configured range of 0.5 becomes 0 and is then raised to
        // 1, and 24.9 becomes 24.
        int castRange = Math.max(1, (int) this.getConfiguredTargetRange());
        boolean targetFound = Utils.preCastTargetHelper(level, playerMagicData, playerMagicDataInterface, this, castRange, TARGET_INFLATION);
        if (!targetFound) {
            return false;
        }

        // A target already held in the cast data takes precedence, and reading it also resets that
        // data.
        LivingEntity target = this.getTargetFromCastData(level, playerMagicDataInterface);
        if (target == null) {
            target = this.findTarget(playerMagicData);
        }
        // An allied target makes the pre-cast fail here rather than letting the cast start.
        if (target == null || BarrierSpellHelper.rejectAllyTarget(playerMagicData, target)) {
            return false;
        }

        // The area marker and the target are stored as new cast data for onCast to pick up; the
        // lock notice is sent only after this succeeds.
        TargetedAreaEntity area = TargetedAreaEntity.createTargetAreaEntity(level, target.m_20182_(), 1.0F, packColor(this.color), target);
        playerMagicDataInterface.setAdditionalCastData(new TargetedTargetAreaCastData(target, area));
        BarrierSpellHelper.notifyTargetLocked(playerMagicData, target, this);
        return true;
    }

    public Vector3f getTargetingColor() {
        return colorVector(this.color);
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity caster, CastSource castSource, MagicData playerMagicData) {
        // Cast data is preferred, but if it yields no live target the caster's current aim is
        // used, so the target can differ from the one locked before casting.
        LivingEntity target = this.getTargetFromCastData(level, playerMagicData);
        if (target == null) {
            target = this.findTarget(caster);
        }
        // On a missing, failed or allied target nothing spawns and super.onCast is never reached.
        if (target == null || !target.m_6084_() || BSSpellUtils.isBarrierAlly(caster, target, true)) {
            return;
        }

        // Runs before anything is spawned, so only circles already placed under circleKey are
        // affected, not the ones made below.
        BarrierSpellHelper.replaceOwnedMagicCircle(level, caster, this.circleKey);

        int circleCount = 1;
        // With the ring equipped and its config switch on, the count comes straight from the
        // multiplier setting; a multiplier of 0 spawns no circles, yet the rest of the cast still
        // runs.
        if (RisingInoliaRingHelper.isZeroingEquipped(caster)
                && BSCommonConfig.RISING_RING_ZEROING_AUTO_MAGIC_CIRCLE_DOUBLE_ENABLED.get()) {
            circleCount = BSCommonConfig.RISING_RING_ZEROING_AUTO_MAGIC_CIRCLE_MULTIPLIER.get();
        }

        // Each circle is added to the level before the next position search, so that search sees
        // it and the next circle lands at least one step lower.
        for (int i = 0; i < circleCount; i++) {
            AbstractMagicCircleEntity circle = this.createCircle(level, caster, target, spellLevel, this.getShotCount(spellLevel), this.getDamage(spellLevel, caster));
            circle.setCannonCharge(this.getManaCost(spellLevel), 0.25F, this.getCastTime(spellLevel));
            Vec3 circlePos = this.findCirclePosition(level, caster);
            circle.m_6034_(circlePos.f_82479_, circlePos.f_82480_, circlePos.f_82481_);
            circle.m_6593_(Component.m_237115_("spell.esoteric_spell." + this.circleKey));
            circle.m_20340_(false);
            level.m_7967_(circle);
        }
        if (caster instanceof Player player) {
            // The copy handler receives the same shot count, damage, cost and cast time that were
            // given to the spawned circles.
            CannonMagicState.onBarrierSpellCast(player, getManaCost(spellLevel), getCastTime(spellLevel));
            FamiliaSymphonyHandler.tryCopyMagicCircle(level, player, this.spellKey, spellLevel, target.m_20148_(), this.getShotCount(spellLevel), this.getDamage(spellLevel, caster), this.getManaCost(spellLevel), this.getCastTime(spellLevel));
        }

        // Placed last and after the early return, so the base cast handling runs only when a valid
        // target was found.
        super.onCast(level, spellLevel, caster, castSource, playerMagicData);
    }

    protected abstract AbstractMagicCircleEntity createCircle(Level level, LivingEntity caster, LivingEntity target, int spellLevel, int shotCount, float damage);

    /**
     * Base and per-level damage come from config, then getFullyScaledBarrierValue combines them
     * with the school, the level and the caster.
     */
    protected float getDamage(int spellLevel, LivingEntity caster) {
        return BSSpellUtils.getFullyScaledBarrierValue(
                this.getSchoolType(),
                spellLevel,
                caster,
                BSSpellData.getFloat(this.spellKey, "baseDamage", this.baseDamage),
                BSSpellData.getFloat(this.spellKey, "damagePerLevel", this.damagePerLevel)
        );
    }

    /**
     * Level 1 gives baseShots and each level above adds shotsPerLevel: with 3 and 1, level 4
     * yields 3 + 3 × 1 = 6. Level 0 counts as level 1, and a negative total from config is clamped
     * to 0.
     */
    protected int getShotCount(int spellLevel) {
        return Math.max(
                0,
                BSSpellData.getInt(this.spellKey, "baseShots", this.baseShots)
                        + Math.max(0, spellLevel - 1) * BSSpellData.getInt(this.spellKey, "shotsPerLevel", this.shotsPerLevel)
        );
    }

    protected String getSpellKey() {
        return this.spellKey;
    }

    protected String getCircleKey() {
        return this.circleKey;
    }

    protected int getColor() {
        return this.color;
    }

    protected float getTargetRange() {
        return this.getConfiguredTargetRange();
    }

    private float getConfiguredTargetRange() {
        return BSSpellData.getFloat(this.spellKey, "targetRange", this.targetRange);
    }

    /**
     * Only a server level can resolve the stored target. The data is reset after any read, even
     * when the target is dead, so a second call returns null.
     */
    private LivingEntity getTargetFromCastData(Level level, MagicData playerMagicData) {
        if (playerMagicData != null
                && playerMagicData.getAdditionalCastData() instanceof TargetEntityCastData targetCastData
                && level instanceof ServerLevel serverLevel) {
            LivingEntity target = targetCastData.getTarget(serverLevel);
            targetCastData.reset();
            if (target != null && target.m_6084_()) {
                return target;
            }
        }
        return null;
    }

    /**
     * Raycasts from the caster out to the configured range, stopped by blocks; only a living
     * entity other than the caster counts as a hit.
     */
    private LivingEntity findTarget(LivingEntity caster) {
        HitResult hitResult = BSSpellRaycastBuilder
                .begin(caster.m_9236_(), caster)
                .range(this.getConfiguredTargetRange())
                .checkForBlocks(true)
                .bbInflation(TARGET_INFLATION)
                .build();

        if (hitResult instanceof EntityHitResult entityHit
                && entityHit.m_82443_() instanceof LivingEntity livingEntity
                && livingEntity != caster) {
            return livingEntity;
        }
        return null;
    }

    // Steps downward from above the caster's head until a free spot without another circle is found
    private Vec3 findCirclePosition(Level level, LivingEntity caster) {
        Vec3 base = caster.m_20182_().m_82520_(0.0D, caster.m_20206_() + CIRCLE_START_OFFSET, 0.0D);
        for (int i = 0; i <= MAX_POSITION_STEPS; i++) {
            Vec3 candidate = base.m_82492_(0.0D, i * CIRCLE_STEP, 0.0D);
            if (!isCirclePositionBlocked(level, candidate)) {
                return candidate;
            }
        }
        // If all 13 heights are blocked, the lowest candidate is used anyway, so a position is
        // always returned.
        return base.m_82492_(0.0D, MAX_POSITION_STEPS * CIRCLE_STEP, 0.0D);
    }

    private boolean isCirclePositionBlocked(Level level, Vec3 pos) {
        // First tests a 0.5-block cube centred on the candidate against block collision.
        float radius = 0.25F;
        AABB bounds = new AABB(
                pos.f_82479_ - radius,
                pos.f_82480_ - radius,
                pos.f_82481_ - radius,
                pos.f_82479_ + radius,
                pos.f_82480_ + radius,
                pos.f_82481_ + radius
        );
        if (!level.m_45772_(bounds)) {
            return true;
        }

        // The box is grown by 0.125 on each side to 0.75 blocks, so live circles near the spot
        // block it as well as ones overlapping it.
        AABB circleCheck = bounds.m_82400_(0.125D);
        return !level.m_6443_(AbstractMagicCircleEntity.class, circleCheck, Entity::m_6084_).isEmpty();
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        // Damage is shown after scaleSpellDamage and truncated to one decimal; range is truncated
        // to whole blocks.
        return List.of(
                Component.m_237110_("ui.esoteric_spell.damage", Utils.stringTruncation(BSSpellUtils.scaleSpellDamage(this, this.getDamage(spellLevel, caster)), 1)),
                Component.m_237110_("ui.esoteric_spell.shots", this.getShotCount(spellLevel)),
                Component.m_237110_("ui.esoteric_spell.range", Utils.stringTruncation(this.getConfiguredTargetRange(), 0))
        );
    }

    private static int packColor(int color) {
        return Utils.packRGB(colorVector(color));
    }

    /**
     * Splits a 0xRRGGBB int into 0–1 channels, so 0xFF8000 gives (1.0, about 0.502, 0.0); bits
     * above the low 24 are ignored.
     */
    private static org.joml.Vector3f colorVector(int color) {
        return new org.joml.Vector3f(
                ((color >> 16) & 0xFF) / 255.0F,
                ((color >> 8) & 0xFF) / 255.0F,
                (color & 0xFF) / 255.0F
        );
    }
}
