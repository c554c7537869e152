/*
 * Configures a common-rarity persistent barrier under the key protection_barrier, passing its
 * numeric settings to AbstractPersistentBarrierSpell and overriding the color, radius and duration
 * hooks.
 */
package com.zaldator.barrier_spell.common.spells.barrier;

import io.redspace.ironsspellbooks.api.spells.AutoSpellConfig;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;

@AutoSpellConfig
public class ProtectionBarrierSpell extends AbstractPersistentBarrierSpell {

    public static final String SPELL_KEY = "protection_barrier";

    public ProtectionBarrierSpell() {
        super(SPELL_KEY, SpellRarity.COMMON, 10, 60, 60, 60, 10);
    }

    @Override
    protected String getSpellKey() {
        return SPELL_KEY;
    }

    @Override
    protected int getBarrierColor() {
        return 0xFFFBCA;
    }

    @Override
    protected float getBaseRadius() {
        return 4.0F;
    }

    @Override
    protected float getRadiusPerLevel() {
        return 1.0F;
    }

    @Override
    protected int getBaseDurationSeconds() {
        return 30;
    }

    /**
     * Unlike the prayer barrier, the duration has a 5-second per-level step on top of the
     * 30-second base, and the radius steps by 1.0 from a base of 4.0.
     */
    @Override
    protected int getDurationPerLevelSeconds() {
        return 5;
    }
}
