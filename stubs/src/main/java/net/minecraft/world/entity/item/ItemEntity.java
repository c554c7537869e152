package net.minecraft.world.entity.item;
// Stand-in for Minecraft 1.20.1's ItemEntity: a dropped stack's entity lying in the level (no caller reads the stack back).

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.f_20461_, level);
        // The stack is not kept, while vanilla stores it and gives the entity a random motion.
        this.m_6034_(x, y, z);
    }
}
