package net.minecraft.world.item;
// Stand-in for Minecraft 1.20.1's CreativeModeTabs: the vanilla tabs this mod names.

import net.minecraft.network.chat.Component;

public class CreativeModeTabs {
    /**
     * Lists nothing, unlike the game's all-items search tab.
     */
    private static final CreativeModeTab SEARCH = CreativeModeTab.m_257815_(CreativeModeTab.Row.TOP, 6)
            .m_257941_(Component.m_237115_("itemGroup.search")).m_257652_();

    /** searchTab */
    public static CreativeModeTab m_258007_() {
        return SEARCH;
    }
}
