/*
 * A persistent barrier spell that passes its key, rarity and five numeric settings to
 * AbstractPersistentBarrierSpell. It overrides hooks that supply its colour and the base and
 * per-level values for radius and duration.
 */
package com.zaldator.barrier_spell.common.spells.barrier;

import io.redspace.ironsspellbooks.api.spells.AutoSpellConfig;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;

@AutoSpellConfig
public class AspisSoulBarrierSpell extends AbstractPersistentBarrierSpell {
    public static final String SPELL_KEY = "aspis_soul_barrier";

    public AspisSoulBarrierSpell() {
        super(SPELL_KEY, SpellRarity.LEGENDARY, 3, 180, 100, 200, 50);
    }

    @Override
    protected String getSpellKey() {
        return SPELL_KEY;
    }

    @Override
    protected int getBarrierColor() {
        return 0xFFFF99;
    }

    @Override
    protected float getBaseRadius() {
        return 7.0F;
    }

    @Override
    protected float getRadiusPerLevel() {
        return 1.0F;
    }

    @Override
    protected int getBaseDurationSeconds() {
        return 60;
    }

    @Override
    protected int getDurationPerLevelSeconds() {
        // A per-level value of zero keeps the duration at the 60-second base at every level.
        return 0;
    }
}
