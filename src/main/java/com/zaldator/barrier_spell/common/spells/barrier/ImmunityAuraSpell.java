/*
 * Supplies a rare aura to AbstractAuraSpell, giving its key, colour, a base radius of 7 and a
 * 25-second base duration.
 */
package com.zaldator.barrier_spell.common.spells.barrier;

import io.redspace.ironsspellbooks.api.spells.AutoSpellConfig;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;

@AutoSpellConfig
public class ImmunityAuraSpell extends AbstractAuraSpell {
    public static final String SPELL_KEY = "immunity_aura";

    public ImmunityAuraSpell() {
        // The base class interprets these figures; unlike the health aura, no creation hook is
        // overridden here.
        super(SPELL_KEY, SpellRarity.RARE, 6, 60, 100, 100, 12);
    }

    @Override
    protected String getSpellKey() {
        return SPELL_KEY;
    }

    @Override
    protected int getAuraColor() {
        return 0x00CA00;
    }

    @Override
    protected float getBaseRadius() {
        return 7f;
    }

    @Override
    protected int getBaseDurationSeconds() {
        return 25;
    }
}
