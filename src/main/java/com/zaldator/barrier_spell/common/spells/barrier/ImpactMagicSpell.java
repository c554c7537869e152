/*
 * Instant area spell that spawns an expanding ring at the caster, damages every other living
 * entity inside a sphere of the level-scaled radius and pushes each one away from the caster. A
 * static per-caster chain record counts casts made within a configurable tick window, and each
 * repeat shrinks damage and knockback geometrically. For player casters, the cast is then reported
 * to the cannon state and the familia symphony handler before the base class finishes the cast.
 */
package com.zaldator.barrier_spell.common.spells.barrier;

import com.zaldator.barrier_spell.config.BSCommonConfig;
import com.zaldator.barrier_spell.config.BSSpellData;
import com.zaldator.barrier_spell.entity.barrier.ImpactRingEntity;
import com.zaldator.barrier_spell.registries.BSDamageTypeRegistry;
import com.zaldator.barrier_spell.registries.BSSchoolRegistry;
import com.zaldator.barrier_spell.util.BSDamageSources;
import com.zaldator.barrier_spell.util.BSSpellUtils;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.AutoSpellConfig;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.api.util.Utils;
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
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Instant barrier spell.
 *
 * Releases an expanding impact ring, deals instant damage to nearby living
 * entities and pushes them outward.
 */
@AutoSpellConfig
public class ImpactMagicSpell extends AbstractBarrierSpell {
    public static final String SPELL_KEY = "impact_magic";

    public static final int COLOR = 0xF0F0F0;

    /**
     * The resource id combines the "esoteric_spell" namespace with SPELL_KEY, so the same key also
     * names every registered data entry below.
     */
    private final ResourceLocation spellId = new ResourceLocation("esoteric_spell", SPELL_KEY);

    private static final int DEFAULT_MAX_LEVEL = 6;

    private static final int BASE_MANA = 50;
    private static final int MANA_PER_LEVEL = 10;
    private static final int COOLDOWN_SECONDS = 15;

    private static final float BASE_RADIUS = 5.0f;
    private static final float RADIUS_PER_LEVEL = 1.0f;

    private static final float BASE_DAMAGE = 10.0f;
    private static final float DAMAGE_PER_LEVEL = 2.0f;

    private static final float BASE_KNOCKBACK = 0.2f;
    private static final float KNOCKBACK_PER_LEVEL = 0.2f;
    private static final float KNOCKBACK_PER_BLOCK = 0.2f;

    /**
     * Fallback for the "chainWindowTicks" data entry, which is read again on every cast in
     * updateChainState.
     */
    private static final int CHAIN_WINDOW_TICKS = 100;
    /**
     * Static, so it is shared by every instance of this spell and keyed by caster UUID; each cast
     * replaces that caster's entry.
     */
    private static final Map<UUID, ChainState> CHAIN_STATES = new HashMap<>();

    private final DefaultConfig defaultConfig = new DefaultConfig()
            .setMinRarity(SpellRarity.RARE)
            .setSchoolResource(BSSchoolRegistry.BARRIER_RESOURCE)
            .setMaxLevel(DEFAULT_MAX_LEVEL)
            .setCooldownSeconds(COOLDOWN_SECONDS)
            .build();

    public ImpactMagicSpell() {
        this.manaCostPerLevel = MANA_PER_LEVEL;
        this.baseManaCost = BASE_MANA;

        // Instant barrier spell, so cast time stays at zero.
        this.castTime = 0;

        this.baseSpellPower = 0;
        this.spellPowerPerLevel = 0;

        // Each entry registers a tunable value under SPELL_KEY, and the dataFloat calls later read
        // it back with the same name and fallback.
        registerData(SPELL_KEY, "baseRadius", BASE_RADIUS,
                "[法术·冲击] 1 级冲击波的基础半径，单位为格。");
        registerData(SPELL_KEY, "radiusPerLevel", RADIUS_PER_LEVEL,
                "[法术·冲击] 2 级起每提升 1 级增加的冲击波半径，单位为格。");

        // Registered as 5.0, matching the 5.0f fallback in getDamage rather than the BASE_DAMAGE
        // constant.
        registerData(SPELL_KEY, "baseDamage", 5.0,
                "[法术·冲击] 1 级冲击波实际造成的基础秘法法术伤害，之后会计算法术强度与秘法法术强度。");
        registerData(SPELL_KEY, "damagePerLevel", 1.0,
                "[法术·冲击] 2 级起每提升 1 级增加的基础伤害。");

        registerData(SPELL_KEY, "baseKnockback", BASE_KNOCKBACK,
                "[法术·冲击] 1 级时不考虑目标距离的基础击退强度。");
        registerData(SPELL_KEY, "knockbackPerLevel", KNOCKBACK_PER_LEVEL,
                "[法术·冲击] 2 级起每提升 1 级增加的基础击退强度。");
        registerData(SPELL_KEY, "knockbackPerBlock", KNOCKBACK_PER_BLOCK,
                "[法术·冲击] 目标与施法者每相距 1 格额外增加的击退强度。");

        registerData(SPELL_KEY, "chainWindowTicks", 100.0,
                "[法术·冲击] 连续施法衰减的判定窗口，单位为 tick；超过此时间未再次施法会重置连锁次数。");
    }

