package net.minecraft.client.gui.screens.inventory;
// Stand-in for Minecraft 1.20.1's AbstractContainerScreen: only the members this mod calls or overrides; the panel is
// centred on init, the hovered slot is the one under the last rendered mouse position.

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.TooltipFlag;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    /** imageWidth, imageHeight */
    protected int f_97726_ = 176, f_97727_ = 166;
    /** leftPos, topPos */
    protected int f_97735_, f_97736_;
    /** menu */
    protected final T f_97732_;
    /** hoveredSlot */
    protected Slot f_97734_;
    protected final Inventory playerInventory;

    public AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        super(title);
        this.f_97732_ = menu;
        this.playerInventory = playerInventory;
    }

    @Override
    protected void m_7856_() {
        f_97735_ = (f_96543_ - f_97726_) / 2;
        f_97736_ = (f_96544_ - f_97727_) / 2;
    }

    /** renderBg */
    protected abstract void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY);

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        m_7286_(guiGraphics, partialTick, mouseX, mouseY);
        f_97734_ = null;
        for (Slot slot : f_97732_.f_38839_) {
            int x = f_97735_ + slot.f_40220_;
            int y = f_97736_ + slot.f_40221_;
            // Every slot is drawn and hover-tested here, with no isActive check as Minecraft's
            // screen makes.
            if (!slot.m_7993_().m_41619_()) {
                guiGraphics.m_280480_(slot.m_7993_(), x, y);
            }
            if (mouseX >= x - 1 && mouseX < x + 17 && mouseY >= y - 1 && mouseY < y + 17) {
                f_97734_ = slot;
            }
        }
    }

    /** renderTooltip: the hovered slot's item tooltip lines */
    protected void m_280072_(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        if (f_97734_ != null && f_97734_.m_6657_()) {
            List<FormattedCharSequence> lines = new ArrayList<>();
            for (Component line : f_97734_.m_7993_().m_41651_(f_96541_.serverPlayer, TooltipFlag.f_256752_)) {
                String text = line.getString();
                lines.add(() -> text);
            }
            guiGraphics.m_280245_(f_96547_, lines, mouseX, mouseY);
        }
    }

    public Slot getSlotUnderMouse() {
        return f_97734_;
    }

    @Override
    public void m_7379_() {
        if (f_96541_.serverPlayer != null && f_96541_.serverPlayer.f_36096_ == f_97732_) {
            f_97732_.m_6877_(f_96541_.serverPlayer);
            // The menu is left null here, where Minecraft's server player goes back to its
            // inventory menu.
            f_96541_.serverPlayer.f_36096_ = null;
        }
        super.m_7379_();
    }
}
