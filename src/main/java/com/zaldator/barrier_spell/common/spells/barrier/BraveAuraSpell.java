/*
 * Defines an aura spell on AbstractAuraSpell with a base radius of 7 blocks, a base duration of 20
 * seconds and colour 0xFF4833. Any behaviour not overridden here comes from the base class.
 */
package com.zaldator.barrier_spell.common.spells.barrier;

import io.redspace.ironsspellbooks.api.spells.AutoSpellConfig;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;

/**
 * 勇者の結界
 *
 * - 7ブロック
 * - 20秒
 */
@AutoSpellConfig
public class BraveAuraSpell extends AbstractAuraSpell {

    public static final String SPELL_KEY = "brave_aura";

    public BraveAuraSpell() {
        super(SPELL_KEY, SpellRarity.UNCOMMON, 8, 40, 100, 80, 10);
    }

    @Override
    protected String getSpellKey() {
        return SPELL_KEY;
    }

    @Override
    protected int getAuraColor() {
        return 0xFF4833;
    }

    @Override
    protected float getBaseRadius() {
        return 7.0f;
    }

    @Override
    protected int getBaseDurationSeconds() {
        return 20;
    }
}
