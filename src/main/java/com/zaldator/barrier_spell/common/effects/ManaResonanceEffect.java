/*
 * Beneficial effect that raises four spell-related attributes together (spell power, barrier magic
 * resistance, cast time reduction and cooldown reduction), each by 2% of base per level through
 * ScalingAttributeEffect.
 */
package com.zaldator.barrier_spell.common.effects;

import com.zaldator.barrier_spell.registries.BSAttributeRegistry;

import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;

import java.util.UUID;

import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class ManaResonanceEffect extends ScalingAttributeEffect {
    /**
     * These four UUIDs give each modifier a fixed identity, so they must stay distinct and
     * unchanged.
     */
    private static final UUID SPELL_POWER_UUID = UUID.fromString("cb7a8ab3-2d81-473b-89d6-aa2f1770f4dd");
    private static final UUID MAGIC_RESIST_UUID = UUID.fromString("4fc5b0a4-07f0-4af1-9d93-b32d253fdbba");
    private static final UUID CAST_TIME_UUID = UUID.fromString("824599e6-3c7c-4d39-906b-a656215de103");
    private static final UUID COOLDOWN_UUID = UUID.fromString("2352e784-a0ac-4b8e-80ed-fb8bc768f139");

    public ManaResonanceEffect() {
        super(0x66FFFF);
        // Amplifier 2 scales 0.02 to 0.02 × 3 = 0.06, which under MULTIPLY_BASE adds 6% of the
        // attribute's base value.
        this.m_19472_(AttributeRegistry.SPELL_POWER.get(), SPELL_POWER_UUID.toString(), 0.02, AttributeModifier.Operation.MULTIPLY_BASE);
        this.m_19472_(BSAttributeRegistry.BARRIER_MAGIC_RESIST.get(), MAGIC_RESIST_UUID.toString(), 0.02, AttributeModifier.Operation.MULTIPLY_BASE);
        this.m_19472_(AttributeRegistry.CAST_TIME_REDUCTION.get(), CAST_TIME_UUID.toString(), 0.02, AttributeModifier.Operation.MULTIPLY_BASE);
        this.m_19472_(AttributeRegistry.COOLDOWN_REDUCTION.get(), COOLDOWN_UUID.toString(), 0.02, AttributeModifier.Operation.MULTIPLY_BASE);
    }
}
