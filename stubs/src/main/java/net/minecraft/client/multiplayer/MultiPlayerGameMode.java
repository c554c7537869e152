package net.minecraft.client.multiplayer;
// Stand-in for Minecraft 1.20.1's MultiPlayerGameMode: only the members this mod calls; a menu button click reaches
// the server player's open menu in process.

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** handleInventoryButtonClick */
    public void m_105208_(int containerId, int buttonId) {
        Player player = minecraft.serverPlayer;
        if (player != null && player.f_36096_ != null && player.f_36096_.f_38840_ == containerId) {
            Minecraft.onSide(false, () -> player.f_36096_.m_6366_(player, buttonId));
        }
    }
}
