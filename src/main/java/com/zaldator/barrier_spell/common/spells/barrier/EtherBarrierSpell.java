/*
 * Configures a rare persistent barrier spell by passing fixed numbers to the
 * AbstractPersistentBarrierSpell constructor and overriding its hooks. It sets colour 0x66FF66, a
 * radius of 5 plus 1 per level, and a base duration of 30 that does not grow with level.
 */
package com.zaldator.barrier_spell.common.spells.barrier;

import io.redspace.ironsspellbooks.api.spells.AutoSpellConfig;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;

@AutoSpellConfig
public class EtherBarrierSpell extends AbstractPersistentBarrierSpell {
    public static final String SPELL_KEY = "ether_barrier";

    public EtherBarrierSpell() {
        super(SPELL_KEY, SpellRarity.RARE, 5, 60, 60, 80, 10);
    }

    @Override
    protected String getSpellKey() {
        return SPELL_KEY;
    }

    @Override
    protected int getBarrierColor() {
        return 0x66FF66;
    }

    @Override
    protected float getBaseRadius() {
        return 5.0f;
    }

    @Override
    protected float getRadiusPerLevel() {
        return 1.0f;
    }

    @Override
    protected int getBaseDurationSeconds() {
        return 30;
    }

    @Override
    protected int getDurationPerLevelSeconds() {
        return 0;
    }
}
