package net.minecraft.server.network;
// Stand-in for Minecraft 1.20.1's ServerGamePacketListenerImpl: a player's connection; in process, client-bound
// packets are handled at once by the client listener the host sets (dropped when there is none).

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    /** The local client's listener (set by the host's client side). */
    public static ClientGamePacketListener clientListener;
    public final ServerPlayer f_9743_;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.f_9743_ = player;
    }

    /** teleport(x, y, z, yRot, xRot): moves the player within its level. */
    public void m_9774_(double x, double y, double z, float yRot, float xRot) {
        // Moves the player at once; the real listener sends a position packet and awaits the
        // client's confirmation.
        f_9743_.m_7678_(x, y, z, yRot, xRot);
    }

    /** send */
    @SuppressWarnings("unchecked")
    public void m_9829_(Packet<?> packet) {
        if (clientListener != null) {
            ((Packet<ClientGamePacketListener>) packet).m_5797_(clientListener);
        }
    }
}
