package net.minecraft.client.resources.model;
// Stand-in for Minecraft 1.20.1's ModelManager: only passed around by this mod's renderers.

public class ModelManager {
}
