/*
 * Beneficial mob effect with a fixed display color and no modifiers or behaviour of its own.
 */
package com.zaldator.barrier_spell.common.effects;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class ResurrectionEffect extends MobEffect {
    public ResurrectionEffect() {
        super(MobEffectCategory.BENEFICIAL, 0x66FF66);
    }
}
