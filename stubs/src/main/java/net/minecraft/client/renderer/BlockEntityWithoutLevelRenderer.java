package net.minecraft.client.renderer;
// Stand-in for Minecraft 1.20.1's BlockEntityWithoutLevelRenderer: the base of custom item renderers.

public class BlockEntityWithoutLevelRenderer {
}
