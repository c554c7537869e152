package io.redspace.ironsspellbooks.item;
// Stand-in for Iron's Spells 'n Spellbooks' UpgradeOrbItem: an orb naming the upgrade type it applies.

import io.redspace.ironsspellbooks.item.armor.UpgradeOrbType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;

public class UpgradeOrbItem extends Item {
    /**
     * The upgradeType argument is ignored, so the orb keeps no type, unlike the mod's orb.
     */
    public UpgradeOrbItem(Item.Properties properties, ResourceKey<UpgradeOrbType> upgradeType) {
        super(properties);
    }
}
