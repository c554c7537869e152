/*
 * Tracks one player's Cannon Magic charge in the player's persistent data. start() stores the
 * active flag, zero progress, fill cap, expiry tick and level. Each active state ends through
 * consume(), clear() or expiry, and expiry also puts the spell on cooldown for server players.
 * While active, barrier casts, restored mana and the natural tick call add charge through
 * addProgress, which applies the ring multiplier and the tiered efficiency and clamps the result
 * to the cap. Every change resyncs the effect indicator, and for server players the network state.
 * A static map lets a wrapped action replace the arguments used for cast charge.
 */
package com.zaldator.barrier_spell.common.spells.barrier;

import com.zaldator.barrier_spell.config.BSCommonConfig;
import com.zaldator.barrier_spell.config.BSSpellData;
import com.zaldator.barrier_spell.item.RisingInoliaRingHelper;
import com.zaldator.barrier_spell.network.BSNetwork;
import com.zaldator.barrier_spell.registries.BSMobEffectRegistry;
import com.zaldator.barrier_spell.registries.BSSpellRegistry;
import com.zaldator.barrier_spell.util.BSSpellUtils;

import io.redspace.ironsspellbooks.api.magic.MagicHelper;
import io.redspace.ironsspellbooks.api.spells.CastSource;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;

public final class CannonMagicState {
    private static final String ACTIVE = "esoteric_spell:cannon_magic_active";
    private static final String PROGRESS = "esoteric_spell:cannon_magic_progress";
    private static final String FILL_CAP = "esoteric_spell:cannon_magic_fill_cap";
    private static final String EXPIRY_TICK = "esoteric_spell:cannon_magic_expiry_tick";
    private static final String SPELL_LEVEL = "esoteric_spell:cannon_magic_level";
    /**
     * Per-player arguments that replace those given to onBarrierSpellCast while withChargeOverride
     * runs an action; shared static state keyed by player UUID.
     */
    private static final Map<UUID, ChargeOverride> CHARGE_OVERRIDES = new HashMap<>();

    private CannonMagicState() {
    }

    /**
     * Level is floored at 1; with defaults, level 3 gives 50 + 25 * 3 = 125, and level 0 gives 75.
     */
    public static float getFillCap(int spellLevel) {
        return BSSpellData.getFloat("cannon_magic", "fillCapBase", 50.0f)
                + BSSpellData.getFloat("cannon_magic", "fillCapPerLevel", 25.0f) * Math.max(1, spellLevel);
    }

    /**
     * Goes through isActive, so reading an expired state clears it and returns 0.
     */
    public static float getCurrentProgress(Player player) {
        return isActive(player) ? player.getPersistentData().m_128457_(PROGRESS) : 0.0f;
    }

    /**
     * Not a pure query: once the stored expiry tick is at or before the level's game time, it
     * expires the state (clear plus cooldown) and reports false.
     */
    public static boolean isActive(Player player) {
        if (player == null) {
            return false;
        }

        CompoundTag data = player.getPersistentData();
        if (!data.m_128471_(ACTIVE)) {
            return false;
        }

        if (data.m_128454_(EXPIRY_TICK) <= player.m_9236_().m_46467_()) {
            expire(player);
            return false;
        }

        return true;
    }

    public static int getCannonLevel(Player player) {
        // Returns 1 while inactive, and also when a stored level is below 1.
        return isActive(player) ? Math.max(1, player.getPersistentData().m_128451_(SPELL_LEVEL)) : 1;
    }

    /**
     * Overwrites any existing state and resets progress to 0. The expiry is absolute: gameTimeTick
     * + ticksToLive.
     */
    public static void start(Player player, int spellLevel, float fillCap, long gameTimeTick, int ticksToLive) {
        if (RisingInoliaRingHelper.isZeroingEquipped(player)
                && BSCommonConfig.RISING_RING_ZEROING_CANNON_ENABLED.get()) {
            fillCap *= BSCommonConfig.RISING_RING_ZEROING_CANNON_CAP_MULTIPLIER.get().floatValue();
        }

        CompoundTag data = player.getPersistentData();
        data.m_128379_(ACTIVE, true);
        data.m_128350_(PROGRESS, 0.0f);
        data.m_128350_(FILL_CAP, fillCap);
        data.m_128356_(EXPIRY_TICK, gameTimeTick + ticksToLive);
        data.m_128405_(SPELL_LEVEL, Math.max(1, spellLevel));

        sync(player);
    }

