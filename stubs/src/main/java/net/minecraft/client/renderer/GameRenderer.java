package net.minecraft.client.renderer;
// Stand-in for Minecraft 1.20.1's GameRenderer: only the members this mod calls; the item activation (totem-style)
// animation is recorded and shown in the frames of the next 40 ticks.

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;

public class GameRenderer {
    public ItemStack itemActivationItem;
    public int itemActivationTicks;

    /** displayItemActivation */
    public void m_109113_(ItemStack stack) {
        itemActivationItem = stack;
        // Unlike Minecraft, no random screen offset is picked for the animation.
        itemActivationTicks = 40;
        Minecraft.drawn("item activation " + stack);
    }

    /** tick */
    public void m_109148_() {
        if (itemActivationTicks > 0 && --itemActivationTicks == 0) {
            itemActivationItem = null;
        }
    }
}
