package tschipp.carryon.events;
// Stand-in for Carry On's EntityPickupEvent: posted on the game bus when a player tries to pick up an entity; cancel to refuse.

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

@Cancelable
public class EntityPickupEvent extends Event {
    public final Player player;
    public final Entity target;

    public EntityPickupEvent(Player player, Entity target) {
        this.player = player;
        this.target = target;
    }

    /** The host's part (Carry On's pickup key on an entity): posts the event; true when the pickup is allowed. */
    public static boolean tryPickup(Player player, Entity target) {
        return !MinecraftForge.EVENT_BUS.post(new EntityPickupEvent(player, target));
    }
}
