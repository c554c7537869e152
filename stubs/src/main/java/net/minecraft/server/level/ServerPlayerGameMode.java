package net.minecraft.server.level;
// Stand-in for Minecraft 1.20.1's ServerPlayerGameMode: a player's game mode and its block breaking (Forge's
// BlockEvent.BreakEvent first); only the members this mod and the start call.

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;

public class ServerPlayerGameMode {
    private final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    /** getGameModeForPlayer */
    public GameType m_9290_() {
        return gameModeForPlayer;
    }

    /** changeGameModeForPlayer: false when it is the mode already. */
    public boolean m_143473_(GameType mode) {
        if (mode == gameModeForPlayer) {
            return false;
        }
        gameModeForPlayer = mode;
        return true;
    }

    /** destroyBlock: the player breaks the block (plain: at once, no drops); a cancelled BreakEvent keeps it. */
    public boolean m_9280_(BlockPos pos) {
        Level level = player.m_9236_();
        BlockState state = level.m_8055_(pos);
        // No game-mode check: spectators break blocks too, where the real method refuses them,
        // restricts adventure players and drops items.
        if (state.m_60795_() || MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player))) {
            return false;
        }
        return level.m_46597_(pos, Blocks.f_50016_.m_49966_());
    }
}