    /**
     * Progress is read before clear wipes it. An inactive or expired state yields 0.
     */
    public static float consume(Player player) {
        float progress = getCurrentProgress(player);
        clear(player);
        return progress;
    }

    /**
     * Removes the Cannon Magic effect along with the keys, then tells a server player's client
     * that the state is inactive.
     */
    public static void clear(Player player) {
        if (player == null) {
            return;
        }

        CompoundTag data = player.getPersistentData();
        data.m_128473_(ACTIVE);
        data.m_128473_(PROGRESS);
        data.m_128473_(FILL_CAP);
        data.m_128473_(EXPIRY_TICK);
        data.m_128473_(SPELL_LEVEL);
        player.m_21195_(BSMobEffectRegistry.CANNON_MAGIC.get());

        syncClear(player);
    }

    /**
     * The three-argument overloads differ only in the type of the last argument. An int argument
     * picks the cast-time overload and a float argument picks the efficiency overload.
     */
    public static void onBarrierSpellCast(Player player, float consumedMana) {
        onBarrierSpellCast(player, consumedMana, 1.0f, 0);
    }

    public static void onBarrierSpellCast(Player player, float consumedMana, int baseCastTimeTicks) {
        onBarrierSpellCast(player, consumedMana, 1.0f, baseCastTimeTicks);
    }

    public static void onBarrierSpellCast(Player player, float consumedMana, float efficiencyMultiplier) {
        onBarrierSpellCast(player, consumedMana, efficiencyMultiplier, 0);
    }

    public static void onBarrierSpellCast(Player player, float consumedMana, float efficiencyMultiplier,
            int baseCastTimeTicks) {
        if (!isActive(player)) {
            return;
        }
        // An active override replaces all three inputs, including ones the caller passed
        // explicitly.
        ChargeOverride override = CHARGE_OVERRIDES.get(player.m_20148_());
        if (override != null) {
            consumedMana = override.consumedMana();
            efficiencyMultiplier = override.efficiencyMultiplier();
            baseCastTimeTicks = override.baseCastTimeTicks();
        }
        // With the default rate, a 60-tick cast gives 1 + 60 * 0.00375 = 1.225. A negative cast
        // time counts as 0.
        float castTimeMultiplier = 1.0f
                + Math.max(0, baseCastTimeTicks)
                        * BSSpellData.getFloat("cannon_magic", "castTimeChargePerTick", 0.00375f);
        // A negative efficiency multiplier becomes 0, so that cast adds no charge.
        float add = consumedMana
                * BSSpellData.getFloat("cannon_magic", "manaChargeRatio", 0.10f)
                * BSSpellUtils.getHalfScaledCannonChargePower(
                        BSSpellUtils.getConfiguredSchoolOf("cannon_magic"), player)
                * Math.max(0.0f, efficiencyMultiplier)
                * castTimeMultiplier;
        addProgress(player, add);
    }

    /**
     * Puts the override in place for the length of action.run(). The finally block then restores
     * any earlier override or removes the entry, even if the action throws, so nested calls unwind
     * correctly. A null player or action does nothing.
     */
    public static void withChargeOverride(Player player, float consumedMana, float efficiencyMultiplier,
            int baseCastTimeTicks, Runnable action) {
        if (player == null || action == null) {
            return;
        }
        UUID playerId = player.m_20148_();
        ChargeOverride previous = CHARGE_OVERRIDES.put(
                playerId,
                new ChargeOverride(consumedMana, efficiencyMultiplier, baseCastTimeTicks));
        try {
            action.run();
        } finally {
            if (previous == null) {
                CHARGE_OVERRIDES.remove(playerId);
            } else {
                CHARGE_OVERRIDES.put(playerId, previous);
            }
        }
    }

