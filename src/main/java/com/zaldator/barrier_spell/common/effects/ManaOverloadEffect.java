/*
 * A beneficial mob effect with a fixed display color and no modifiers or behaviour of its own.
 */
package com.zaldator.barrier_spell.common.effects;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class ManaOverloadEffect extends MobEffect {
    public ManaOverloadEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xFF8800);
    }
}
