/*
 * Client-side Forge event hooks for ring items. For a stack that RisingInoliaRingHelper
 * recognises, the tooltip is edited at the lowest priority: the two can-be-imbued lines are
 * dropped, everything from the first imbued-spells heading onward is cut, and trailing blank lines
 * are stripped. Scrolling while Screen.m_96639_() is true, over a slot holding such a ring in
 * zeroing mode, turns the page kept by RisingRingTooltipPageManager and cancels the scroll.
 */
package com.zaldator.barrier_spell.client;

import com.zaldator.barrier_spell.item.RisingInoliaRingHelper;
import com.zaldator.barrier_spell.item.RisingInoliaRingItem;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.inventory.Slot;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "esoteric_spell", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RisingRingTooltipHandler {
    private RisingRingTooltipHandler() {
    }

    /**
     * LOWEST priority lets other listeners add their lines first, so the removals here also apply
     * to those lines.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void removeGenericSpellContainerTooltip(ItemTooltipEvent event) {
        if (!RisingInoliaRingHelper.isRisingRingItem(event.getItemStack())) {
            return;
        }
        List<Component> tooltip = event.getToolTip();
        tooltip.removeIf(component -> {
            String key = translationKey(component);
            return "tooltip.irons_spellbooks.can_be_imbued_frame".equals(key)
                    || "tooltip.irons_spellbooks.can_be_imbued".equals(key);
        });
        for (int index = 0; index < tooltip.size(); index++) {
            String key = translationKey(tooltip.get(index));
            if ("tooltip.irons_spellbooks.imbued_tooltip".equals(key)
                    || "tooltip.irons_spellbooks.imbued_tooltip_plural".equals(key)) {
                // Clearing the subList view removes this heading and every line after it from the
                // tooltip itself.
                tooltip.subList(index, tooltip.size()).clear();
                break;
            }
        }
        // Strips the blank lines the cut can leave at the end; a tooltip that is entirely blank
        // ends up empty.
        while (!tooltip.isEmpty() && tooltip.get(tooltip.size() - 1).getString().isBlank()) {
            tooltip.remove(tooltip.size() - 1);
        }
    }

    @SubscribeEvent
    public static void turnAltTooltipPage(ScreenEvent.MouseScrolled event) {
        if (!Screen.m_96639_()) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        if (!(minecraft.f_91080_ instanceof AbstractContainerScreen<?> screen)) {
            return;
        }
        Slot slot = screen.getSlotUnderMouse();
        // Only an occupied slot holding a ring in zeroing mode turns pages; any other scroll is
        // left alone.
        if (slot == null || !slot.m_6657_() || !RisingInoliaRingHelper.isRisingRingItem(slot.m_7993_())
                || !RisingInoliaRingHelper.isZeroingMode(slot.m_7993_())) {
            return;
        }
        RisingRingTooltipPageManager.scroll(event.getScrollDelta(), RisingInoliaRingItem.getAltPageCount());
        // Cancelling stops the same scroll from being handled elsewhere.
        event.setCanceled(true);
    }

    private static String translationKey(Component component) {
        // Components without translatable contents yield "", which equals none of the keys
        // compared above.
        return component.m_214077_() instanceof TranslatableContents contents ? contents.m_237508_() : "";
    }
}
