/*
 * Defines a familiar-cast spell that puts a guide command on the familiar passed in by
 * AbstractFamiliaSelfSpell and gives the caster the same guide effect with a matching duration and
 * amplifier.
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

/*
 * 终章指引。
 * 为使魔添加指引命令，并为施法者附加同名指引状态。
 */
@AutoSpellConfig
public class FinaleGuideSpell extends AbstractFamiliaSelfSpell {
    public static final String SPELL_KEY = "finale_guide";
    public static final int COLOR = 0xCC00CC;

    /**
     * 注册终章指引法术。
     */
    public FinaleGuideSpell() {
        super(SPELL_KEY, COLOR, SpellRarity.EPIC, 6, 75, 40, 100, 20, 0);
    }

    @Override
    protected void castFromFamiliar(Level world, LivingEntity caster, AbstractFamiliarEntity familiar, int spellLevel) {
        // The duration is 45 seconds plus 10 seconds per level above 1, so level 3 gives 65
        // seconds (1300 ticks), and a level of 0 or below gives 45 seconds.
        int durationTicks = 20 * (45 + Math.max(0, spellLevel - 1) * 10);
        int amplifier = BSSpellUtils.clampBuffAmplifier(SPELL_KEY, spellLevel - 1);
        familiar.addCommandEffect(BSMobEffectRegistry.GUIDE.get(), durationTicks, amplifier);
        // The caster gets the same effect, duration and amplifier with particles hidden and the
        // icon shown, so it acts as a timer for the familiar's command.
        caster.m_7292_(new MobEffectInstance(
                BSMobEffectRegistry.GUIDE.get(), durationTicks,
                amplifier, false, false, true));
    }
}
