package net.minecraft.client.gui.screens;
// Stand-in for Minecraft 1.20.1's Screen: only the members this mod calls or overrides; ALT/SHIFT state set by the start.

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class Screen {
    /** Whether the stand-in keyboard holds ALT / SHIFT. */
    public static boolean altDown, shiftDown;
    /** minecraft */
    protected Minecraft f_96541_;
    /** font */
    protected Font f_96547_;
    /** width, height */
    public int f_96543_, f_96544_;
    private final List<Button> widgets = new ArrayList<>();

    /**
     * The title is dropped here, where Minecraft's Screen stores it.
     */
    protected Screen(Component title) {
    }

    /** hasAltDown */
    public static boolean m_96639_() {
        return altDown;
    }

    /** hasShiftDown */
    public static boolean m_96638_() {
        return shiftDown;
    }

    /** init(minecraft, width, height): clears the widgets and runs init() */
    public final void m_6575_(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        widgets.clear();
        m_7856_();
    }

    /** init */
    protected void m_7856_() {
    }

    /** addWidget */
    protected <T extends Button> T m_7787_(T widget) {
        widgets.add(widget);
        return widget;
    }

    /** render */
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
    }

    /** renderBackground */
    public void m_280273_(GuiGraphics guiGraphics) {
    }

    /** mouseClicked: presses the active button under the mouse */
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (Button widget : widgets) {
            // The mouse button argument is ignored here, so any button presses the widget, where
            // Minecraft's widgets answer only the left button.
            if (widget.m_5953_(mouseX, mouseY) && widget.f_93623_) {
                widget.m_5691_();
                return true;
            }
        }
        return false;
    }

    /** mouseScrolled */
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        return false;
    }

    /** onClose */
    public void m_7379_() {
        f_96541_.m_91152_(null);
    }
}
