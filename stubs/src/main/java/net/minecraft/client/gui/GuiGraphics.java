package net.minecraft.client.gui;
// Stand-in for Minecraft 1.20.1's GuiGraphics: only the members this mod calls; records what is drawn instead of drawing.

public class GuiGraphics {
}
