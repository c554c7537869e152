package net.minecraftforge.network;
// Stand-in for Forge 1.20.1's PlayMessages: only SpawnEntity, the packet that makes the client copy of a modded entity.

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.Entity;

public class PlayMessages {
    public static class SpawnEntity implements Packet<ClientGamePacketListener> {
        /**
         * Holds the server's entity object itself, whereas Forge's message carries the entity's
         * id, type and position.
         */
        private final Entity entity;

        public SpawnEntity(Entity entity) {
            this.entity = entity;
        }

        @Override
        public void m_5797_(ClientGamePacketListener listener) {
            NetworkHooks.spawnOnClient(entity);
        }
    }
}