    public static void onBarrierManaRestored(Player player, float restoredMana) {
        if (!isActive(player)) {
            return;
        }

        addProgress(player, restoredMana
                * BSSpellData.getFloat("cannon_magic", "restoredManaChargeRatio", 0.05f)
                * BSSpellUtils.getHalfScaledCannonChargePower(
                        BSSpellUtils.getConfiguredSchoolOf("cannon_magic"), player));
    }

    /**
     * currentTick is checked against the stored expiry separately from isActive's game-time check,
     * so an expiry at or before the passed tick also ends the state.
     */
    public static void applyNaturalCharge(Player player, long currentTick) {
        if (!isActive(player)) {
            return;
        }

        if (currentTick >= player.getPersistentData().m_128454_(EXPIRY_TICK)) {
            expire(player);
            return;
        }

        addProgress(player, BSSpellData.getFloat("cannon_magic", "naturalChargePerSecond", 1.0f));
        refreshIndicator(player);
    }

    /**
     * Sends the client either the current state or an inactive state, depending on whether the
     * stored state is still live.
     */
    public static void restore(Player player) {
        if (isActive(player)) {
            sync(player);
        } else {
            syncClear(player);
        }
    }

    /**
     * Copies only keys that exist on the original. Keys it lacks are left as they are on the
     * replacement, not removed.
     */
    public static void copyPersistentState(Player original, Player replacement) {
        CompoundTag source = original.getPersistentData();
        CompoundTag target = replacement.getPersistentData();

        copyBoolean(source, target, ACTIVE);
        copyFloat(source, target, PROGRESS);
        copyFloat(source, target, FILL_CAP);
        copyLong(source, target, EXPIRY_TICK);
        copyInt(source, target, SPELL_LEVEL);
    }

    /**
     * The ring multiplier scales the raw amount before tiering. Progress never exceeds the cap
     * stored by start(), which may already include the ring's cap multiplier.
     */
    private static void addProgress(Player player, float amount) {
        if (!isActive(player)) {
            return;
        }

        if (RisingInoliaRingHelper.isZeroingEquipped(player)
                && BSCommonConfig.RISING_RING_ZEROING_CANNON_ENABLED.get()) {
            amount *= BSCommonConfig.RISING_RING_ZEROING_CANNON_CHARGE_MULTIPLIER.get().floatValue();
        }

        CompoundTag data = player.getPersistentData();
        float progress = data.m_128457_(PROGRESS);
        float fillCap = data.m_128457_(FILL_CAP);
        data.m_128350_(PROGRESS,
                Math.min(fillCap, progress + applyTieredChargeEfficiency(progress, amount)));
        sync(player);
    }

    // Each full tier of progress converts further raw charge at a geometrically lower efficiency.
    private static float applyTieredChargeEfficiency(float currentProgress, float rawAmount) {
        // Negative raw input is treated as 0 and returns no charge. Negative stored progress is
        // treated as 0.
        float remaining = Math.max(0.0f, rawAmount);
        float simulatedProgress = Math.max(0.0f, currentProgress);
        float effective = 0.0f;

        // Example with defaults (tier size 50, efficiency 0.75), progress 40 and raw 20: 10 raw
        // reach the boundary at full rate, then the remaining 10 raw convert at 0.75 to give 7.5,
        // for 17.5 in total.
        while (remaining > 0.0f) {
            float tierSize = Math.max(0.0001f,
                    BSSpellData.getFloat("cannon_magic", "chargeTierSize", 50.0f));
            float tierEfficiency = Math.max(0.0f,
                    BSSpellData.getFloat("cannon_magic", "chargeTierEfficiency", 0.75f));
            int tier = Math.max(0, (int) Math.floor(simulatedProgress / tierSize));
            float nextBoundary = (tier + 1) * tierSize;
            float efficiency = (float) Math.pow(tierEfficiency, tier);
            // The 0.0001 floors keep each step positive, so the loop always ends. An efficiency of
            // 0 produces a huge raw step that uses up the remainder while adding nothing.
            float rawToBoundary = Math.max(0.0001f, (nextBoundary - simulatedProgress) / Math.max(0.0001f, efficiency));
            float rawStep = Math.min(remaining, rawToBoundary);
            float effectiveStep = rawStep * efficiency;

            effective += effectiveStep;
            simulatedProgress += effectiveStep;
            remaining -= rawStep;
        }

        return effective;
    }

