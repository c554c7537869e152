package net.minecraft.world.item;
// Stand-in for Minecraft 1.20.1's ArmorMaterial: the defence values an armour item gives.

public interface ArmorMaterial {
    /** getDefenseForType */
    default int m_7366_(ArmorItem.Type type) {
        // Each value here is zero or empty unless overridden, while the game's interface leaves
        // every one abstract.
        return 0;
    }

    default float m_6651_() {
        return 0.0F;
    }

    default float m_6649_() {
        return 0.0F;
    }

    default String m_6082_() {
        return "";
    }
}
