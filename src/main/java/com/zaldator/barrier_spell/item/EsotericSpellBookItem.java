/*
 * Builds spell-book items whose four stat bonuses come from a supplier. The constructor passes an
 * empty preset-spell array and a lambda that calls createAttributes with the captured numbers.
 * createAttributes pairs each attribute with a modifier carrying a fixed UUID from modifier, so a
 * given attribute always gets the same modifier identity. Max mana is a flat bonus, while barrier
 * spell power, cast time reduction and cooldown reduction scale the attribute's base value.
 */
package com.zaldator.barrier_spell.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import com.zaldator.barrier_spell.registries.BSAttributeRegistry;

import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.registry.SpellDataRegistryHolder;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.item.UniqueSpellBook;

import java.util.UUID;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class EsotericSpellBookItem extends UniqueSpellBook {
    public EsotericSpellBookItem(SpellRarity rarity, int spellSlots, double maxMana, double spellPower, double castTimeReduction, double cooldownReduction) {
        // The registry lookups inside createAttributes run only when the superclass invokes this
        // supplier, not while the constructor runs.
        super(rarity, new SpellDataRegistryHolder[0], spellSlots, () -> createAttributes(maxMana, spellPower, castTimeReduction, cooldownReduction));
    }

    private static Multimap<Attribute, AttributeModifier> createAttributes(double maxMana, double spellPower, double castTimeReduction, double cooldownReduction) {
        ImmutableMultimap.Builder<Attribute, AttributeModifier> builder = ImmutableMultimap.builder();
        // ADDITION adds the amount as is, so 500 gives 500 extra mana; the three MULTIPLY_BASE
        // entries add amount times base, so 0.3 adds 30% of the base value.
        builder.put(AttributeRegistry.MAX_MANA.get(), modifier("2a3b26da-b713-4ad4-aac8-a95ae08f65e1", maxMana, AttributeModifier.Operation.ADDITION));
        builder.put(BSAttributeRegistry.BARRIER_SPELL_POWER.get(), modifier("1310b406-ff4d-4bf7-abf7-9db9cd7f1c0c", spellPower, AttributeModifier.Operation.MULTIPLY_BASE));
        builder.put(AttributeRegistry.CAST_TIME_REDUCTION.get(), modifier("a3e50441-3a3f-4893-9635-0fc7a812428d", castTimeReduction, AttributeModifier.Operation.MULTIPLY_BASE));
        builder.put(AttributeRegistry.COOLDOWN_REDUCTION.get(), modifier("724e6473-75cf-4ffc-8bd1-f843ee6c8487", cooldownReduction, AttributeModifier.Operation.MULTIPLY_BASE));
        return builder.build();
    }

    private static AttributeModifier modifier(String uuid, double amount, AttributeModifier.Operation operation) {
        // All modifiers share the name "Spellbook modifier", so only the fixed UUID tells them
        // apart; UUID.fromString throws IllegalArgumentException on a malformed string.
        return new AttributeModifier(UUID.fromString(uuid), "Spellbook modifier", amount, operation);
    }
}
