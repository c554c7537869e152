package net.minecraft.world;
// Stand-in for Minecraft 1.20.1's Container: numbered item slots.

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public interface Container {
    int m_6643_();

    boolean m_7983_();

    ItemStack m_8020_(int slot);

    /** removeItem */
    ItemStack m_7407_(int slot, int count);

    /** removeItemNoUpdate */
    ItemStack m_8016_(int slot);

    void m_6836_(int slot, ItemStack stack);

    /** setChanged */
    void m_6596_();

    boolean m_6542_(Player player);

    /** clearContent */
    void m_6211_();

    default int m_6893_() {
        return 64;
    }
}
