/*
 * Defines the rare cycle_aura spell by passing fixed settings to AbstractAuraSpell and supplying
 * its own key, color, base radius of 7.0 and base duration of 25 seconds.
 */
package com.zaldator.barrier_spell.common.spells.barrier;

import io.redspace.ironsspellbooks.api.spells.AutoSpellConfig;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;

@AutoSpellConfig
public class CycleAuraSpell extends AbstractAuraSpell {
    public static final String SPELL_KEY = "cycle_aura";

    public CycleAuraSpell() {
        super(SPELL_KEY, SpellRarity.RARE, 6, 60, 100, 100, 12);
    }

    @Override
    protected String getSpellKey() {
        return SPELL_KEY;
    }

    @Override
    protected int getAuraColor() {
        return 6711039;
    }

    @Override
    protected float getBaseRadius() {
        return 7.0F;
    }

    @Override
    protected int getBaseDurationSeconds() {
        return 25;
    }
}
