/*
 * Keeps a per-thread reference count of entities inside an open restore scope, keyed by identity
 * so equal but distinct entities stay separate. shouldRestore tests membership, and enter and
 * leave must be paired on the same thread.
 */
package com.zaldator.barrier_spell.coremod;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

/**
 * Tracks, per thread, the entities currently inside a target method restore scope.
 */
public final class EsotericMethodHooks {
    private static final ThreadLocal<Map<LivingEntity, Integer>> ACTIVE_TARGETS =
            ThreadLocal.withInitial(IdentityHashMap::new);

    private EsotericMethodHooks() {
    }

    public static boolean shouldRestore(Object entity) {
        return entity instanceof LivingEntity && ACTIVE_TARGETS.get().containsKey(entity);
    }

    static void enter(LivingEntity entity) {
        ACTIVE_TARGETS.get().merge(entity, 1, Integer::sum);
    }

    static void leave(LivingEntity entity) {
        Map<LivingEntity, Integer> active = ACTIVE_TARGETS.get();
        // Returning null drops the entry once its count reaches 1, and an empty map clears the
        // ThreadLocal so idle threads keep nothing. A leave without an enter changes nothing.
        active.computeIfPresent(entity, (ignored, count) -> count > 1 ? count - 1 : null);
        if (active.isEmpty()) {
            ACTIVE_TARGETS.remove();
        }
    }
}
