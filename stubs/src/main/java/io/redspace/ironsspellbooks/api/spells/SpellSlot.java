package io.redspace.ironsspellbooks.api.spells;
// Stand-in for Iron's Spells 'n Spellbooks' SpellSlot: one slot of a spell container, its spell data and index.

public record SpellSlot(SpellData spellData, int index) {
    public AbstractSpell getSpell() {
        return spellData.getSpell();
    }

    public int getLevel() {
        return spellData.getLevel();
    }

    public boolean isLocked() {
        return spellData.isLocked();
    }
}
