package net.minecraft.client.renderer;
// Stand-in for Minecraft 1.20.1's ItemInHandRenderer: only passed around by this mod's renderers.

public class ItemInHandRenderer {
}