    @Override
    public CastType getCastType() {
        // Instant spell: triggers once on cast.
        return CastType.INSTANT;
    }

    @Override
    public DefaultConfig getDefaultConfig() {
        return defaultConfig;
    }

    @Override
    public ResourceLocation getSpellResource() {
        return spellId;
    }

    @Override
    public Optional<SoundEvent> getCastStartSound() {
        return Optional.of(SoundRegistry.HOLY_CAST.get());
    }

    @Override
    public Optional<SoundEvent> getCastFinishSound() {
        return Optional.empty();
    }

    @Override
    public void onCast(Level world, int spellLevel, LivingEntity entity, CastSource source, MagicData playerMagicData) {
        // One radius drives the visual ring, the entity search and the value handed to the
        // symphony copy, so they always agree.
        float radius = getRadius(spellLevel, entity);
        ImpactRingEntity ringEntity = new ImpactRingEntity(world, entity.m_20182_(), radius, 10);
        world.m_7967_(ringEntity);

        // The chain state is updated before scaling, so the first cast in a window has repeats 0
        // and full strength.
        ChainState chainState = updateChainState(entity.m_20148_(), world.m_46467_());
        // Example: with decay 0.25 and repeats 2, the multiplier is 0.75 squared, which is 0.5625.
        float damageMultiplier = getChainMultiplier(BSCommonConfig.IMPACT_MAGIC_DAMAGE_DECAY_PER_CHAIN.get().floatValue(), chainState.repeats());
        float knockbackMultiplier = getChainMultiplier(BSCommonConfig.IMPACT_MAGIC_KNOCKBACK_DECAY_PER_CHAIN.get().floatValue(), chainState.repeats());

        float damage = getDamage(spellLevel, entity) * damageMultiplier;
        // Level 3 gives 0.2 + 0.2 * 2 = 0.6 before the chain multiplier, which is already folded
        // into this value.
        float baseKnockback = (dataFloat(SPELL_KEY, "baseKnockback", BASE_KNOCKBACK)
                + dataFloat(SPELL_KEY, "knockbackPerLevel", KNOCKBACK_PER_LEVEL) * Math.max(0, spellLevel - 1))
                * knockbackMultiplier;

        Vec3 center = entity.m_20182_();
        float radiusSq = radius * radius;
        // The box is a cube around the caster, and the filter trims it to a sphere by squared
        // distance while excluding the caster and dead entities.
        List<LivingEntity> victims = world.m_6443_(
                LivingEntity.class,
                new AABB(center.m_82492_(radius, radius, radius), center.m_82520_(radius, radius, radius)),
                target -> target != entity && target.m_6084_() && target.m_20238_(center) <= radiusSq);

        for (LivingEntity target : victims) {
            // Damage is applied under this spell's key.
            BSSpellUtils.runWithSpellKey(SPELL_KEY, () ->
                    BSDamageSources.applyDamage(target, damage, BSDamageTypeRegistry.BARRIER_MAGIC, entity, entity));

            Vec3 targetPos = target.m_20182_();
            Vec3 direction = targetPos.m_82546_(center);
            double distance = direction.m_82553_();
            // A near-zero offset cannot be normalised meaningfully, so a random horizontal unit
            // vector is used and distance is zeroed, leaving only the base knockback.
            if (distance < 0.01) {
                // Target sits on the caster: push in a random horizontal direction.
                direction = new Vec3(target.m_217043_().m_188500_() - 0.5, 0, target.m_217043_().m_188500_() - 0.5).m_82541_();
                distance = 0;
            } else {
                direction = direction.m_82541_();
            }

            // Only the distance term is multiplied here because baseKnockback already carries the
            // multiplier; level 3 at 4 blocks with no chain gives 0.6 + 0.2 * 4 = 1.4.
            float knockback = baseKnockback + dataFloat(SPELL_KEY, "knockbackPerBlock", KNOCKBACK_PER_BLOCK) * (float) distance * knockbackMultiplier;
            // The push is added to the target's current velocity instead of replacing it.
            Vec3 motion = target.m_20184_().m_82549_(direction.m_82490_(knockback));
            target.m_20256_(motion);
            target.f_19864_ = true;
        }

        // Report the cast to the cannon state and let the familia symphony copy the impact.
        if (entity instanceof Player player) {
            // The mana cost for this level is passed as the discharge duration in seconds.
            float dischargeSeconds = getManaCost(spellLevel);
            CannonMagicState.onBarrierSpellCast(player, dischargeSeconds, 0.5f, getCastTime(spellLevel));

            // The copy receives the chain-decayed damage and base knockback, plus the multiplier,
            // so it can scale the per-block term in the same way.
            FamiliaSymphonyHandler.tryCopyImpact(
                    world,
                    player,
                    spellLevel,
                    radius,
                    damage,
                    baseKnockback,
                    knockbackMultiplier);
        }

        // The base class runs last, after all of the spell's effects have been applied.
        super.onCast(world, spellLevel, entity, source, playerMagicData);
    }

