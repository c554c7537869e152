package io.redspace.ironsspellbooks.item.armor;
// Stand-in for Iron's Spells 'n Spellbooks' ExtendedArmorMaterials: the armour materials the mod uses, with their defence.

import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;

public enum ExtendedArmorMaterials implements ArmorMaterial {
    /**
     * This enum has only PYROMANCER, whereas the mod's enum has many more materials.
     */
    PYROMANCER("pyromancer", new int[]{3, 6, 8, 3}, 2.5F, 0F);

    private final String name;
    private final int[] defense;
    private final float toughness;
    private final float knockbackResistance;

    ExtendedArmorMaterials(String name, int[] defense, float toughness, float knockbackResistance) {
        this.name = name;
        this.defense = defense;
        this.toughness = toughness;
        this.knockbackResistance = knockbackResistance;
    }

    /** Boots, leggings, chestplate, helmet. */
    @Override
    public int m_7366_(ArmorItem.Type type) {
        return switch (type) {
            case BOOTS -> defense[0];
            case LEGGINGS -> defense[1];
            case CHESTPLATE -> defense[2];
            case HELMET -> defense[3];
        };
    }

    @Override
    public float m_6651_() {
        return toughness;
    }

    @Override
    public float m_6649_() {
        return knockbackResistance;
    }

    @Override
    public String m_6082_() {
        return "irons_spellbooks:" + name;
    }
}
