/*
 * Game mode changes and respawn points are stored without the packets, messages or Forge events
 * the real player sends or posts.
 */
package net.minecraft.server.level;
// Stand-in for Minecraft 1.20.1's ServerPlayer: only the members this mod calls, plain behaviour.
// Its tick posts Forge's PlayerTickEvent (START, END) around the player tick; teleporting to another level keeps
// the same player, moves it to that level and posts PlayerChangedDimensionEvent.

import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    public final ServerPlayerGameMode f_8941_ = new ServerPlayerGameMode(this);
    public ServerGamePacketListenerImpl f_8906_ = new ServerGamePacketListenerImpl(this);
    private BlockPos respawnPosition;
    private float respawnAngle;
    private ResourceKey<Level> respawnDimension = Level.f_46428_;
    private boolean respawnForced;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.f_8924_ = server;
    }

    /** serverLevel */
    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    @Override
    public void m_8119_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        super.m_8119_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }

    @Override
    public boolean m_7500_() {
        return f_8941_.m_9290_() == GameType.CREATIVE;
    }

    @Override
    public boolean m_5833_() {
        return f_8941_.m_9290_() == GameType.SPECTATOR;
    }

    /** setGameMode: creative and spectator may fly, creative builds instantly. */
    public boolean m_143403_(GameType mode) {
        // No PlayerChangeGameModeEvent is posted, so handlers can neither see nor cancel the
        // change as they can with Forge.
        if (!f_8941_.m_143473_(mode)) {
            return false;
        }
        m_150110_().f_35936_ = mode == GameType.CREATIVE || mode == GameType.SPECTATOR;
        m_150110_().f_35937_ = mode == GameType.CREATIVE;
        m_150110_().f_35934_ = mode == GameType.CREATIVE || mode == GameType.SPECTATOR;
        if (!m_150110_().f_35936_) {
            m_150110_().f_35935_ = false;
        }
        m_6885_();
        return true;
    }

    /** getRespawnPosition */
    public BlockPos m_8961_() {
        return respawnPosition;
    }

    /** getRespawnAngle */
    public float m_8962_() {
        return respawnAngle;
    }

    /** getRespawnDimension */
    public ResourceKey<Level> m_8963_() {
        return respawnDimension;
    }

    /** isRespawnForced */
    public boolean m_8964_() {
        return respawnForced;
    }

    /** setRespawnPosition */
    public void m_9158_(ResourceKey<Level> dimension, BlockPos pos, float angle, boolean forced, boolean sendMessage) {
        // The sendMessage flag is ignored and no PlayerSetSpawnEvent is posted, whereas the real
        // method can tell the player and lets Forge handlers cancel.
        this.respawnDimension = dimension;
        this.respawnPosition = pos;
        this.respawnAngle = angle;
        this.respawnForced = forced;
    }

    /** teleportTo(level, ...): the same player moves; across levels it joins the other level. */
    @Override
    public boolean m_264318_(ServerLevel target, double x, double y, double z, Set<RelativeMovement> relative, float yRot, float xRot) {
        Level from = m_9236_();
        if (target != from) {
            from.removeEntity(this);
            setLevel(target);
            m_7678_(x, y, z, yRot, xRot);
            target.m_7967_(this);
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from.m_46472_(), target.m_46472_()));
        } else {
            m_7678_(x, y, z, yRot, xRot);
        }
        return true;
    }
}
