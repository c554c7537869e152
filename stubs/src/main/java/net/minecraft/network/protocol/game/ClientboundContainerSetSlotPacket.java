package net.minecraft.network.protocol.game;
// Stand-in for Minecraft 1.20.1's ClientboundContainerSetSlotPacket: sent to set one slot of a client menu (-2 = the
// inventory); the stand-in client does nothing with it, so it keeps none of its values.

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.ItemStack;

public class ClientboundContainerSetSlotPacket implements Packet<ClientGamePacketListener> {
    public ClientboundContainerSetSlotPacket(int containerId, int stateId, int slot, ItemStack itemStack) {
    }

    @Override
    public void m_5797_(ClientGamePacketListener listener) {
        listener.m_5735_(this);
    }
}
