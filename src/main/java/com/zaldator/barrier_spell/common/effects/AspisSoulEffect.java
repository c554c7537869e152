/*
 * Declares a beneficial mob effect coloured 0xFFFF99 that adds no attribute modifiers and
 * overrides nothing.
 */
package com.zaldator.barrier_spell.common.effects;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class AspisSoulEffect extends MobEffect {
    public AspisSoulEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xFFFF99);
    }
}
