package net.minecraft.world.level;
// Stand-in for Minecraft 1.20.1's GameType: the game modes.

public enum GameType {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR
}
