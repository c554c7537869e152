/*
 * Legendary spell book preset: 15 slots, +500 mana, and 30%/30%/20% power, cast-time and cooldown
 * bonuses.
 */
package com.zaldator.barrier_spell.item;

import io.redspace.ironsspellbooks.api.spells.SpellRarity;

public class EsotericTrialItem extends EsotericSpellBookItem{
    public EsotericTrialItem() {
        super(SpellRarity.LEGENDARY, 15, 500, 0.3, 0.3, 0.2);
    }
}
