package net.minecraftforge.event;
// Stand-in for Forge 1.20.1's BuildCreativeModeTabContentsEvent: posted on the mod bus for each creative tab while
// its contents are built; listeners add items to the tab's entries.

import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Event;

import java.util.List;

public class BuildCreativeModeTabContentsEvent extends Event implements CreativeModeTab.Output {
    private final CreativeModeTab tab;
    private final List<ItemStack> entries;

    /** Items added go to the end of the given list. */
    public BuildCreativeModeTabContentsEvent(CreativeModeTab tab, List<ItemStack> entries) {
        this.tab = tab;
        this.entries = entries;
    }

    public CreativeModeTab getTab() {
        return tab;
    }

    public List<ItemStack> getEntries() {
        return entries;
    }

    @Override
    public void m_246267_(ItemStack stack, CreativeModeTab.TabVisibility visibility) {
        // Visibility is dropped and repeats appended; Forge keys entries by item and tag, keeping
        // visibility.
        entries.add(stack);
    }
}
