package net.minecraft.world.level;
// Stand-in for Minecraft 1.20.1's ItemLike: something that stands for an item.

import net.minecraft.world.item.Item;

public interface ItemLike {
    /** asItem */
    Item m_5456_();
}
