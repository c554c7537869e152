/*
 * Keeps the last received cannon progress in static fields: set marks it active and clamps both
 * values, clear restores the starting values, and the getters read them.
 */
package com.zaldator.barrier_spell.client;

/**
 * 玩家兰之炮进度的客户端缓存；上限最低为 100。
 */
public final class CannonMagicClientState {
    private static boolean active = false;
    private static float progress = 0f;
    private static float cap = 100f;

    private CannonMagicClientState() {
    }

    public static boolean isActive() {
        return active;
    }

    public static float getProgress() {
        return progress;
    }

    public static float getCap() {
        return cap;
    }

    /**
     * For example, set(-5, 60) stores progress 0 and cap 100. Progress is not limited by cap, so
     * it can end up above it.
     */
    public static void set(float progress, float cap) {
        active = true;
        CannonMagicClientState.progress = Math.max(0f, progress);
        CannonMagicClientState.cap = Math.max(100f, cap);
    }

    public static void clear() {
        active = false;
        progress = 0f;
        cap = 100f;
    }
}
