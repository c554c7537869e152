package top.theillusivec4.curios.api;
// Stand-in for Curios 5's CuriosApi (1.20.1): each living entity's curio inventory (created on first use), ticked on
// LivingTickEvent (curioTick), emptied on death by each curio's drop rule, carried over to a respawned player's new
// instance (PlayerEvent.Clone); equip/unequip serve `/curios`.

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;

import top.theillusivec4.curios.api.type.capability.ICurio;
import top.theillusivec4.curios.api.type.capability.ICurioItem;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.common.CuriosInventory;

public final class CuriosApi {
    private static final Map<LivingEntity, CuriosInventory> INVENTORIES = new WeakHashMap<>();

    static {
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, LivingEvent.LivingTickEvent.class, event -> {
            CuriosInventory inventory = INVENTORIES.get(event.getEntity());
            if (inventory != null) {
                inventory.tick();
            }
        });
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, LivingDeathEvent.class, CuriosApi::onDeath);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, PlayerEvent.Clone.class, event -> {
            CuriosInventory old = INVENTORIES.get(event.getOriginal());
            if (old != null) {
                CuriosInventory now = INVENTORIES.computeIfAbsent(event.getEntity(), CuriosInventory::new);
                for (SlotResult kept : old.findCurios(stack -> true)) {
                    SlotContext slot = kept.slotContext();
                    now.set(new SlotContext(slot.identifier(), event.getEntity(), slot.index(), false, true), kept.stack());
                }
            }
        });
    }

    private CuriosApi() {
    }

    public static LazyOptional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        if (entity == null) {
            return LazyOptional.empty();
        }
        CuriosInventory inventory = INVENTORIES.computeIfAbsent(entity, CuriosInventory::new);
        return LazyOptional.of(() -> inventory);
    }

    /** Equips the stack in the first free slot of its type; an error text, or null when equipped. */
    public static String equip(LivingEntity entity, ItemStack stack) {
        return INVENTORIES.computeIfAbsent(entity, CuriosInventory::new).equip(stack);
    }

    /** Unequips the first worn stack of the item; the stack taken off, or empty. */
    public static ItemStack unequip(LivingEntity entity, Item item) {
        return INVENTORIES.computeIfAbsent(entity, CuriosInventory::new).unequip(item);
    }

    private static void onDeath(LivingDeathEvent event) {
        CuriosInventory inventory = INVENTORIES.get(event.getEntity());
        if (inventory == null) {
            return;
        }
        for (SlotResult result : inventory.findCurios(stack -> true)) {
            // The looting level is always 0 and recently-hit is always true here, where Curios
            // passes the death's actual values.
            ICurio.DropRule rule = result.stack().m_41720_() instanceof ICurioItem curio
                    ? curio.getDropRule(result.slotContext(), event.getSource(), 0, true, result.stack())
                    : ICurio.DropRule.DEFAULT;
            if (rule == ICurio.DropRule.ALWAYS_KEEP) {
                continue;
            }
            inventory.set(result.slotContext(), ItemStack.f_41583_);
            // DEFAULT drops just like ALWAYS_DROP, whatever the keepInventory rule or a vanishing
            // curse; Curios keeps or destroys in those cases and adds its drops to the death's
            // drop list instead of spawning them.
            if (rule != ICurio.DropRule.DESTROY) {
                LivingEntity entity = event.getEntity();
                entity.m_9236_().m_7967_(new ItemEntity(entity.m_9236_(), entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), result.stack()));
            }
        }
    }
}
