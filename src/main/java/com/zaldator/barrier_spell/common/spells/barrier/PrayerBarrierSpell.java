/*
 * Configures an epic-rarity persistent barrier under the key prayer_barrier, passing its numeric
 * settings to AbstractPersistentBarrierSpell and overriding the color, radius and duration hooks.
 */
package com.zaldator.barrier_spell.common.spells.barrier;

import io.redspace.ironsspellbooks.api.spells.AutoSpellConfig;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;

@AutoSpellConfig
public class PrayerBarrierSpell extends AbstractPersistentBarrierSpell {

    public static final String SPELL_KEY = "prayer_barrier";

    public PrayerBarrierSpell() {
        super(SPELL_KEY, SpellRarity.EPIC, 4, 90, 80, 120, 20);
    }

    @Override
    protected String getSpellKey() {
        return SPELL_KEY;
    }

    @Override
    protected int getBarrierColor() {
        return 0xCCFFFF;
    }

    @Override
    protected float getBaseRadius() {
        return 6.0F;
    }

    @Override
    protected float getRadiusPerLevel() {
        return 1.0F;
    }

    @Override
    protected int getBaseDurationSeconds() {
        return 40;
    }

    /**
     * A per-level duration of 0 leaves only the 40-second base, whereas the radius has a per-level
     * step of 1.0 on a base of 6.0.
     */
    @Override
    protected int getDurationPerLevelSeconds() {
        return 0;
    }
}
