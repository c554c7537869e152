package top.theillusivec4.curios.api.event;
// Stand-in for Curios 5's CurioChangeEvent (1.20.1): posted on MinecraftForge.EVENT_BUS when a curio slot's stack changes.

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingEvent;

public class CurioChangeEvent extends LivingEvent {
    private final int index;
    private final ItemStack from;
    private final ItemStack to;

    /**
     * The identifier is dropped and cannot be read back, unlike Curios, whose event offers
     * getIdentifier.
     */
    public CurioChangeEvent(LivingEntity entity, String identifier, int index, ItemStack from, ItemStack to) {
        super(entity);
        this.index = index;
        this.from = from;
        this.to = to;
    }

    public int getSlotIndex() {
        return index;
    }

    public ItemStack getFrom() {
        return from;
    }

    public ItemStack getTo() {
        return to;
    }
}
