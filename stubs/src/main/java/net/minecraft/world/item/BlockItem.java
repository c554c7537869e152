package net.minecraft.world.item;
// Stand-in for Minecraft 1.20.1's BlockItem: an item that places its block in the cell on the clicked face when that
// cell is air; the stack shrinks unless the player builds instantly. Only the members the start's /use reaches.

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
    }

    /** useOn: places the block (each cell it fills must be air). */
    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        List<BlockPos> cells = cells(context.m_8083_().m_121945_(context.m_43719_()), context.m_43723_());
        // Unlike the game, only air cells count, with no replaceable blocks and no check for
        // entities in the way, and the block's default state is placed rather than one worked out
        // from the click.
        if (!cells.stream().allMatch(cell -> level.m_8055_(cell).m_60795_())) {
            return InteractionResult.FAIL;
        }
        for (BlockPos cell : cells) {
            level.m_7731_(cell, block.m_49966_(), 11);
        }
        if (!context.m_43723_().m_150110_().f_35937_) {
            context.m_43722_().m_41774_(1);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    /** The cells the block fills, starting at the one on the clicked face. */
    protected List<BlockPos> cells(BlockPos pos, Player player) {
        return List.of(pos);
    }
}
