/*
 * Declares a beneficial mob effect coloured 0xFFDE00 that adds no attribute modifiers and
 * overrides nothing.
 */
package com.zaldator.barrier_spell.common.effects;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class MagicCircuitEffect extends MobEffect {
    public MagicCircuitEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xFFDE00);
    }
}
