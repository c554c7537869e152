package net.minecraft.world.entity;
// Stand-in for Minecraft 1.20.1's MoverType.

public enum MoverType {
    SELF, PLAYER, PISTON, SHULKER_BOX, SHULKER
}
