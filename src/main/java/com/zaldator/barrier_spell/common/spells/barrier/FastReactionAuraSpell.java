/*
 * Defines an epic aura spell whose behaviour comes from AbstractAuraSpell, configured by numeric
 * constructor arguments plus overrides giving its key, color, a 7 block base radius and a 20
 * second base duration.
 */
package com.zaldator.barrier_spell.common.spells.barrier;

import io.redspace.ironsspellbooks.api.spells.AutoSpellConfig;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;

/*
 * 迅捷反应光环。
 */
@AutoSpellConfig
public class FastReactionAuraSpell extends AbstractAuraSpell {
    public static final String SPELL_KEY = "fast_reaction_aura";

    /**
     * 注册迅捷反应光环。
     */
    public FastReactionAuraSpell() {
        super(SPELL_KEY, SpellRarity.EPIC, 4, 90, 100, 150, 20);
    }

    @Override
    protected String getSpellKey() {
        return SPELL_KEY;
    }

    @Override
    protected int getAuraColor() {
        return 0xFFD500;
    }

    @Override
    protected float getBaseRadius() {
        return 7.0F;
    }

    @Override
    protected int getBaseDurationSeconds() {
        return 20;
    }
}
