package io.redspace.ironsspellbooks.item.armor;
// Stand-in for Iron's Spells 'n Spellbooks' UpgradeOrbType: what an upgrade orb adds to armour (an attribute and amount).

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public record UpgradeOrbType(Attribute attribute, double amount, AttributeModifier.Operation operation) {
}
