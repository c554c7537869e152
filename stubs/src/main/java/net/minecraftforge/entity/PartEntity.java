package net.minecraftforge.entity;
// Stand-in for Forge 1.20.1's PartEntity: one part of a multipart entity, in its parent's level.

import net.minecraft.world.entity.Entity;

public abstract class PartEntity<T extends Entity> extends Entity {
    private final T parent;

    public PartEntity(T parent) {
        super(parent.m_6095_(), parent.m_9236_());
        this.parent = parent;
    }

    public T getParent() {
        return parent;
    }
}
