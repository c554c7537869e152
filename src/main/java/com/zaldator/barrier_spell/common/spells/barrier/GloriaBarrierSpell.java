/*
 * Supplies an uncommon persistent barrier to AbstractPersistentBarrierSpell, giving its key,
 * colour, a radius of 5 plus 1 per level and a 25-second base duration.
 */
package com.zaldator.barrier_spell.common.spells.barrier;

import io.redspace.ironsspellbooks.api.spells.AutoSpellConfig;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;

@AutoSpellConfig
public class GloriaBarrierSpell extends AbstractPersistentBarrierSpell {
    public static final String SPELL_KEY = "gloria_barrier";

    public GloriaBarrierSpell() {
        super(SPELL_KEY, SpellRarity.UNCOMMON, 8, 45, 40, 60, 10);
    }

    @Override protected String getSpellKey() {
        return SPELL_KEY;
    }

    @Override protected int getBarrierColor() {
        return 0xFF5C33;
    }

    @Override protected float getBaseRadius() {
        return 5f;
    }

    @Override protected float getRadiusPerLevel() {
        return 1f;
    }

    @Override protected int getBaseDurationSeconds() {
        return 25;
    }

    /**
     * Returns zero, so the duration figure handed to the base class has no per-level part.
     */
    @Override protected int getDurationPerLevelSeconds() {
        return 0;
    }
}
