package net.minecraftforge.network;
// Stand-in for Forge 1.20.1's NetworkEvent: only its Context, handed to packet handlers.

import net.minecraft.server.level.ServerPlayer;

import java.util.concurrent.CompletableFuture;

public class NetworkEvent {
    public static class Context {
        private final ServerPlayer sender;
        private boolean packetHandled;

        public Context(ServerPlayer sender) {
            this.sender = sender;
        }

        /** The player who sent a server-bound packet; null for client-bound ones. */
        public ServerPlayer getSender() {
            return sender;
        }

        /** The stand-in delivers packets on the main thread already, so the work runs now. */
        public CompletableFuture<Void> enqueueWork(Runnable runnable) {
            runnable.run();
            return CompletableFuture.completedFuture(null);
        }

        /**
         * The flag is stored but never read here, while Forge's Context reports it through
         * getPacketHandled.
         */
        public void setPacketHandled(boolean packetHandled) {
            this.packetHandled = packetHandled;
        }
    }
}
