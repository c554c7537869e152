package net.minecraft.client.renderer.texture;
// Stand-in for Minecraft 1.20.1's OverlayTexture: only the members this mod calls.

public class OverlayTexture {
    /** NO_OVERLAY */
    public static final int f_118083_ = 10 << 16;
}
