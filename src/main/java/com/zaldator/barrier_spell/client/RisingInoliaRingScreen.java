/*
 * Draws and drives a container screen for a ring's spell slots: a background panel, the ring item,
 * a 14-pixel inscribe button, a grid of up to 15 spell slots and a lore page describing the
 * selected slot. The selection lives in selectedSpellIndex, and every change goes through
 * setSelectedIndex, which hands the index to f_91072_.m_105208_ together with the menu's f_38840_;
 * onInscription uses the same call with -2. m_7286_ draws the button, the grid and the lore page
 * in that order, and each reads the spell container from the menu again. Clicks are mapped back to
 * grid cells with the same position formula the grid drawing uses.
 */
package com.zaldator.barrier_spell.client;

import com.zaldator.barrier_spell.menu.RisingInoliaRingMenu;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.SpellData;
import io.redspace.ironsspellbooks.api.spells.SpellSlot;
import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.util.TooltipsUtils;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

    public class RisingInoliaRingScreen extends AbstractContainerScreen<RisingInoliaRingMenu> {

    private static final ResourceLocation TEXTURE = new ResourceLocation("esoteric_spell", "textures/gui/inscription_table.png");

    /**
     * Grid origin inside the panel: slot i sits at column i % 5 and row i / 5, 19 pixels apart, so
     * slot 7 is drawn at (67 + 2*19, 15 + 1*19) = (105, 34).
     */
    private static final int SPELL_GRID_X = 67;
    private static final int SPELL_GRID_Y = 15;
    private static final int SPELL_SLOT_SIZE = 19;
    private static final int SPELL_COLUMNS = 5;

    /**
     * The lore page spans x 176 to 256 of the 256-wide panel, and all lore text is centred or
     * wrapped within these 80 pixels.
     */
    private static final int LORE_PAGE_X = 176;
    private static final int LORE_PAGE_WIDTH = 80;

    private static final Style LORE_STYLE = Style.f_131099_.m_178520_(0x322C2A);
    private static final Style MANA_STYLE = Style.f_131099_.m_178520_(0x44A9);
    private static final Style COOLDOWN_STYLE = Style.f_131099_.m_178520_(0x115511);

    /**
     * -1 means nothing is selected; renderLorePage then draws only the no-selection heading.
     */
    private int selectedSpellIndex = -1;
    private Button inscribeButton;

    public RisingInoliaRingScreen(RisingInoliaRingMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.f_97726_ = 256;
        this.f_97727_ = 166;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Placed at (43, 35) inside the panel; renderInscribeButton repeats this position and
        // draws the sprite each frame, so both places must change together.
        this.inscribeButton = Button.m_253074_(CommonComponents.f_130655_, button -> this.onInscription())
                .m_252987_(this.f_97735_ + 43, this.f_97736_ + 35, 14, 14)
                .m_253136_();
        this.m_7787_(this.inscribeButton);
    }

    @Override
    public void m_7379_() {
        // Clearing the selection passes -1 through setSelectedIndex before the parent's handling
        // runs.
        this.setSelectedIndex(-1);
        super.m_7379_();
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        this.m_280072_(guiGraphics, mouseX, mouseY);
    }

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        guiGraphics.m_280218_(TEXTURE, this.f_97735_, this.f_97736_, 0, 0, this.f_97726_, this.f_97727_);

        // The ring stack is read from the menu each frame, and an empty stack draws nothing at
        // (17, 22).
        ItemStack ring = this.f_97732_.getRingStack();
        if (!ring.m_41619_()) {
            guiGraphics.m_280480_(ring, this.f_97735_ + 17, this.f_97736_ + 22);
            guiGraphics.m_280370_(this.f_96547_, ring, this.f_97735_ + 17, this.f_97736_ + 22);
        }

        this.renderInscribeButton(guiGraphics, mouseX, mouseY);
        this.renderSpellSlots(guiGraphics, mouseX, mouseY);
        this.renderLorePage(guiGraphics, mouseX, mouseY);
    }

    private void renderInscribeButton(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        this.inscribeButton.m_252865_(this.f_97735_ + 43);
        this.inscribeButton.m_253211_(this.f_97736_ + 35);
        // The button is active only while the menu reports a slotted scroll, and that flag also
        // picks the sprite below.
        this.inscribeButton.f_93623_ = this.f_97732_.hasScrollSlotted();

        boolean hovered = isInside(mouseX, mouseY, this.inscribeButton.m_252754_(), this.inscribeButton.m_252907_(), 14, 14);
        // Sprite column in row 185: 0 when inactive, 28 when active and hovered, and 14 when
        // active but not hovered.
        int textureX = !this.inscribeButton.f_93623_ ? 0 : hovered ? 28 : 14;
        guiGraphics.m_280218_(TEXTURE, this.inscribeButton.m_252754_(), this.inscribeButton.m_252907_(), textureX, 185, 14, 14);
    }

    private void renderSpellSlots(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        SpellSlot[] spells = this.f_97732_.getSpellContainer().getAllSpells();
        // At most 15 cells (three rows of five) are drawn even if the container allows more, and
        // fewer are drawn when its maximum is lower.
        int count = Math.min(15, this.f_97732_.getSpellContainer().getMaxSpellCount());
        for (int index = 0; index < count; index++) {
            int x = this.f_97735_ + SPELL_GRID_X + (index % SPELL_COLUMNS) * SPELL_SLOT_SIZE;
            int y = this.f_97736_ + SPELL_GRID_Y + (index / SPELL_COLUMNS) * SPELL_SLOT_SIZE;
            // getSpellData turns out-of-range, null or data-less slots into SpellData.EMPTY, so
            // the identity check below covers all of them.
            SpellData data = getSpellData(spells, index);
            boolean hasSpell = data != SpellData.EMPTY;
            boolean hovered = isInside(mouseX, mouseY, x, y, SPELL_SLOT_SIZE, SPELL_SLOT_SIZE);
            // Hover wins over content: a hovered cell uses column 38, a filled cell 19 and an
            // empty cell 0, all in row 166.
            int textureX = hovered ? 38 : hasSpell ? 19 : 0;

            guiGraphics.m_280218_(TEXTURE, x, y, textureX, 166, SPELL_SLOT_SIZE, SPELL_SLOT_SIZE);

            if (hasSpell) {
                // The icon is drawn 15x15 from a 16x16 image, inset 2 pixels so the cell frame
                // stays visible.
                guiGraphics.m_280163_(data.getSpell().getSpellIconResource(), x + 2, y + 2, 0, 0, 15, 15, 16, 16);
                // An extra overlay from column 76 marks a hovered spell whose data reports that it
                // cannot be removed.
                if (hovered && !data.canRemove()) {
                    guiGraphics.m_280218_(TEXTURE, x, y, 76, 166, SPELL_SLOT_SIZE, SPELL_SLOT_SIZE);
                }
            }
            // The selection overlay is drawn after the icon and the hover overlay, so it sits on
            // top of both.
            if (index == this.selectedSpellIndex) {
                guiGraphics.m_280218_(TEXTURE, x, y, 57, 166, SPELL_SLOT_SIZE, SPELL_SLOT_SIZE);
            }
        }
    }

    private void renderLorePage(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // data stays null when nothing is selected, and the early return below treats null and
        // EMPTY alike.
        SpellData data = this.selectedSpellIndex < 0 ? null : getSpellData(this.f_97732_.getSpellContainer().getAllSpells(), this.selectedSpellIndex);

        Component heading;
        if (this.selectedSpellIndex < 0) {
            heading = Component.m_237115_("ui.irons_spellbooks.no_selection");
        } else if (data == SpellData.EMPTY) {
            heading = Component.m_237115_("ui.irons_spellbooks.empty_slot");
        } else {
            // The name is requested with f_96541_.f_91074_, or with null when f_96541_ is missing.
            heading = data.getSpell().getDisplayName(this.f_96541_ == null ? null : this.f_96541_.f_91074_);
        }

        // The heading is underlined, given LORE_STYLE, split into lines no wider than 80 pixels
        // and centred: a 50-pixel line starts at 176 + (80 - 50) / 2 = 191 from the panel's left.
        List<FormattedCharSequence> headingLines = this.f_96547_.m_92923_(heading.m_6881_()
                .m_130940_(ChatFormatting.UNDERLINE)
                .m_130948_(LORE_STYLE), LORE_PAGE_WIDTH);
        int y = this.f_97736_ + 10;
        for (FormattedCharSequence line : headingLines) {
            int x = this.f_97735_ + LORE_PAGE_X + (LORE_PAGE_WIDTH - this.f_96547_.m_92724_(line)) / 2;
            guiGraphics.m_280649_(this.f_96547_, line, x, y, 0xFFFFFF, false);
            y += this.f_96547_.f_92710_;
        }

        // With no selection or an empty slot, the heading has already been drawn, so those states
        // show only the heading.
        if (data == null || data == SpellData.EMPTY) {
            return;
        }

        y += 2 * 2;
        AbstractSpell spell = data.getSpell();
        Component school = spell.getSchoolType().getDisplayName();
        int schoolX = this.f_97735_ + LORE_PAGE_X + (LORE_PAGE_WIDTH - this.f_96547_.m_92852_(school)) / 2;
        guiGraphics.m_280430_(this.f_96547_, school, schoolX, y, 0xFFFFFF);
        y += this.f_96547_.f_92710_;

        Component level = Component.m_237110_("ui.irons_spellbooks.level", data.getLevel()).m_130948_(LORE_STYLE);
        int levelX = this.f_97735_ + LORE_PAGE_X + (LORE_PAGE_WIDTH - this.f_96547_.m_92852_(level)) / 2;
        guiGraphics.m_280614_(this.f_96547_, level, levelX, y, 0xFFFFFF, false);
        // A double line height leaves a blank line between the level and the stats.
        y += this.f_96547_.f_92710_ * 2;

        // Each draw helper wraps its text to 80 pixels and returns the y just below it, so mana,
        // cast time, cooldown and the unique info lines stack in this order without overlapping.
        y = this.drawStatLine(guiGraphics, "ui.irons_spellbooks.mana_cost", Component.m_237113_(Integer.toString(spell.getManaCost(data.getLevel()))), MANA_STYLE, y);
        // Cast time here, and the unique info below, are computed for data.getLevel() with null
        // passed in place of a caster.
        y = this.drawLoreLine(guiGraphics, TooltipsUtils.getCastTimeComponent(spell.getCastType(), Utils.timeFromTicks(spell.getEffectiveCastTime(data.getLevel(), null), 1)), y);
        y = this.drawStatLine(guiGraphics, "ui.irons_spellbooks.cooldown", Component.m_237113_(Utils.timeFromTicks(spell.getSpellCooldown(), 1)), COOLDOWN_STYLE, y);

        for (MutableComponent info : spell.getUniqueInfo(data.getLevel(), null)) {
            y = this.drawLoreLine(guiGraphics, info, y);
        }

        // Hovering the spell name shows the full description tooltip
        if (isInside(mouseX, mouseY, this.f_97735_ + LORE_PAGE_X, this.f_97736_ + 10,
                LORE_PAGE_WIDTH, Math.max(this.f_96547_.f_92710_, headingLines.size() * this.f_96547_.f_92710_))) {
            // The hover box starts at the heading's top-left and covers its full wrapped height,
            // at least one line, matching where the heading loop drew it.
            guiGraphics.m_280245_(this.f_96547_, TooltipsUtils.createSpellDescriptionTooltip(spell, this.f_96547_), mouseX, mouseY);
        }
    }

    /**
     * Applies LORE_STYLE, draws the text wrapped to 80 pixels and 2 pixels in from the page edge,
     * and returns y plus the wrapped height.
     */
    private int drawLoreLine(GuiGraphics guiGraphics, Component component, int y) {
        Component styled = component.m_6881_().m_130948_(LORE_STYLE);
        guiGraphics.m_280554_(this.f_96547_, styled, this.f_97735_ + LORE_PAGE_X + 2, y, LORE_PAGE_WIDTH, 0xFFFFFF);
        return y + this.f_96547_.m_239133_(styled, LORE_PAGE_WIDTH);
    }

    private int drawStatLine(GuiGraphics guiGraphics, String translationKey, MutableComponent value, Style valueStyle, int y) {
        // The value is styled before it becomes the translation argument, so it keeps valueStyle
        // while LORE_STYLE applies to the surrounding text.
        MutableComponent line = Component.m_237110_(translationKey, value.m_130948_(valueStyle)).m_130948_(LORE_STYLE);
        guiGraphics.m_280554_(this.f_96547_, line, this.f_97735_ + LORE_PAGE_X + 2, y, LORE_PAGE_WIDTH, 0xFFFFFF);
        return y + this.f_96547_.m_239133_(line, LORE_PAGE_WIDTH);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Any mouse button on one of the 15 grid cells selects it and consumes the click, whatever
        // the container's size; clicks elsewhere go to the parent.
        int hovered = this.getHoveredSpellSlot(mouseX, mouseY);
        if (hovered >= 0) {
            this.setSelectedIndex(hovered);
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    private void onInscription() {
        // Does nothing without a slotted scroll, the same condition that deactivates the button.
        if (!this.f_97732_.hasScrollSlotted()) {
            return;
        }
        SpellSlot[] spells = this.f_97732_.getSpellContainer().getAllSpells();
        // Without an empty slot selected, move the selection to the next empty slot
        if (this.selectedSpellIndex < 0 || getSpellData(spells, this.selectedSpellIndex) != SpellData.EMPTY) {
            // The search starts after the current selection, or at 0 with none, and does not wrap:
            // with slot 3 selected and filled and slots 1 and 6 empty, slot 6 is chosen; if only
            // slot 1 were empty, the selection would stay on 3 and nothing would be sent.
            int start = Math.max(0, this.selectedSpellIndex + 1);
            for (int index = start; index < Math.min(15, spells.length); index++) {
                if (getSpellData(spells, index) == SpellData.EMPTY) {
                    this.setSelectedIndex(index);
                    break;
                }
            }
        }
        // Only an empty selected slot triggers the sound and the -2 request. If the selection
        // moved above, setSelectedIndex has already sent its index before -2 is sent.
        if (this.selectedSpellIndex >= 0 && getSpellData(spells, this.selectedSpellIndex) == SpellData.EMPTY) {
            if (this.f_96541_ != null) {
                this.f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_12493_, 1.0F));
                // Button id -2 tells the menu to inscribe the slotted scroll
                if (this.f_96541_.f_91072_ != null) this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, -2);
            }
        }
    }

    private void setSelectedIndex(int index) {
        // The field is set even when f_96541_ or f_91072_ is null; in that case only the sync is
        // skipped.
        this.selectedSpellIndex = index;
        // Non-negative button ids sync the selected slot to the menu
        if (this.f_96541_ != null && this.f_96541_.f_91072_ != null) {
            this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, index);
        }
    }

    private int getHoveredSpellSlot(double mouseX, double mouseY) {
        // Uses the same grid formula as renderSpellSlots and returns the first cell containing the
        // point, or -1 if none does.
        for (int index = 0; index < 15; index++) {
            int x = this.f_97735_ + SPELL_GRID_X + (index % SPELL_COLUMNS) * SPELL_SLOT_SIZE;
            int y = this.f_97736_ + SPELL_GRID_Y + (index / SPELL_COLUMNS) * SPELL_SLOT_SIZE;
            if (isInside(mouseX, mouseY, x, y, SPELL_SLOT_SIZE, SPELL_SLOT_SIZE)) {
                return index;
            }
        }
        return -1;
    }

    private static SpellData getSpellData(SpellSlot[] spells, int index) {
        // Negative or too-large indices, null slots and slots with null data all read as
        // SpellData.EMPTY, so callers may pass -1 or indices past the array.
        if (index < 0 || index >= spells.length || spells[index] == null || spells[index].spellData() == null) {
            return SpellData.EMPTY;
        }
        return spells[index].spellData();
    }

    private static boolean isInside(double mouseX, double mouseY, int x, int y, int width, int height) {
        // The box is half-open: a point at x + width or y + height lies outside it, so adjacent
        // 19-pixel cells never both match.
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    }
