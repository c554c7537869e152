package io.redspace.ironsspellbooks.api.registry;
// Stand-in for Iron's Spells 'n Spellbooks' SpellDataRegistryHolder: a preset spell (registry entry and level) for a book.

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.SpellData;
import net.minecraftforge.registries.RegistryObject;

public class SpellDataRegistryHolder {
    private final RegistryObject<AbstractSpell> spell;
    private final int level;

    public SpellDataRegistryHolder(RegistryObject<AbstractSpell> spell, int level) {
        this.spell = spell;
        this.level = level;
    }

    public SpellData getSpellData() {
        return new SpellData(spell.get(), level);
    }
}
