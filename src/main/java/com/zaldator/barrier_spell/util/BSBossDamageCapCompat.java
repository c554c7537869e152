/*
 * Applies damage to entities that expose a damage-cap manager, which is found by reflection on
 * public method names. It lowers the manager's combat progress directly and copies the new value
 * into the entity through setVanillaHealth. Method handles are resolved once per entity class and
 * cached in RESOLVED, so a class marked FAILED is never looked up again. A false return means
 * nothing was applied: the mode is off, the input is invalid, the m_9236_().f_46443_ flag is set,
 * or a reflective step failed.
 */
package com.zaldator.barrier_spell.util;

import com.zaldator.barrier_spell.config.BSCommonConfig;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public final class BSBossDamageCapCompat {

    private BSBossDamageCapCompat() {}

    /**
     * Resolved reflection handles for a single entity class. Cached in
     * {@link #RESOLVED} keyed by entity class; classes lacking any accessor
     * map to {@link #FAILED}.
     */
    private static final class Resolved {
        final Method getDamageCapManager;
        final Method getCombatProgress;
        final Method setCombatProgress;
        final Method setHitCooldown;
        final Method setVanillaHealth;

        Resolved(Method getDamageCapManager, Method getCombatProgress, Method setCombatProgress,
                 Method setHitCooldown, Method setVanillaHealth) {
            this.getDamageCapManager = getDamageCapManager;
            this.getCombatProgress = getCombatProgress;
            this.setCombatProgress = setCombatProgress;
            this.setHitCooldown = setHitCooldown;
            this.setVanillaHealth = setVanillaHealth;
        }

        /**
         * Every handle must be present before any of them is invoked.
         */
        boolean complete() {
            return getDamageCapManager != null && getCombatProgress != null
                    && setCombatProgress != null && setHitCooldown != null
                    && setVanillaHealth != null;
        }
    }

    /**
     * Keyed by runtime class, so each subclass is resolved and cached separately; computeIfAbsent
     * runs resolveFor at most once per key.
     */
    private static final Map<Class<?>, Resolved> RESOLVED = new ConcurrentHashMap<>();
    private static final Resolved FAILED = new Resolved(null, null, null, null, null);

    /**
     * Passes forceApply as false, so the config flag decides.
     */
    public static boolean tryApplyDamage(LivingEntity target, DamageSource source, float amount) {
        return tryApplyDamage(target, source, amount, false);
    }

    public static boolean tryApplyDamage(LivingEntity target, DamageSource source, float amount, boolean forceApply) {
        // forceApply skips the config flag but none of the other checks.
        if (!forceApply && !BSCommonConfig.ESOTERIC_BOSS_DAMAGECAP_MODE.get()) return false;
        if (target == null || amount <= 0.0F) return false;
        if (target.m_9236_().f_46443_) return false;

        try {
            Resolved resolved = RESOLVED.computeIfAbsent(target.getClass(), BSBossDamageCapCompat::resolveFor);
            if (resolved == FAILED || !resolved.complete()) return false;

            Object manager = resolved.getDamageCapManager.invoke(target);
            if (manager == null) return false;

            // Accepts any Number and floors the result at zero; for example, a progress of 30 with
            // 45 damage gives max(0, -15) = 0.
            float currentCombatProgress = ((Number) resolved.getCombatProgress.invoke(manager)).floatValue();
            float modifiedCombatProgress = Math.max(0.0F, currentCombatProgress - amount);

            resolved.setCombatProgress.invoke(manager, modifiedCombatProgress);
            // The hit cooldown is reset to 0 on every call.
            resolved.setHitCooldown.invoke(manager, 0);
            resolved.setVanillaHealth.invoke(target, modifiedCombatProgress);

            // finishZeroHealth runs only when progress reached 0 and m_213877_ is false.
            if (modifiedCombatProgress <= 0.0F && !target.m_213877_()) {
                UnsafeHealthDamage.finishZeroHealth(target, source);
            }

            return true;
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return false;
        }
    }

    /**
     * The three manager methods are looked up on the declared return type of getDamageCapManager,
     * not on the runtime manager object. If any of the five lookups fails, FAILED is returned and
     * cached.
     */
    private static Resolved resolveFor(Class<?> entityClass) {
        try {
            Method getDamageCapManager = entityClass.getMethod("getDamageCapManager");
            Class<?> capManagerClass = getDamageCapManager.getReturnType();
            Method getCombatProgress = capManagerClass.getMethod("getCombatProgress");
            Method setCombatProgress = capManagerClass.getMethod("setCombatProgress", float.class);
            Method setHitCooldown = capManagerClass.getMethod("setHitCooldown", int.class);
            Method setVanillaHealth = entityClass.getMethod("setVanillaHealth", float.class);
            return new Resolved(getDamageCapManager, getCombatProgress, setCombatProgress,
                    setHitCooldown, setVanillaHealth);
        } catch (NoSuchMethodException | SecurityException ignored) {
            return FAILED;
        }
    }
}
