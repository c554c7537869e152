package net.minecraft.core;
// Stand-in for Minecraft 1.20.1's QuartPos: 4-block biome cells; only the members this mod calls.

public class QuartPos {
    /** fromBlock */
    public static int m_175400_(int block) {
        return block >> 2;
    }

    /** toBlock */
    public static int m_175402_(int quart) {
        return quart << 2;
    }

    /** fromSection */
    public static int m_175404_(int section) {
        return section << 2;
    }
}