    private static void sync(Player player) {
        // Checks only the flag, without the expiry test, so a sync can never expire or clear the
        // state itself.
        if (!isActiveWithoutMutation(player)) {
            return;
        }

        CompoundTag data = player.getPersistentData();
        refreshIndicator(player);
        if (player instanceof ServerPlayer serverPlayer) {
            BSNetwork.sendCannonMagicState(serverPlayer, true,
                    data.m_128457_(PROGRESS),
                    data.m_128457_(FILL_CAP));
        }
    }

    private static void refreshIndicator(Player player) {
        CompoundTag data = player.getPersistentData();
        // Remaining duration is floored at 1 tick, and the amplifier is level minus 1.
        int remaining = (int) Math.max(1L, data.m_128454_(EXPIRY_TICK) - player.m_9236_().m_46467_());
        int amplifier = Math.max(0, data.m_128451_(SPELL_LEVEL) - 1);
        MobEffectInstance current = player.m_21124_(BSMobEffectRegistry.CANNON_MAGIC.get());
        // The effect is re-applied only when it is missing, its amplifier differs, or its duration
        // has drifted by more than 25 ticks, so it is not reset on every update.
        if (current == null
                || current.m_19564_() != amplifier
                || Math.abs(current.m_19557_() - remaining) > 25) {
            // The last three flags make the effect non-ambient, without particles, with its icon
            // shown.
            player.m_7292_(new MobEffectInstance(
                    BSMobEffectRegistry.CANNON_MAGIC.get(),
                    remaining,
                    amplifier,
                    false,
                    false,
                    true));
        }
    }

    private static boolean isActiveWithoutMutation(Player player) {
        return player != null && player.getPersistentData().m_128471_(ACTIVE);
    }

    private static void syncClear(Player player) {
        if (player instanceof ServerPlayer serverPlayer) {
            BSNetwork.sendCannonMagicState(serverPlayer, false, 0.0f, 100.0f);
        }
    }

    /**
     * Clears first, then starts the spell's cooldown. Only server players get the cooldown.
     */
    private static void expire(Player player) {
        clear(player);
        if (player instanceof ServerPlayer serverPlayer) {
            MagicHelper.MAGIC_MANAGER.addCooldown(
                    serverPlayer,
                    BSSpellRegistry.CANNON_MAGIC.get(),
                    CastSource.NONE);
        }
    }

    private record ChargeOverride(float consumedMana, float efficiencyMultiplier, int baseCastTimeTicks) {
    }

    /**
     * These copy helpers write a key only when the source has it.
     */
    private static void copyBoolean(CompoundTag source, CompoundTag target, String key) {
        if (source.m_128441_(key)) {
            target.m_128379_(key, source.m_128471_(key));
        }
    }

    private static void copyFloat(CompoundTag source, CompoundTag target, String key) {
        if (source.m_128441_(key)) {
            target.m_128350_(key, source.m_128457_(key));
        }
    }

    private static void copyLong(CompoundTag source, CompoundTag target, String key) {
        if (source.m_128441_(key)) {
            target.m_128356_(key, source.m_128454_(key));
        }
    }

    private static void copyInt(CompoundTag source, CompoundTag target, String key) {
        if (source.m_128441_(key)) {
            target.m_128405_(key, source.m_128451_(key));
        }
    }
}
