package net.minecraft.client.renderer.culling;
// Stand-in for Minecraft 1.20.1's Frustum: passed to EntityRenderer.shouldRender; the stand-in camera sees everything.

public class Frustum {
}
