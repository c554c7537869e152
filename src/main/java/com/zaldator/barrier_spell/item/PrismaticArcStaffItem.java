/*
 * Defines an animated staff that holds a single spell and adds percentage-of-base bonuses to
 * barrier spell power, cast time reduction and cooldown reduction. These bonuses sit alongside the
 * 9.0 and -3.0 values handed to AnimatedStaffItem. initializeSpellContainer writes a one-slot
 * container to a stack only when the stack lacks one, so spells already stored survive.
 * createRenderer supplies a PrismaticArcStaffRenderer to the superclass.
 */
package com.zaldator.barrier_spell.item;

import com.zaldator.barrier_spell.client.item.PrismaticArcStaffRenderer;
import com.zaldator.barrier_spell.registries.BSAttributeRegistry;

import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.spells.IPresetSpellContainer;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.util.ItemPropertiesHelper;

import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;

public class PrismaticArcStaffItem extends AnimatedStaffItem implements IPresetSpellContainer {
    public PrismaticArcStaffItem() {
        // Map.of throws on duplicate keys, so each attribute can be listed only once here.
        super(ItemPropertiesHelper.equipment().m_41487_(1).m_41497_(Rarity.EPIC), 9.0,
                -3.0, Map.of(
                        BSAttributeRegistry.BARRIER_SPELL_POWER.get(), modifier("eedc882c-01bb-45c4-b4c7-1a8b86c3df51", 0.2),
                        AttributeRegistry.CAST_TIME_REDUCTION.get(), modifier("8d0bdce7-6657-4585-80ba-086a02cda943", 0.15),
                        AttributeRegistry.COOLDOWN_REDUCTION.get(), modifier("ea940844-2f1d-40e8-a71d-61a9b29a9c0a", 0.15)));
    }

    private static AttributeModifier modifier(String uuid, double amount) {
        // Every bonus uses MULTIPLY_BASE, so 0.15 adds 15% of the attribute's base value.
        return new AttributeModifier(UUID.fromString(uuid), "Weapon modifier", amount, AttributeModifier.Operation.MULTIPLY_BASE);
    }

    @Override
    public void initializeSpellContainer(ItemStack stack) {
        // The guard skips null stacks and leaves an existing container, and the spells in it,
        // untouched; a new container gets one slot.
        if (stack != null && !ISpellContainer.isSpellContainer(stack)) {
            ISpellContainer spellContainer = ISpellContainer.create(1, true, false);
            spellContainer.save(stack);
        }
    }

    @Override
    protected Object createRenderer() {
        return new PrismaticArcStaffRenderer();
    }
}
