package net.minecraft.world.level.lighting;
// Stand-in for Minecraft 1.20.1's LevelLightEngine: no lighting here; it only takes the checks this mod asks for.

import net.minecraft.core.BlockPos;

public class LevelLightEngine {
    /** checkBlock */
    public void m_7174_(BlockPos pos) {
    }
}
