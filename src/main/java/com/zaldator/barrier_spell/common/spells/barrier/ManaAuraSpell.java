/*
 * Defines a common-rarity aura spell that supplies its key, colour, base radius of 7 and base
 * duration of 15 seconds to AbstractAuraSpell through overrides. When the aura is created, it
 * applies or refreshes the energy-aura effect on the caster.
 */
package com.zaldator.barrier_spell.common.spells.barrier;

import com.zaldator.barrier_spell.entity.barrier.AuraEntity;
import com.zaldator.barrier_spell.registries.BSMobEffectRegistry;
import com.zaldator.barrier_spell.util.BSSpellUtils;

import io.redspace.ironsspellbooks.api.spells.AutoSpellConfig;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;

import net.minecraft.world.entity.LivingEntity;

@AutoSpellConfig
public class ManaAuraSpell extends AbstractAuraSpell {
    public static final String SPELL_KEY = "mana_aura";
    public static final int MANA_INTERVAL = 20;

    public ManaAuraSpell() {
        super(SPELL_KEY, SpellRarity.COMMON, 10, 25, 100, 50, 10);
    }

    /**
     * Level 1 gives 5 and each further level adds 2, so level 4 gives 5 + 2 * 3 = 11. Levels below
     * 1 are treated as level 1.
     */
    public static float getManaAmount(int spellLevel) {
        return 5f + 2f * Math.max(0, spellLevel - 1);
    }

    @Override
    protected String getSpellKey() {
        return SPELL_KEY;
    }

    @Override
    protected int getAuraColor() {
        return 0x9EF9A1;
    }

    @Override
    protected float getBaseRadius() {
        return 7f;
    }

    @Override
    protected int getBaseDurationSeconds() {
        return 15;
    }

    @Override
    protected void onAuraCreated(AuraEntity aura, int spellLevel, LivingEntity caster) {
        BSSpellUtils.addOrRefreshEffectNearExpiry(caster, BSMobEffectRegistry.ENERGY_AURA.get(), 60, 0, 5);
    }
}
