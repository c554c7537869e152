package net.minecraft.sounds;
// Stand-in for Minecraft 1.20.1's SoundEvents: the vanilla sounds this mod names.

import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    /** CAT_AMBIENT */
    public static final SoundEvent f_11785_ = of("entity.cat.ambient");
    /** ENDERMAN_TELEPORT */
    public static final SoundEvent f_11852_ = of("entity.enderman.teleport");
    /** ENCHANTMENT_TABLE_USE */
    public static final SoundEvent f_11887_ = of("block.enchantment_table.use");
    /** UI_CARTOGRAPHY_TABLE_TAKE_RESULT */
    public static final SoundEvent f_12493_ = of("ui.cartography_table.take_result");
    /** VILLAGER_NO */
    public static final SoundEvent f_12507_ = of("entity.villager.no");
    /** VILLAGER_YES */
    public static final SoundEvent f_12509_ = of("entity.villager.yes");
    /** TOTEM_USE */
    public static final SoundEvent f_12513_ = of("item.totem.use");

    private static SoundEvent of(String path) {
        // Unlike the game's fields, these are only created, never registered in a sound registry.
        return SoundEvent.m_262824_(new ResourceLocation(path));
    }
}
