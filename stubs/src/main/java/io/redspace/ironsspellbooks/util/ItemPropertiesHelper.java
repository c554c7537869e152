package io.redspace.ironsspellbooks.util;
// Stand-in for Iron's Spells 'n Spellbooks' ItemPropertiesHelper: ready item properties for materials and equipment.

import net.minecraft.world.item.Item;

public class ItemPropertiesHelper {
    public static Item.Properties material() {
        return new Item.Properties().m_41487_(64);
    }

    public static Item.Properties equipment() {
        return new Item.Properties().m_41487_(1);
    }

    /** Properties for an item kept out of the creative tabs. */
    public static Item.Properties hidden() {
        return new Item.Properties();
    }
}
