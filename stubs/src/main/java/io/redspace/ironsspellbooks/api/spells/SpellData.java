package io.redspace.ironsspellbooks.api.spells;
// Stand-in for Iron's Spells 'n Spellbooks' SpellData: a spell at a level, possibly locked in its container.

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;

public class SpellData {
    public static final SpellData EMPTY = new SpellData(null, 0, false);

    private final AbstractSpell spell;
    private final int level;
    private final boolean locked;

    public SpellData(AbstractSpell spell, int level, boolean locked) {
        this.spell = spell;
        this.level = level;
        this.locked = locked;
    }

    public SpellData(AbstractSpell spell, int level) {
        this(spell, level, false);
    }

    public AbstractSpell getSpell() {
        return spell == null ? SpellRegistry.none() : spell;
    }

    public int getLevel() {
        return level;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean canRemove() {
        return !locked;
    }
}
