package io.redspace.ironsspellbooks.api.spells;
// Stand-in for Iron's Spells 'n Spellbooks' ICastData: data a spell keeps in MagicData between pre-cast and cast.

public interface ICastData {
    /** Called when the cast data is replaced or the cast ends. */
    void reset();
}
