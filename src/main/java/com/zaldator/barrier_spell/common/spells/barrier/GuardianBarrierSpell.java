/*
 * Supplies a rare persistent barrier to AbstractPersistentBarrierSpell, giving its key, colour, a
 * radius of 10 plus 2 per level and a duration of 70 plus 10 seconds per level, which the base
 * class puts to use.
 */
package com.zaldator.barrier_spell.common.spells.barrier;

import com.zaldator.barrier_spell.entity.barrier.BarrierEntity;

import io.redspace.ironsspellbooks.api.spells.AutoSpellConfig;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;

@AutoSpellConfig
public class GuardianBarrierSpell extends AbstractPersistentBarrierSpell {
    public static final String SPELL_KEY = "guardian_barrier";

    public GuardianBarrierSpell() {
        // These constructor figures go straight to the base class, which defines what they mean.
        super(SPELL_KEY, SpellRarity.RARE, 6, 60, 40, 120, 20);
    }

    @Override
    protected String getSpellKey() {
        return SPELL_KEY;
    }

    @Override
    protected int getBarrierColor() {
        return 0x2A60A4;
    }

    @Override
    protected float getBaseRadius() {
        return 10f;
    }

    @Override
    protected float getRadiusPerLevel() {
        return 2f;
    }

    @Override
    protected int getBaseDurationSeconds() {
        return 70;
    }

    @Override
    protected int getDurationPerLevelSeconds() {
        return 10;
    }

    /**
     * Empty override, so this spell adds nothing to the barrier once the base class has created
     * it.
     */
    @Override
    protected void onBarrierCreated(BarrierEntity barrier, int spellLevel) {
    }
}
