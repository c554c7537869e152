/*
 * Defines a familiar-cast self spell that adds the mana feedback effect both to the familiar's
 * command effects and to the caster, with the same duration and amplifier.
 * AbstractFamiliaSelfSpell drives the cast and calls castFromFamiliar.
 */
package com.zaldator.barrier_spell.common.spells.barrier;

import com.zaldator.barrier_spell.entity.barrier.AbstractFamiliarEntity;
import com.zaldator.barrier_spell.registries.BSMobEffectRegistry;
import com.zaldator.barrier_spell.util.BSSpellUtils;

import io.redspace.ironsspellbooks.api.spells.AutoSpellConfig;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

@AutoSpellConfig
public class FinaleManaReganSpell extends AbstractFamiliaSelfSpell {
    public static final String SPELL_KEY = "finale_mana_regan";
    public static final int COLOR = 0x81E2FF;

    public FinaleManaReganSpell() {
        super(SPELL_KEY, COLOR, SpellRarity.LEGENDARY, 3, 75, 60, 150, 30, 0);
    }

    @Override
    protected void castFromFamiliar(Level level, LivingEntity entity, AbstractFamiliarEntity familiar, int spellLevel) {
        // Follows the familiar's getDuration() but never drops below 20 ticks.
        int duration = Math.max(20, familiar.getDuration());
        // Level 1 maps to amplifier 0, then the value is clamped for this spell key.
        int amplifier = BSSpellUtils.clampBuffAmplifier(SPELL_KEY, spellLevel - 1);
        familiar.addCommandEffect(BSMobEffectRegistry.MANA_FEEDBACK.get(), duration, amplifier);
        // The caster's copy is non-ambient, with particles hidden and the icon shown.
        entity.m_7292_(new MobEffectInstance(BSMobEffectRegistry.MANA_FEEDBACK.get(), duration, amplifier, false, false, true));
    }
}
