/*
 * Gives the caster, and living allies within a radius, a resurrection state stored as values in
 * each entity's persistent data and mirrored by the RESURRECTION mob effect. setState writes the
 * active flag, the charge level and the remaining ticks; tickState counts the ticks down and
 * clears the state at zero. copyState carries the data to a replacement entity, and
 * restoreIndicator re-adds the effect from it. tryTrigger handles a LivingDeathEvent: when the
 * state is active, not blocked by a stasis-like source or effect, and past its internal cooldown,
 * it cancels the death, restores health from a configured ratio, grants invulnerability and spends
 * one level as a charge.
 */
package com.zaldator.barrier_spell.common.spells.barrier;

import com.zaldator.barrier_spell.config.BSCommonConfig;
import com.zaldator.barrier_spell.item.RisingInoliaRingHelper;
import com.zaldator.barrier_spell.registries.BSMobEffectRegistry;
import com.zaldator.barrier_spell.registries.BSSchoolRegistry;
import com.zaldator.barrier_spell.util.BSSpellUtils;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.AutoSpellConfig;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.api.util.Utils;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.registries.ForgeRegistries;

@AutoSpellConfig
public class ResurrectionSpell extends AbstractBarrierSpell {
    public static final String SPELL_KEY = "resurrection";
    public static final int COLOR = 0x66FF66;

    private static final int CAST_TIME_TICKS = 60;
    private static final int BASE_DURATION_SECONDS = 30;
    private static final int DURATION_PER_LEVEL_SECONDS = 15;
    private static final float BASE_RADIUS = 8.0F;
    private static final float RADIUS_PER_LEVEL = 2.0F;

    private final ResourceLocation spellId = new ResourceLocation("esoteric_spell", SPELL_KEY);
    private final DefaultConfig defaultConfig = new DefaultConfig()
            .setMinRarity(SpellRarity.EPIC)
            .setSchoolResource(BSSchoolRegistry.BARRIER_RESOURCE)
            .setMaxLevel(5)
            .setCooldownSeconds(600)
            .build();

    /**
     * Persistent-data keys shared by the static methods. ACTIVE gates every read, LEVEL doubles as
     * the count of remaining charges, REMAINING counts ticks left, and NEXT_TRIGGER holds the game
     * time before which tryTrigger refuses.
     */
    private static final String ACTIVE = "esoteric_spell:resurrection_active";
    private static final String LEVEL = "esoteric_spell:resurrection_level";
    private static final String REMAINING = "esoteric_spell:resurrection_remaining_ticks";
    private static final String NEXT_TRIGGER = "esoteric_spell:resurrection_next_trigger";

    /**
     * Mana cost rises by 100 per level from 600. The duration and radius entries are registered as
     * doubles and read back through dataFloat.
     */
    public ResurrectionSpell() {
        this.baseManaCost = 600;
        this.manaCostPerLevel = 100;
        this.castTime = CAST_TIME_TICKS;
        this.baseSpellPower = 0;
        this.spellPowerPerLevel = 0;
        this.registerData(SPELL_KEY, "castTimeTicks", CAST_TIME_TICKS,
                "[复苏] 吟唱时间，单位为 tick；20 tick 等于 1 秒。");
        this.registerData(SPELL_KEY, "baseDurationSeconds", (double) BASE_DURATION_SECONDS,
                "[复苏] 1 级复苏数据的基础持续时间，单位为秒。");
        this.registerData(SPELL_KEY, "durationPerLevelSeconds", (double) DURATION_PER_LEVEL_SECONDS,
                "[复苏] 2 级起每级增加的基础持续时间，单位为秒。");
        this.registerData(SPELL_KEY, "baseRadius", (double) BASE_RADIUS,
                "[复苏] 1 级影响自身及友军的基础半径，单位为格。");
        this.registerData(SPELL_KEY, "radiusPerLevel", (double) RADIUS_PER_LEVEL,
                "[复苏] 2 级起每级增加的影响半径，单位为格。");
    }

