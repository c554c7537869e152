package com.github.tartaricacid.touhoulittlemaid.geckolib3.geo;
// Stand-in for Touhou Little Maid's IGeoEntityRenderer: a GeckoLib entity renderer with locator bones.

import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.animated.ILocationModel;

import net.minecraft.world.entity.LivingEntity;

public interface IGeoEntityRenderer<T extends LivingEntity> {
    ILocationModel getLocationModel(T entity);
}
