/*
 * Defines a familiar-cast self spell that gives the caster stone skin for a time derived from a
 * scaled absorption value, and shows that value in the tooltip. AbstractFamiliaSelfSpell drives
 * the cast and calls castFromFamiliar, and this class supplies its own command ring radius.
 */
package com.zaldator.barrier_spell.common.spells.barrier;

import com.zaldator.barrier_spell.entity.barrier.AbstractFamiliarEntity;
import com.zaldator.barrier_spell.registries.BSMobEffectRegistry;
import com.zaldator.barrier_spell.util.BSSpellUtils;

import io.redspace.ironsspellbooks.api.spells.AutoSpellConfig;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.api.util.Utils;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

@AutoSpellConfig
public class FinaleStoneBarrierSpell extends AbstractFamiliaSelfSpell {
    public static final String SPELL_KEY = "finale_stone_barrier";
    public static final int COLOR = 0xB000;

    private static final float BASE_ABSORPTION = 16.0f;
    private static final float ABSORPTION_PER_LEVEL = 2.0f;

    public FinaleStoneBarrierSpell() {
        super(SPELL_KEY, COLOR, SpellRarity.UNCOMMON, 8, 60, 10, 50, 8, 80);
    }

    @Override
    protected void castFromFamiliar(Level level, LivingEntity entity, AbstractFamiliarEntity familiar, int spellLevel) {
        float absorption = getAbsorption(spellLevel, entity);
        // 持续时间按吸收量换算：每点吸收量 5 秒。
        int durationTicks = Math.max(1, Math.round(absorption * 5.0F * 20.0F));
        // The amplifier is always 0, so absorption changes only the duration.
        BSSpellUtils.addEffect(entity, BSMobEffectRegistry.STONE_SKIN.get(), durationTicks, 0);
    }

    @Override
    protected float getCommandRingRadius(int spellLevel, LivingEntity caster) {
        return BSSpellUtils.getScaledBarrierRadius(this, spellLevel, caster, 8.0F, 1.0F);
    }

    private float getAbsorption(int spellLevel, LivingEntity caster) {
        return BSSpellUtils.getFullyScaledBarrierValue(getSchoolType(), spellLevel, caster, BASE_ABSORPTION, ABSORPTION_PER_LEVEL);
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        // Copied into an ArrayList so the shield line can be appended after the parent's lines.
        List<MutableComponent> components = new ArrayList<>(super.getUniqueInfo(spellLevel, caster));
        components.add(Component.m_237110_("ui.esoteric_spell.shield_amount", Utils.stringTruncation(getAbsorption(spellLevel, caster), 1)));
        return components;
    }
}
