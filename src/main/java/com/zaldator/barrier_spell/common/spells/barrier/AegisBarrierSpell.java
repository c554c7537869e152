/*
 * Configures the aegis barrier as a persistent barrier spell with fixed base numbers and colour.
 */
package com.zaldator.barrier_spell.common.spells.barrier;

import io.redspace.ironsspellbooks.api.spells.AutoSpellConfig;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;

@AutoSpellConfig
public class AegisBarrierSpell extends AbstractPersistentBarrierSpell {
    public static final String SPELL_KEY = "aegis_barrier";
    public AegisBarrierSpell() {
        // Uncommon, max level 8, 60 s cooldown, 60-tick (3 s) cast, 80 base mana plus 15 per
        // level.
        super(SPELL_KEY, SpellRarity.UNCOMMON, 8, 60, 60, 80, 15);
    }
    @Override protected String getSpellKey() { return SPELL_KEY; }
    @Override protected int getBarrierColor() { return 0x7F83F5; }
    /**
     * At level 1 the base is a 6-block radius lasting 40 s, before per-level and caster scaling.
     */
    @Override protected float getBaseRadius() { return 6.0f; }
    @Override protected float getRadiusPerLevel() { return 1.0f; }
    @Override protected int getBaseDurationSeconds() { return 40; }
    @Override protected int getDurationPerLevelSeconds() { return 5; }
}
