package net.minecraft.world.level.saveddata;
// Stand-in for Minecraft 1.20.1's SavedData: per-level data saved as a compound tag; only the members this mod calls.

import net.minecraft.nbt.CompoundTag;

public abstract class SavedData {
    /** save */
    public abstract CompoundTag m_7176_(CompoundTag tag);

    /** setDirty: the data stays in memory, so there is nothing to mark for writing. */
    public void m_77762_() {
    }
}
