package net.minecraft.network.protocol.game;
// Stand-in for Minecraft 1.20.1's ClientGamePacketListener: the client side of the game connection.

public interface ClientGamePacketListener {
    /** handleContainerSetSlot */
    default void m_5735_(ClientboundContainerSetSlotPacket packet) {
    }
}
