/*
 * Holds a static client-side flag and progress value: set activates and clamps progress to 0–100
 * (130 becomes 100), and clear deactivates and zeroes it.
 */
package com.zaldator.barrier_spell.client;

public final class NamesisMagicClientState {
    private static boolean active;
    private static float progress;

    private NamesisMagicClientState() {
    }

    public static boolean isActive() {
        return active;
    }

    public static float getProgress() {
        return progress;
    }

    public static void set(float newProgress) {
        active = true;
        progress = Math.max(0, Math.min(100, newProgress));
    }

    public static void clear() {
        active = false;
        progress = 0;
    }
}
