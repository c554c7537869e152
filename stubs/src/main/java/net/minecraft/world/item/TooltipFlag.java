package net.minecraft.world.item;
// Stand-in for Minecraft 1.20.1's TooltipFlag.

public interface TooltipFlag {
    TooltipFlag f_256752_ = new TooltipFlag() {
    };
}
