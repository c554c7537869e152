package io.redspace.ironsspellbooks.api.spells;
// Stand-in for Iron's Spells 'n Spellbooks' ISpellContainerMutable: an editable spell container.

public interface ISpellContainerMutable extends ISpellContainer {
    /** False when the index is out of range or the slot holds a locked spell. */
    boolean addSpellAtIndex(AbstractSpell spell, int level, int index, boolean locked);

    /** False when the slot is empty or locked. */
    boolean removeSpellAtIndex(int index);

    ISpellContainer toImmutable();
}
