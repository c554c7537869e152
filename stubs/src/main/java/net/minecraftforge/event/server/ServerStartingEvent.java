package net.minecraftforge.event.server;
// Stand-in for Forge 1.20.1's ServerStartingEvent: posted on the game bus when the server starts, after its levels exist.

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.eventbus.api.Event;

public class ServerStartingEvent extends Event {
    private final MinecraftServer server;

    public ServerStartingEvent(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }
}
