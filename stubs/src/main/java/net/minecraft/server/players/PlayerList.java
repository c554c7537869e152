package net.minecraft.server.players;
// Stand-in for Minecraft 1.20.1's PlayerList: the players on the server; only the members this mod calls.

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** A player joins: listed, added to its level (EntityJoinLevelEvent), then PlayerLoggedInEvent. */
    public void join(ServerPlayer player) {
        players.add(player);
        player.m_284548_().m_7967_(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** A player leaves: PlayerLoggedOutEvent, then it leaves its level and the list. */
    public void leave(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.m_9236_().removeEntity(player);
        players.remove(player);
    }

    /** respawn: a new player with the same UUID at the respawn point (or the world spawn); its persisted data is
     * kept; posts PlayerEvent.Clone, then it joins the level, then PlayerRespawnEvent. */
    public ServerPlayer m_11236_(ServerPlayer old, boolean keepEverything) {
        players.remove(old);
        old.m_9236_().removeEntity(old);
        ServerLevel level = server.m_129880_(old.m_8963_());
        BlockPos pos = old.m_8961_();
        // The stored point is used without checking that a bed or anchor still stands there, which
        // the real list checks before falling back to the world spawn.
        if (level == null || pos == null) {
            level = server.m_129783_();
            pos = level.m_220360_();
        }
        ServerPlayer fresh = new ServerPlayer(server, level, old.m_6302_());
        fresh.m_20084_(old.m_20148_());
        if (old.getPersistentData().m_128441_(Player.PERSISTED_NBT_TAG)) {
            fresh.getPersistentData().m_128365_(Player.PERSISTED_NBT_TAG, old.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG).m_6426_());
        }
        // Besides persisted data, game mode and respawn point nothing carries over; the real list
        // also keeps inventory and experience when keepEverything is set.
        fresh.m_143403_(old.f_8941_.m_9290_());
        fresh.m_9158_(old.m_8963_(), old.m_8961_(), old.m_8962_(), old.m_8964_(), false);
        fresh.m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, old.m_8962_(), 0.0F);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(fresh, old, !keepEverything));
        players.add(fresh);
        level.m_7967_(fresh);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh, keepEverything));
        return fresh;
    }

    /** getPlayers */
    public List<ServerPlayer> m_11314_() {
        return players;
    }

    /** getPlayer(uuid) */
    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer player : players) {
            if (player.m_20148_().equals(id)) {
                return player;
            }
        }
        return null;
    }
}
