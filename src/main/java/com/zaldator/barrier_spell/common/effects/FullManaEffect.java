/*
 * Beneficial effect coloured 0x99FF99 that adds BARRIER_SPELL_PENETRATION as an ADDITION modifier.
 * It scales that modifier itself by overriding m_7048_ rather than extending
 * ScalingAttributeEffect.
 */
package com.zaldator.barrier_spell.common.effects;

import com.zaldator.barrier_spell.registries.BSAttributeRegistry;

import java.util.UUID;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class FullManaEffect extends MobEffect {
    private static final UUID PENETRATION_UUID = UUID.fromString("a1c4f7e2-3b9d-4f6a-8c5e-1d2b3c4d5e6f");
    /**
     * Because the operation is ADDITION, this step adds directly to the attribute value,
     * independent of its base.
     */
    private static final double PENETRATION_PER_LEVEL = 0.05D; // +0.05 Barrier Spell Penetration per level

    public FullManaEffect() {
        super(MobEffectCategory.BENEFICIAL, 0x99FF99);

        // Grant Barrier Spell Penetration
        this.m_19472_(
                BSAttributeRegistry.BARRIER_SPELL_PENETRATION.get(),
                PENETRATION_UUID.toString(),
                PENETRATION_PER_LEVEL,
                AttributeModifier.Operation.ADDITION
        );
    }

    /**
     * Returns the modifier's m_22218_ value times amplifier + 1, so amplifier 0 leaves it as is
     * and amplifier 2 triples it.
     */
    @Override
    public double m_7048_(int amplifier, AttributeModifier modifier) {
        // Scale by (amplifier + 1) so each level grants more Penetration
        return modifier.m_22218_() * (amplifier + 1);
    }
}
