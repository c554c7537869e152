package net.minecraftforge.event.entity.player;
// Stand-in for Forge 1.20.1's PlayerEvent and the player events the mod listens to.

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.LivingEvent;

public class PlayerEvent extends LivingEvent {
    private final Player player;

    public PlayerEvent(Player player) {
        super(player);
        this.player = player;
    }

    @Override
    public Player getEntity() {
        return player;
    }

    /** Posted when a player is replaced by a new instance (respawn, or return from the End): copy data here. */
    public static class Clone extends PlayerEvent {
        private final Player original;

        /**
         * wasDeath is dropped, unlike in Forge, whose isWasDeath returns it.
         */
        public Clone(Player newPlayer, Player oldPlayer, boolean wasDeath) {
            super(newPlayer);
            this.original = oldPlayer;
        }

        public Player getOriginal() {
            return original;
        }
    }

    /** Posted when a player starts tracking (seeing) an entity. */
    public static class StartTracking extends PlayerEvent {
        private final Entity target;

        public StartTracking(Player player, Entity target) {
            super(player);
            this.target = target;
        }

        public Entity getTarget() {
            return target;
        }
    }

    public static class PlayerLoggedInEvent extends PlayerEvent {
        public PlayerLoggedInEvent(Player player) {
            super(player);
        }
    }

    public static class PlayerLoggedOutEvent extends PlayerEvent {
        public PlayerLoggedOutEvent(Player player) {
            super(player);
        }
    }

    public static class PlayerRespawnEvent extends PlayerEvent {
        /**
         * endConquered is dropped, unlike in Forge, whose isEndConquered returns it.
         */
        public PlayerRespawnEvent(Player player, boolean endConquered) {
            super(player);
        }
    }

    public static class PlayerChangedDimensionEvent extends PlayerEvent {
        /**
         * Both dimensions are dropped, unlike in Forge, whose getFrom and getTo return them.
         */
        public PlayerChangedDimensionEvent(Player player, ResourceKey<Level> fromDim, ResourceKey<Level> toDim) {
            super(player);
        }
    }
}
