package io.redspace.ironsspellbooks.api.attribute;
// Stand-in for Iron's Spells 'n Spellbooks' MagicRangedAttribute: a ranged attribute for magic stats.

import net.minecraft.world.entity.ai.attributes.RangedAttribute;

public class MagicRangedAttribute extends RangedAttribute {
    public MagicRangedAttribute(String descriptionId, double defaultValue, double min, double max) {
        super(descriptionId, defaultValue, min, max);
    }
}
