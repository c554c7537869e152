package net.minecraftforge.client.gui.overlay;
// Stand-in for Forge 1.20.1's IGuiOverlay: only the members this mod implements.

import net.minecraft.client.gui.GuiGraphics;

@FunctionalInterface
public interface IGuiOverlay {
    void render(ForgeGui gui, GuiGraphics guiGraphics, float partialTick, int screenWidth, int screenHeight);
}
