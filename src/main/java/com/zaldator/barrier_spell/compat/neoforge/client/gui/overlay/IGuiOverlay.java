/*
 * Declares a single-method callback, so an overlay can be a lambda taking the GUI, graphics,
 * partial tick and screen size.
 */
package com.zaldator.barrier_spell.compat.neoforge.client.gui.overlay;

import net.minecraft.client.gui.GuiGraphics;

@FunctionalInterface
public interface IGuiOverlay {
	void render(ForgeGui gui, GuiGraphics guiGraphics, float partialTick, int screenWidth, int screenHeight);
}
