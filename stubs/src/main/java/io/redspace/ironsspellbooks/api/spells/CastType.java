package io.redspace.ironsspellbooks.api.spells;
// Stand-in for Iron's Spells 'n Spellbooks' CastType: INSTANT casts at once, LONG/CONTINUOUS count down their cast time first.

public enum CastType {
    NONE,
    INSTANT,
    LONG,
    CONTINUOUS
}
