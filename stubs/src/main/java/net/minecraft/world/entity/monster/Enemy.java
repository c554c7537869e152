package net.minecraft.world.entity.monster;
// Stand-in for Minecraft 1.20.1's Enemy: marks hostile mobs.

public interface Enemy {
}
