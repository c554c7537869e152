package net.minecraft.world.effect;
// Stand-in for Minecraft 1.20.1's MobEffectCategory.

public enum MobEffectCategory {
    BENEFICIAL, HARMFUL, NEUTRAL
}
