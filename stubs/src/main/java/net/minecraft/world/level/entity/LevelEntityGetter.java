package net.minecraft.world.level.entity;
// Stand-in for Minecraft 1.20.1's LevelEntityGetter: the entities of a level.

public interface LevelEntityGetter<T> {
    /** getAll */
    Iterable<T> m_142273_();
}
