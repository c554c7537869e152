/*
 * Defines a common aura through AbstractAuraSpell with its key, colour, a base radius of 7 and a
 * 15-second base duration, and gives the caster the energy aura effect each time an aura is
 * created. getHealAmount exposes the per-level heal figure as a static method.
 */
package com.zaldator.barrier_spell.common.spells.barrier;

import com.zaldator.barrier_spell.entity.barrier.AuraEntity;
import com.zaldator.barrier_spell.registries.BSMobEffectRegistry;
import com.zaldator.barrier_spell.util.BSSpellUtils;

import io.redspace.ironsspellbooks.api.spells.AutoSpellConfig;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.LivingEntity;

@AutoSpellConfig
public class HealthAuraSpell extends AbstractAuraSpell {
    public static final String SPELL_KEY = "health_aura";
    public static final int HEAL_INTERVAL = 20;

    public HealthAuraSpell() {
        super(SPELL_KEY, SpellRarity.COMMON, 10, 25, 100, 50, 10);
    }

    /**
     * Gives 1 at level 1 plus 0.5 for each level above it, so level 5 gives 3.0; levels below 1
     * still give 1.
     */
    public static float getHealAmount(int spellLevel) {
        return 1f + Math.max(0, spellLevel - 1) * 0.5f;
    }

    @Override
    protected String getSpellKey() {
        return SPELL_KEY;
    }

    @Override
    protected int getAuraColor() {
        return 0xCDF4FF;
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
        // Runs for each created aura and goes through the add-or-refresh helper instead of adding
        // the effect directly.
        BSSpellUtils.addOrRefreshEffectNearExpiry(caster, BSMobEffectRegistry.ENERGY_AURA.get(), 60, 0, 5);
    }
}
