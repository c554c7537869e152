package net.minecraft.core;
// Stand-in for Minecraft 1.20.1's SectionPos: only the members this mod calls (16-block sections).

public class SectionPos {

    /** sectionToBlockCoord */
    public static int m_123223_(int section) {
        return section << 4;
    }
}
