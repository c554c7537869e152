/*
 * Declares a beneficial mob effect coloured 0xCC99FF that adds no attribute modifiers and
 * overrides nothing.
 */
package com.zaldator.barrier_spell.common.effects;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class MagicBladeEnhancementEffect extends MobEffect {
    public MagicBladeEnhancementEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xCC99FF);
    }
}
