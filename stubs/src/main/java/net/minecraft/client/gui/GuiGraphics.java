package net.minecraft.client.gui;
// Stand-in for Minecraft 1.20.1's GuiGraphics: only the members this mod calls; records what is drawn instead of drawing.

import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    private final PoseStack pose = new PoseStack();

    /** pose */
    public PoseStack m_280168_() {
        return pose;
    }

    /** blit(texture, x, y, u, v, width, height, textureWidth, textureHeight) */
    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        Minecraft.drawn("blit " + texture + " at " + x + "," + y + " size " + width + "x" + height + " uv " + (int) u + "," + (int) v);
    }

    /** blit(texture, x, y, u, v, width, height) on a 256x256 texture */
    public void m_280218_(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
        m_280163_(texture, x, y, u, v, width, height, 256, 256);
    }

    /** drawString(font, text, x, y, color): the x after the text */
    public int m_280488_(Font font, String text, int x, int y, int color) {
        return text(font, text, x, y, color);
    }

    /** drawString(font, component, x, y, color) */
    public int m_280430_(Font font, Component text, int x, int y, int color) {
        return text(font, text.getString(), x, y, color);
    }

    /** drawString(font, component, x, y, color, shadow) */
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        // The shadow flag is ignored, unlike Minecraft, which draws a drop shadow behind the text
        // when it is true.
        return text(font, text.getString(), x, y, color);
    }

    /** drawString(font, sequence, x, y, color, shadow) */
    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        // The shadow flag is ignored here too.
        return text(font, text.text(), x, y, color);
    }

    /** drawCenteredString(font, component, centreX, y, color) */
    public void m_280653_(Font font, Component text, int x, int y, int color) {
        String string = text.getString();
        text(font, string, x - font.m_92895_(string) / 2, y, color);
    }

    /** drawWordWrap(font, text, x, y, width, color) */
    public void m_280554_(Font font, Component text, int x, int y, int width, int color) {
        for (FormattedCharSequence line : font.m_92923_(text, width)) {
            text(font, line.text(), x, y, color);
            y += font.f_92710_;
        }
    }

    /** renderTooltip(font, lines, mouseX, mouseY) */
    public void m_280245_(Font font, List<? extends FormattedCharSequence> lines, int x, int y) {
        StringBuilder text = new StringBuilder();
        for (FormattedCharSequence line : lines) {
            text.append(text.length() == 0 ? "" : " | ").append(line.text());
        }
        Minecraft.drawn("tooltip \"" + text + "\" at " + x + "," + y);
    }

    /** renderItem(stack, x, y) */
    public void m_280480_(ItemStack stack, int x, int y) {
        Minecraft.drawn("item " + stack + " at " + x + "," + y);
    }

    /** renderItemDecorations(font, stack, x, y) */
    public void m_280370_(Font font, ItemStack stack, int x, int y) {
    }

    private static int text(Font font, String text, int x, int y, int color) {
        Minecraft.drawn("text \"" + text + "\" at " + x + "," + y + String.format(" color #%06X", color & 0xFFFFFF));
        return x + font.m_92895_(text);
    }
}
