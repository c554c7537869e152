package net.minecraft.world.item;
// Stand-in for Minecraft 1.20.1's BedItem: a two-block item; the foot goes on the clicked face, the head one cell
// further the way the player faces.

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;

public class BedItem extends BlockItem {
    public BedItem(Block block, Properties properties) {
        super(block, properties);
    }

    @Override
    protected List<BlockPos> cells(BlockPos pos, Player player) {
        // Both cells get one default state, with no head or foot part.
        return List.of(pos, pos.m_121945_(player.m_6350_()));
    }
}
