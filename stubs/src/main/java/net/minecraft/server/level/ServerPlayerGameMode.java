package net.minecraft.server.level;
// Stand-in for Minecraft 1.20.1's ServerPlayerGameMode: a player's game mode; only the members this mod calls.

import net.minecraft.world.level.GameType;

public class ServerPlayerGameMode {
    private GameType gameModeForPlayer = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) {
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
}
