package top.theillusivec4.curios.api;
// Stand-in for Curios 5's SlotResult (1.20.1): a worn curio with its slot.

import net.minecraft.world.item.ItemStack;

public record SlotResult(SlotContext slotContext, ItemStack stack) {
}
