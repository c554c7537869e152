package net.minecraft.world;
// Stand-in for Minecraft 1.20.1's DifficultyInstance.

public class DifficultyInstance {
}
