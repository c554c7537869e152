/*
 * Draws the namesis magic progress bar above the left side of the hotbar while
 * NamesisMagicClientState is active. It shows a 98x21 empty bar from the texture's top row, with a
 * fill from the row below sized by progress. Each frame it claims 10 pixels of the GUI's shared
 * left-side height, so overlays drawn later on that side stack above it.
 */
package com.zaldator.barrier_spell.client;

import com.zaldator.barrier_spell.BarrierSpell;
import com.zaldator.barrier_spell.config.BSClientConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

public class NamesisMagicOverlay implements IGuiOverlay {
    public static final NamesisMagicOverlay INSTANCE = new NamesisMagicOverlay();

    private static final ResourceLocation TEXTURE = BarrierSpell.prefix("textures/gui/namesis_magic.png");
    private static final int IMAGE_WIDTH = 98;
    private static final int IMAGE_HEIGHT = 21;
    private static final int TEXTURE_SIZE = 256;

    private NamesisMagicOverlay() {
    }

    @Override
    public void render(ForgeGui gui, GuiGraphics graphics, float partialTick, int screenWidth, int screenHeight) {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        if (minecraft.f_91066_.f_92062_ || player == null || player.m_5833_() || !NamesisMagicClientState.isActive()) {
            return;
        }

        int x = screenWidth / 2 - 91 + BSClientConfig.NAMESIS_MAGIC_BAR_X_OFFSET.get();
        // Unlike the cannon bar, the Y offset is added here, so a positive value moves the bar
        // down.
        int y = screenHeight - getAndIncrementLeftHeight(gui) - 12 + BSClientConfig.NAMESIS_MAGIC_BAR_Y_OFFSET.get();
        int z = BSClientConfig.NAMESIS_MAGIC_BAR_Z_OFFSET.get();
        // Progress 0–100 maps to pixels with rounding: 50 gives 49 px, and 0.4 rounds to 0, so no
        // fill is drawn.
        int fillWidth = Mth.m_14045_(Math.round(IMAGE_WIDTH * NamesisMagicClientState.getProgress() / 100f), 0, IMAGE_WIDTH);

        // The z setting is applied as a third-axis shift between this call and the matching one
        // after the draws, so both images get it and it does not carry into later overlays.
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(0f, 0f, z);
        graphics.m_280163_(TEXTURE, x, y, 0, 0, IMAGE_WIDTH, IMAGE_HEIGHT, TEXTURE_SIZE, TEXTURE_SIZE);
        if (fillWidth > 0) {
            graphics.m_280163_(TEXTURE, x, y, 0, IMAGE_HEIGHT, fillWidth, IMAGE_HEIGHT, TEXTURE_SIZE, TEXTURE_SIZE);
        }
        graphics.m_280168_().m_85849_();
    }

    private static int getAndIncrementLeftHeight(ForgeGui gui) {
        // Returns the height before adding 10, so the bar sits at the current left stack top.
        int height = gui.leftHeight;
        gui.leftHeight += 10;
        return height;
    }
}
