/*
 * Unlike Minecraft's Button, this stub's isMouseOver ignores the active flag, while its onPress
 * checks it; in Minecraft the active check sits in the click handling and onPress itself does not
 * check.
 */
package net.minecraft.client.gui.components;
// Stand-in for Minecraft 1.20.1's Button (with AbstractWidget's position/active members): only the members this mod calls.

import net.minecraft.network.chat.Component;

public class Button {
    /** active */
    public boolean f_93623_ = true;
    private final Component message;
    private final OnPress onPress;
    private int x, y, width, height;

    protected Button(Component message, OnPress onPress, int x, int y, int width, int height) {
        this.message = message;
        this.onPress = onPress;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /** builder */
    public static Builder m_253074_(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    /** getX */
    public int m_252754_() {
        return x;
    }

    /** getY */
    public int m_252907_() {
        return y;
    }

    /** setX */
    public void m_252865_(int x) {
        this.x = x;
    }

    /** setY */
    public void m_253211_(int y) {
        this.y = y;
    }

    /** isMouseOver */
    public boolean m_5953_(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    /** onPress: runs the action while active */
    public void m_5691_() {
        if (f_93623_) {
            onPress.m_93750_(this);
        }
    }

    public Component getMessage() {
        return message;
    }

    @FunctionalInterface
    public interface OnPress {
        /** onPress */
        void m_93750_(Button button);
    }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x, y, width = 150, height = 20;

        Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        /** bounds */
        public Builder m_252987_(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        /** build */
        public Button m_253136_() {
            return new Button(message, onPress, x, y, width, height);
        }
    }
}
