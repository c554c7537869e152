package io.redspace.ironsspellbooks.api.spells;
// Stand-in for Iron's Spells 'n Spellbooks' CastSource: where a cast comes from.

public enum CastSource {
    SPELLBOOK,
    SCROLL,
    SWORD,
    MOB,
    COMMAND,
    NONE;

    /** Whether mana is taken for a cast from this source (scrolls, commands and mobs cast for free). */
    public boolean consumesMana() {
        return this == SPELLBOOK || this == SWORD;
    }
}
