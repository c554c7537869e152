package net.minecraft.client.player;
// Stand-in for Minecraft 1.20.1's AbstractClientPlayer: a player on the client side.

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    /**
     * Takes a plain name, where Minecraft takes a GameProfile.
     */
    protected AbstractClientPlayer(ClientLevel level, String name) {
        super(level, name);
    }
}
