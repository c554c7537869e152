package net.minecraft.world.level.levelgen.structure.templatesystem;
// Stand-in for Minecraft 1.20.1's StructureTemplate: a block template (none are shipped here); only the members this mod calls.

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;

public class StructureTemplate {
    /** placeInWorld: an empty template places nothing. */
    public boolean m_230328_(ServerLevelAccessor level, BlockPos pos, BlockPos pivot, StructurePlaceSettings settings,
            RandomSource random, int flags) {
        return false;
    }
}
