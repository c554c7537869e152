package net.minecraft.world.entity;
// Stand-in for Minecraft 1.20.1's HumanoidArm.

public enum HumanoidArm {
    LEFT, RIGHT
}
