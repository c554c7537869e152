/*
 * Configures an epic-rarity aura under the key quick_motion_aura, handing its numeric settings to
 * AbstractAuraSpell and overriding only the key, the color, a base radius of 7.0 and a base
 * duration of 30 seconds.
 */
package com.zaldator.barrier_spell.common.spells.barrier;

import io.redspace.ironsspellbooks.api.spells.AutoSpellConfig;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;

@AutoSpellConfig
public class QuickMotionAuraSpell extends AbstractAuraSpell {

    /**
     * getSpellKey returns this same constant, so the key passed to the superclass constructor and
     * the one reported by the hook stay identical.
     */
    public static final String SPELL_KEY = "quick_motion_aura";

    public QuickMotionAuraSpell() {
        super(SPELL_KEY, SpellRarity.EPIC, 5, 90, 100, 120, 15);
    }

    @Override
    protected String getSpellKey() {
        return SPELL_KEY;
    }

    @Override
    protected int getAuraColor() {
        return 0xABFF00;
    }

    @Override
    protected float getBaseRadius() {
        return 7.0F;
    }

    @Override
    protected int getBaseDurationSeconds() {
        return 30;
    }
}
