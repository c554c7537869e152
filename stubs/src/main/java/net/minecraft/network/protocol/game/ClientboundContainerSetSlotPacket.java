package net.minecraft.network.protocol.game;
// Stand-in for Minecraft 1.20.1's ClientboundContainerSetSlotPacket: sets one slot of a client menu (-2 = the inventory).

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.ItemStack;

public class ClientboundContainerSetSlotPacket implements Packet<ClientGamePacketListener> {
    private final int containerId;
    private final int stateId;
    private final int slot;
    private final ItemStack itemStack;

    public ClientboundContainerSetSlotPacket(int containerId, int stateId, int slot, ItemStack itemStack) {
        this.containerId = containerId;
        this.stateId = stateId;
        this.slot = slot;
        this.itemStack = itemStack.m_41777_();
    }

    /** getContainerId */
    public int m_131991_() {
        return containerId;
    }

    /** getSlot */
    public int m_131994_() {
        return slot;
    }

    /** getItem */
    public ItemStack m_131995_() {
        return itemStack;
    }

    @Override
    public void m_5797_(ClientGamePacketListener listener) {
        listener.m_5735_(this);
    }
}
