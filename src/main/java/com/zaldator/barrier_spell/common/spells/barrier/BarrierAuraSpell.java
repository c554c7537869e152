/*
 * Registers the barrier aura spell, giving AbstractAuraSpell its key, rarity, fixed numeric
 * settings, colour, base radius and base duration through the constructor and overrides.
 */
package com.zaldator.barrier_spell.common.spells.barrier;

import io.redspace.ironsspellbooks.api.spells.AutoSpellConfig;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;

/**
 * Barrier 领域法术注册入口。
 */
@AutoSpellConfig
public class BarrierAuraSpell extends AbstractAuraSpell {

    public static final String SPELL_KEY = "barrier_aura";

    public BarrierAuraSpell() {
        // The five integers are positional, and their meaning comes from the AbstractAuraSpell
        // constructor's parameter order.
        super(
                SPELL_KEY,
                SpellRarity.UNCOMMON,
                8,
                40,
                100,
                80,
                10
        );
    }

    @Override
    protected String getSpellKey() {
        return SPELL_KEY;
    }

    @Override
    protected int getAuraColor() {
        // A packed 0xRRGGBB colour value.
        return 0x9999FF;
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
