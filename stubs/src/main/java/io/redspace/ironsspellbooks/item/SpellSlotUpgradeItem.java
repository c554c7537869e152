package io.redspace.ironsspellbooks.item;
// Stand-in for Iron's Spells 'n Spellbooks' SpellSlotUpgradeItem: used with a spell book in the other hand it
// gives the book one more slot, up to the upgrade's maximum (the work ISS's anvil does), plain behaviour.

import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.spells.ISpellContainerMutable;
import io.redspace.ironsspellbooks.api.spells.SpellSlot;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class SpellSlotUpgradeItem extends Item {
    private final int maxSlots;

    public SpellSlotUpgradeItem(int maxSlots) {
        super(new Item.Properties().m_41487_(1));
        this.maxSlots = maxSlots;
    }

    public int getMaxSlots() {
        return maxSlots;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack upgrade = player.m_21120_(hand);
        ItemStack book = player.m_21120_(hand == InteractionHand.MAIN_HAND ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND);
        if (!(book.m_41720_() instanceof UniqueSpellBook) || !ISpellContainer.isSpellContainer(book)) {
            return InteractionResultHolder.m_19100_(upgrade);
        }
        ISpellContainer old = ISpellContainer.get(book);
        if (old.getMaxSpellCount() >= maxSlots) {
            return InteractionResultHolder.m_19100_(upgrade);
        }
        ISpellContainerMutable grown = ISpellContainer.create(old.getMaxSpellCount() + 1, old.isSpellWheel(), old.mustEquip()).mutableCopy();
        for (SpellSlot slot : old.getActiveSpells()) {
            grown.addSpellAtIndex(slot.getSpell(), slot.getLevel(), slot.index(), slot.isLocked());
        }
        ISpellContainer.set(book, grown);
        upgrade.m_41774_(1);
        return InteractionResultHolder.m_19090_(upgrade);
    }
}
