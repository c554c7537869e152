package io.redspace.ironsspellbooks.item;
// Stand-in for Iron's Spells 'n Spellbooks' SpellSlotUpgradeItem: an upgrade with the most slots it gives a spell book;
// the arcane anvil (the start's /anvil) applies it, one slot at a time.

import net.minecraft.world.item.Item;

public class SpellSlotUpgradeItem extends Item {
    private final int maxSlots;

    public SpellSlotUpgradeItem(int maxSlots) {
        super(new Item.Properties().m_41487_(1));
        this.maxSlots = maxSlots;
    }

    public int getMaxSlots() {
        return maxSlots;
    }
}
