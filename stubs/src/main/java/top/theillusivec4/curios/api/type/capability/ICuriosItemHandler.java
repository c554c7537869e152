package top.theillusivec4.curios.api.type.capability;
// Stand-in for Curios 5's ICuriosItemHandler (1.20.1): an entity's curio slots; only the members this mod calls.

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.SlotResult;

public interface ICuriosItemHandler {
    /** The first worn curio (slot order, then index) the filter accepts. */
    Optional<SlotResult> findFirstCurio(Predicate<ItemStack> filter);

    /** Every worn curio the filter accepts. */
    List<SlotResult> findCurios(Predicate<ItemStack> filter);

    /** Slot id to its stacks (empty stacks for free slots). */
    Map<String, ItemStack[]> getSlots();
}
