package net.minecraft.network.protocol;
// Stand-in for Minecraft 1.20.1's Packet: a message to a listener; in process it is handled directly.

public interface Packet<T> {
    /** handle */
    void m_5797_(T listener);
}
