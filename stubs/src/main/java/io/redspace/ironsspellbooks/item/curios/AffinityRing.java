package io.redspace.ironsspellbooks.item.curios;
// Stand-in for Iron's Spells 'n Spellbooks' AffinityRing: a ring curio.

import net.minecraft.world.item.Item;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * There is no spell-level boost or tooltip here, unlike the mod's ring.
 */
public class AffinityRing extends Item implements ICurioItem {
    public AffinityRing(Item.Properties properties) {
        super(properties);
    }
}
