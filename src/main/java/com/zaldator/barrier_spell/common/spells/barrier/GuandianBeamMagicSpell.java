/*
 * Supplies an epic persistent barrier to AbstractPersistentBarrierSpell, giving its own key and
 * colour, a radius of 6 plus 1 per level and a duration of 30 plus 10 seconds per level.
 */
package com.zaldator.barrier_spell.common.spells.barrier;

import io.redspace.ironsspellbooks.api.spells.AutoSpellConfig;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;

@AutoSpellConfig
public class GuandianBeamMagicSpell extends AbstractPersistentBarrierSpell {
    public static final String SPELL_KEY = "guandian_beam_magic";

    public GuandianBeamMagicSpell() {
        // The base class gives these constructor figures their meaning; only the rarity is named
        // here.
        super(SPELL_KEY, SpellRarity.EPIC, 4, 75, 80, 70, 10);
    }

    @Override protected String getSpellKey() {
        return SPELL_KEY;
    }

    @Override protected int getBarrierColor() {
        return 0x00EFFF;
    }

    @Override protected float getBaseRadius() {
        return 6f;
    }

    @Override protected float getRadiusPerLevel() {
        return 1f;
    }

    @Override protected int getBaseDurationSeconds() {
        return 30;
    }

    @Override protected int getDurationPerLevelSeconds() {
        return 10;
    }
}
