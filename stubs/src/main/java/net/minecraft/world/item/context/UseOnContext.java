package net.minecraft.world.item.context;
// Stand-in for Minecraft 1.20.1's UseOnContext: a right click with a hand's item on a block; only the members
// its callers (an item's useOn, the start's /use on a block) read.

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public class UseOnContext {
    private final Player player;
    private final InteractionHand hand;
    private final BlockHitResult hit;

    public UseOnContext(Player player, InteractionHand hand, BlockHitResult hit) {
        this.player = player;
        this.hand = hand;
        this.hit = hit;
    }

    /** getClickedPos */
    public BlockPos m_8083_() {
        return hit.m_82425_();
    }

    /** getClickedFace */
    public net.minecraft.core.Direction m_43719_() {
        return hit.m_82434_();
    }

    /** getPlayer */
    public Player m_43723_() {
        return player;
    }

    /** getItemInHand */
    public ItemStack m_43722_() {
        // This reads the hand on each call, while the game's context keeps the stack it saw when
        // it was built.
        return player.m_21120_(hand);
    }

    /** getLevel */
    public Level m_43725_() {
        return player.m_9236_();
    }
}
