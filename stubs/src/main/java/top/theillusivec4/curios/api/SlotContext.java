package top.theillusivec4.curios.api;
// Stand-in for Curios 5's SlotContext (1.20.1): which slot of which entity a curio sits in.

import net.minecraft.world.entity.LivingEntity;

public record SlotContext(String identifier, LivingEntity entity, int index, boolean cosmetic, boolean visible) {
}
