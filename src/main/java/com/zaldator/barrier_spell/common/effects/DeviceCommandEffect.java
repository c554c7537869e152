/*
 * Beneficial mob effect whose colour comes from the caller, so one class can back several
 * differently coloured effects.
 */
package com.zaldator.barrier_spell.common.effects;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class DeviceCommandEffect extends MobEffect {
    public DeviceCommandEffect(int color) {
        super(MobEffectCategory.BENEFICIAL, color);
    }
}
