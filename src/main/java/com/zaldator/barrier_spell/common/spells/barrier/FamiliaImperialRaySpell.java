/*
 * Defines a familiar spell whose cast places one FamiliaImperialRayEntity at the target. Targeting
 * and the decision of which familiar casts are inherited from AbstractTargetedFamiliaSpell, which
 * calls castFromFamiliar with the chosen position. Base and per-level damage are read from config
 * on every use, so changed values take effect without recreating the spell.
 */
package com.zaldator.barrier_spell.common.spells.barrier;

import com.zaldator.barrier_spell.config.BSSpellData;
import com.zaldator.barrier_spell.entity.barrier.AbstractFamiliarEntity;
import com.zaldator.barrier_spell.entity.barrier.FamiliaImperialRayEntity;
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
import net.minecraft.world.phys.Vec3;

@AutoSpellConfig
public class FamiliaImperialRaySpell extends AbstractTargetedFamiliaSpell {
    public static final String SPELL_KEY = "familia_imperial_ray";
    public static final int COLOR = 0xE5CCFF;

    private static final float BASE_DAMAGE = 7.0F;
    private static final float DAMAGE_PER_LEVEL = 1.0F;

    public FamiliaImperialRaySpell() {
        // The numeric arguments are handed unchanged to AbstractTargetedFamiliaSpell, which
        // defines what they mean.
        super(SPELL_KEY, COLOR, SpellRarity.EPIC, 4, 30, 80, 100, 15, 80, 6.0F, 1.0F);
        registerData(SPELL_KEY, "baseDamage", (double) BASE_DAMAGE, "[使魔·帝王之光] 1 级光束的基础伤害。");
        registerData(SPELL_KEY, "damagePerLevel", (double) DAMAGE_PER_LEVEL, "[使魔·帝王之光] 2 级起每提升 1 级增加的基础伤害。");
    }

    @Override
    protected void castFromFamiliar(Level level, LivingEntity owner, AbstractFamiliarEntity familiar, Vec3 targetPos, int spellLevel) {
        float damage = BSSpellUtils.getFullyScaledBarrierValue(getSchoolType(), spellLevel, owner, getBaseDamage(), getDamagePerLevel())
                * getSummonDamageMultiplier(owner);
        FamiliaImperialRayEntity ray = new FamiliaImperialRayEntity(
                level,
                owner,
                targetPos,
                getRadius(spellLevel, owner),
                damage
        );
        level.m_7967_(ray);
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        List<MutableComponent> info = new ArrayList<>(super.getUniqueInfo(spellLevel, caster));
        info.add(Component.m_237110_("ui.esoteric_spell.damage",
                Utils.stringTruncation(BSSpellUtils.scaleSpellDamage(this,
                        BSSpellUtils.getFullyScaledBarrierValue(getSchoolType(), spellLevel, caster, getBaseDamage(), getDamagePerLevel())), 1)));
        return info;
    }

    /**
     * Re-reads config each call, with the constants as fallbacks.
     */
    private static float getBaseDamage() {
        return BSSpellData.getFloat(SPELL_KEY, "baseDamage", BASE_DAMAGE);
    }

    private static float getDamagePerLevel() {
        return BSSpellData.getFloat(SPELL_KEY, "damagePerLevel", DAMAGE_PER_LEVEL);
    }
}