    @Override public CastType getCastType() { return CastType.LONG; }
    @Override public DefaultConfig getDefaultConfig() { return this.defaultConfig; }
    @Override public ResourceLocation getSpellResource() { return this.spellId; }
    @Override public int getCastTime(int spellLevel) { return this.dataInt(SPELL_KEY, "castTimeTicks", CAST_TIME_TICKS); }
    @Override public Optional<SoundEvent> getCastStartSound() { return BarrierSpellHelper.fortifyCastStartSound(); }
    @Override public Optional<SoundEvent> getCastFinishSound() { return BarrierSpellHelper.fortifyCastFinishSound(); }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity caster, CastSource source, MagicData data) {
        int duration = getDurationTicks(spellLevel, caster);
        float radius = getRadius(spellLevel, caster);
        // Candidates must pass m_6084_ and be either the caster or an ally according to
        // isBarrierAlly with false. The caster can match both here and in the call after the loop;
        // the second setState simply rewrites the same values.
        for (LivingEntity target : level.m_6443_(LivingEntity.class, caster.m_20191_().m_82400_(radius),
                candidate -> candidate.m_6084_()
                        && (candidate == caster || BSSpellUtils.isBarrierAlly(caster, candidate, false)))) {
            setState(target, spellLevel, duration);
        }
        // Applies the state to the caster even when the search above did not return it.
        setState(caster, spellLevel, duration);
        if (caster instanceof Player player) {
            CannonMagicState.onBarrierSpellCast(player, getManaCost(spellLevel), getCastTime(spellLevel));
        }
        super.onCast(level, spellLevel, caster, source, data);
    }

    /**
     * Static, and reads the school from configuration rather than from an instance. Both the base
     * seconds and the per-level seconds come from data entries, so unlike a flat duration this one
     * grows with level.
     */
    public static int getDurationTicks(int spellLevel, LivingEntity caster) {
        return BSSpellUtils.getScaledBarrierDurationTicks(BSSpellUtils.getConfiguredSchoolOf(SPELL_KEY), spellLevel, caster,
                dataFloat(SPELL_KEY, "baseDurationSeconds", (float) BASE_DURATION_SECONDS),
                dataFloat(SPELL_KEY, "durationPerLevelSeconds", (float) DURATION_PER_LEVEL_SECONDS));
    }

    /**
     * With defaults, level 3 gives 8 + 2 × 2 = 12 blocks before being multiplied by
     * getHalfScaledBarrierPower, and the product is capped by BARRIER_RADIUS_CAP. Levels 0 and 1
     * both give the base 8, because the level term is floored at 0.
     */
    public static float getRadius(int spellLevel, LivingEntity caster) {
        float radius = dataFloat(SPELL_KEY, "baseRadius", BASE_RADIUS)
                + Math.max(0, spellLevel - 1) * dataFloat(SPELL_KEY, "radiusPerLevel", RADIUS_PER_LEVEL);
        return Math.min(BSCommonConfig.BARRIER_RADIUS_CAP.get().floatValue(), radius
                * BSSpellUtils.getHalfScaledBarrierPower(BSSpellUtils.getConfiguredSchoolOf(SPELL_KEY), caster));
    }
    /**
     * The level is raised to at least 1 and then clamped by clampEffectLevel, and the effect
     * amplifier is that level minus one, so level 1 shows amplifier 0. REMAINING is floored at 1
     * tick, while the effect receives the raw duration.
     */
    public static void setState(LivingEntity entity, int level, int durationTicks) {
        entity.getPersistentData().m_128379_(ACTIVE, true);
        int capped = BSSpellUtils.clampEffectLevel(SPELL_KEY, Math.max(1, level));
        entity.getPersistentData().m_128405_(LEVEL, capped);
        entity.getPersistentData().m_128405_(REMAINING, Math.max(1, durationTicks));
        BSSpellUtils.addEffect(entity, BSMobEffectRegistry.RESURRECTION.get(), durationTicks, Math.max(0, capped - 1));
    }

    /**
     * Each call lowers REMAINING by one and clears everything once it reaches 0, so a REMAINING of
     * 1 ends on the next call.
     */
    public static void tickState(LivingEntity entity) {
        if (!entity.getPersistentData().m_128471_(ACTIVE)) {
            return;
        }
        int remaining = entity.getPersistentData().m_128451_(REMAINING) - 1;
        if (remaining <= 0) {
            clearState(entity);
        } else {
            entity.getPersistentData().m_128405_(REMAINING, remaining);
            // Refresh the indicator effect once per second
            if (remaining % 20 == 0) {
                // Reapplies the effect with the remaining ticks as its duration so its timer
                // follows the stored counter. LEVEL is read floored at 1 because tryTrigger may
                // have lowered it.
                int level = Math.max(1, entity.getPersistentData().m_128451_(LEVEL));
                BSSpellUtils.addEffect(entity, BSMobEffectRegistry.RESURRECTION.get(), remaining, level - 1);
            }
        }
    }

    /**
     * Removes the three state keys and the effect but leaves NEXT_TRIGGER, so the internal
     * cooldown still applies after a fresh setState.
     */
    public static void clearState(LivingEntity entity) {
        entity.getPersistentData().m_128473_(ACTIVE);
        entity.getPersistentData().m_128473_(LEVEL);
        entity.getPersistentData().m_128473_(REMAINING);
        entity.m_21195_(BSMobEffectRegistry.RESURRECTION.get());
    }

    /**
     * Copies only the stored values, including NEXT_TRIGGER, and adds no effect; restoreIndicator
     * can rebuild the effect from the copied values.
     */
    public static void copyState(LivingEntity original, LivingEntity replacement) {
        if (!original.getPersistentData().m_128471_(ACTIVE)) {
            return;
        }
        replacement.getPersistentData().m_128379_(ACTIVE, true);
        replacement.getPersistentData().m_128405_(LEVEL, original.getPersistentData().m_128451_(LEVEL));
        replacement.getPersistentData().m_128405_(REMAINING, original.getPersistentData().m_128451_(REMAINING));
        replacement.getPersistentData().m_128356_(NEXT_TRIGGER, original.getPersistentData().m_128454_(NEXT_TRIGGER));
    }

    /**
     * Rebuilds the effect from stored data, flooring the duration at 1 tick and the amplifier at
     * 0.
     */
    public static void restoreIndicator(LivingEntity entity) {
        if (!entity.getPersistentData().m_128471_(ACTIVE)) {
            return;
        }
        BSSpellUtils.addEffect(entity, BSMobEffectRegistry.RESURRECTION.get(),
                Math.max(1, entity.getPersistentData().m_128451_(REMAINING)),
                Math.max(0, entity.getPersistentData().m_128451_(LEVEL) - 1));
    }

    // Cancels the death, restores health and consumes one resurrection charge
    public static boolean tryTrigger(LivingDeathEvent event) {
        // Returns false with no side effects when the level's f_46443_ flag is set, the state is
        // inactive, the death is stasis-blocked or the cooldown has not passed; in each of these
        // cases the event stays uncanceled.
        LivingEntity target = event.getEntity();
        if (target.m_9236_().f_46443_ || !target.getPersistentData().m_128471_(ACTIVE)) {
            return false;
        }
        if (isStasisBlocked(target, event.getSource())) {
            return false;
        }
        long now = target.m_9236_().m_46467_();
        if (now < target.getPersistentData().m_128454_(NEXT_TRIGGER)) {
            return false;
        }
        // Zeroing applies only when an equipped ring is found and reports zeroing mode; the three
        // multipliers then scale the health ratio, the invulnerability and the cooldown. For
        // example, a 100-tick cooldown with a 0.5 multiplier rounds to 50, and the result never
        // drops below 1.
        int level = Math.max(1, target.getPersistentData().m_128451_(LEVEL));
        boolean zeroing = RisingInoliaRingHelper.findEquippedRing(target)
                .map(RisingInoliaRingHelper::isZeroingMode)
                .orElse(false);
        double healthRatio = BSCommonConfig.RESURRECTION_HEALTH_RATIO.get();
        double invulnerable = (double) level * BSCommonConfig.RESURRECTION_INVULNERABLE_TICKS_PER_LEVEL.get();
        int cooldown = BSCommonConfig.RESURRECTION_INTERNAL_COOLDOWN_TICKS.get();
        if (zeroing) {
            healthRatio *= BSCommonConfig.RESURRECTION_ZEROING_HEALTH_MULTIPLIER.get();
            invulnerable *= BSCommonConfig.RESURRECTION_ZEROING_INVULNERABLE_MULTIPLIER.get();
            cooldown = Math.max(1, (int) Math.round(cooldown
                    * BSCommonConfig.RESURRECTION_ZEROING_COOLDOWN_MULTIPLIER.get()));
        }
        // Stamps the cooldown, so the next trigger is allowed once game time reaches now +
        // cooldown.
        target.getPersistentData().m_128356_(NEXT_TRIGGER, now + cooldown);
        // Health becomes max health × ratio, capped at max health; for example, max 20 with ratio
        // 0.5 restores 10, and any ratio above 1 still restores only 20.
        target.m_21153_(Math.min(target.m_21233_(), (float) (target.m_21233_() * healthRatio)));
        target.f_20919_ = -2;
        target.f_19802_ = Math.max(0, (int) Math.round(invulnerable));
        // Spends one charge: level 3 leaves 2 and refreshes the effect with amplifier 1, while
        // level 1 leaves 0 and clears the whole state.
        int remaining = Math.max(0, level - 1);
        if (remaining <= 0) {
            clearState(target);
        } else {
            target.getPersistentData().m_128405_(LEVEL, remaining);
            BSSpellUtils.addEffect(target, BSMobEffectRegistry.RESURRECTION.get(),
                    Math.max(1, target.getPersistentData().m_128451_(REMAINING)), remaining - 1);
        }
        target.m_9236_().m_6269_(null, target, SoundEvents.f_12513_, SoundSource.PLAYERS, 1.0F, 1.0F);
        // Canceling the event is what keeps the entity alive, and returning true tells the caller
        // the death was consumed.
        event.setCanceled(true);
        return true;
    }

    // Stasis / heart-stop damage or effects prevent resurrection
    private static boolean isStasisBlocked(LivingEntity target, DamageSource source) {
        // The damage type's registry key is lowercased and matched by substring. A source with no
        // key yields an empty string, which matches none of the three words.
        String damageId = source.m_269150_().m_203543_()
                .map(key -> key.m_135782_().toString()).orElse("").toLowerCase();
        if (damageId.contains("stasis") || damageId.contains("stop_heart") || damageId.contains("heart_stop")) {
            return true;
        }
        // Scans every registered mob effect and blocks when the target has one whose path contains
        // "stasis" or "stop_heart"; this path check is made without lowercasing.
        for (MobEffect effect : ForgeRegistries.MOB_EFFECTS) {
            ResourceLocation id = ForgeRegistries.MOB_EFFECTS.getKey(effect);
            if (id != null && (id.m_135815_().contains("stasis") || id.m_135815_().contains("stop_heart"))
                    && target.m_21023_(effect)) {
                return true;
            }
        }
        return false;
    }
    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        // Shows the duration in seconds and the radius, each truncated to one decimal, followed by
        // a fixed note line.
        return List.of(
                Component.m_237110_("ui.esoteric_spell.duration",
                        Utils.stringTruncation(getDurationTicks(spellLevel, caster) / 20.0F, 1)),
                Component.m_237110_("ui.esoteric_spell.radius",
                        Utils.stringTruncation(getRadius(spellLevel, caster), 1)),
                Component.m_237115_("ui.esoteric_spell.resurrection_note")
        );
    }
}
