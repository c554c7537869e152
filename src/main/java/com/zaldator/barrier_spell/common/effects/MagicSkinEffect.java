/*
 * Declares a beneficial mob effect coloured 0xCCFFFF that adds no attribute modifiers and
 * overrides nothing.
 */
package com.zaldator.barrier_spell.common.effects;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class MagicSkinEffect extends MobEffect {
    public MagicSkinEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xCCFFFF);
    }
}
