package com.mojang.blaze3d.systems;
// Stand-in for Minecraft 1.20.1's RenderSystem: only the members this mod calls; keeps the blend flag.

public final class RenderSystem {
    public static boolean blend;

    private RenderSystem() {
    }

    public static void enableBlend() {
        // Only sets the flag; GL state is untouched.
        blend = true;
    }

    public static void disableBlend() {
        blend = false;
    }
}
