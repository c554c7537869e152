/*
 * Beneficial mob effect with a fixed display color and a public level cap of 20 that this class
 * never reads.
 */
package com.zaldator.barrier_spell.common.effects;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class NamesisEffect extends MobEffect {
    public static final int MAX_LEVEL = 20;

    public NamesisEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xFFFF00);
    }
}