    // The configurable impact bases are the values at spell level 1.
    // Each further level adds a fixed per-level increment.
    private float getRadius(int spellLevel, LivingEntity caster) {
        // Example: level 4 with the defaults gives 5 + 3 * 1 = 8 blocks, while level 1 or lower
        // stays at 5.
        return dataFloat(SPELL_KEY, "baseRadius", BASE_RADIUS)
                + Math.max(0, spellLevel - 1) * dataFloat(SPELL_KEY, "radiusPerLevel", RADIUS_PER_LEVEL);
    }

    private float getDamage(int spellLevel, LivingEntity caster) {
        return BSSpellUtils.getFullyScaledBarrierValue(getSchoolType(),
                spellLevel,
                caster,
                dataFloat(SPELL_KEY, "baseDamage", 5.0f),
                dataFloat(SPELL_KEY, "damagePerLevel", 1.0f));
    }

    /**
     * A missing entry or a cast after the stored expiry resets repeats to 0; otherwise repeats
     * grows by one, and each cast pushes expiry to now plus the window. Example: a cast at tick
     * 1000 expires at 1100, a cast at 1100 counts as repeat 1, and one at 1201 resets.
     */
    private static ChainState updateChainState(UUID casterId, long gameTime) {
        ChainState state = CHAIN_STATES.get(casterId);
        int repeats = state == null || gameTime > state.expiryTick() ? 0 : state.repeats() + 1;
        ChainState next = new ChainState(repeats, gameTime + BSSpellData.getInt(SPELL_KEY, "chainWindowTicks", CHAIN_WINDOW_TICKS));
        CHAIN_STATES.put(casterId, next);
        return next;
    }

    /**
     * Decay is clamped to 0..1, and negative repeats count as 0. A decay of 1 gives 1 for the
     * first cast and 0 afterwards, while a decay of 0 disables decay.
     */
    private static float getChainMultiplier(float decayPerChain, int repeats) {
        float clampedDecay = Math.max(0.0f, Math.min(1.0f, decayPerChain));
        float remaining = 1.0f - clampedDecay;
        return (float) Math.pow(remaining, Math.max(0, repeats));
    }

    private record ChainState(int repeats, long expiryTick) {
    }

    /**
     * Tooltip values come from the same helpers as onCast, but without any chain decay, with
     * damage passed through scaleSpellDamage and both values truncated to one decimal.
     */
    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        float radius = getRadius(spellLevel, caster);
        float damage = getDamage(spellLevel, caster);
        return List.of(
                Component.m_237110_("ui.esoteric_spell.radius", Utils.stringTruncation(radius, 1)),
                Component.m_237110_("ui.esoteric_spell.damage", Utils.stringTruncation(BSSpellUtils.scaleSpellDamage(this, damage), 1)));
    }
}
