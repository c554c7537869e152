/*
 * Configures a persistent barrier spell by handing its key, color, base radius of 5.0 with 1.0 per
 * level, and 15 seconds with 0 per level to AbstractPersistentBarrierSpell, which supplies the
 * casting behaviour.
 */
package com.zaldator.barrier_spell.common.spells.barrier;

import io.redspace.ironsspellbooks.api.spells.AutoSpellConfig;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;

@AutoSpellConfig
public class SanctuaryBarrierSpell extends AbstractPersistentBarrierSpell {
    public static final String SPELL_KEY = "sanctuary_barrier";

    public SanctuaryBarrierSpell() {
        // The numeric arguments pass to the parent unchanged, and the parent defines what each one
        // means.
        super(SPELL_KEY, SpellRarity.EPIC, 5, 30, 60, 70, 15);
    }

    @Override protected String getSpellKey() { return SPELL_KEY; }
    @Override protected int getBarrierColor() { return 0x00FFFF; }
    @Override protected float getBaseRadius() { return 5.0F; }
    @Override protected float getRadiusPerLevel() { return 1.0F; }
    @Override protected int getBaseDurationSeconds() { return 15; }
    @Override protected int getDurationPerLevelSeconds() { return 0; }
}
