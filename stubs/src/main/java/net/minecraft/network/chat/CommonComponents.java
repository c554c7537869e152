package net.minecraft.network.chat;
// Stand-in for Minecraft 1.20.1's CommonComponents: the shared texts this mod names.

public class CommonComponents {
    /** GUI_DONE */
    public static final Component f_130655_ = Component.m_237115_("gui.done");
}
