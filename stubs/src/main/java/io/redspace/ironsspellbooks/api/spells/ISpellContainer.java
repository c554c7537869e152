package io.redspace.ironsspellbooks.api.spells;
// Stand-in for Iron's Spells 'n Spellbooks' ISpellContainer: the spells an item holds, kept in the stack's tag.

import io.redspace.ironsspellbooks.capabilities.magic.SpellContainer;
import java.util.List;
import net.minecraft.world.item.ItemStack;

public interface ISpellContainer {
    /** Every slot up to the maximum; a slot with no spell is null. */
    SpellSlot[] getAllSpells();

    /** The slots that hold a spell, in index order. */
    List<SpellSlot> getActiveSpells();

    int getMaxSpellCount();

    boolean isSpellWheel();

    boolean mustEquip();

    /** The spell at the index, or SpellData.EMPTY. */
    SpellData getSpellAtIndex(int index);

    ISpellContainerMutable mutableCopy();

    void save(ItemStack stack);

    static ISpellContainer create(int maxSpells, boolean spellWheel, boolean mustEquip) {
        return new SpellContainer(maxSpells, spellWheel, mustEquip);
    }

    static boolean isSpellContainer(ItemStack stack) {
        return stack != null && SpellContainer.hasContainer(stack);
    }

    /** The container stored on the stack (an empty one when the stack holds none). */
    static ISpellContainer get(ItemStack stack) {
        return SpellContainer.read(stack);
    }

    static void set(ItemStack stack, ISpellContainer container) {
        container.save(stack);
    }

    /** Makes a one-spell scroll container, writes it to the stack and returns it. */
    static ISpellContainer createScrollContainer(AbstractSpell spell, int spellLevel, ItemStack stack) {
        ISpellContainerMutable container = new SpellContainer(1, false, false);
        container.addSpellAtIndex(spell, spellLevel, 0, true);
        container.save(stack);
        return container;
    }
}
