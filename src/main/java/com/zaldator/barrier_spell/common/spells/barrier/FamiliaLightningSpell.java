/*
 * Defines a familiar spell that strikes the target with a FamiliaLightningEntity carrying a
 * level-based number of bolts. The instance hook castFromFamiliar forwards to the static
 * castLightning, which other code can call without a spell instance; that is why castLightning
 * looks up the school and the spell object by key instead of using this. Damage and bolt count are
 * read from config on every call.
 */
package com.zaldator.barrier_spell.common.spells.barrier;

import com.zaldator.barrier_spell.config.BSSpellData;
import com.zaldator.barrier_spell.entity.barrier.AbstractFamiliarEntity;
import com.zaldator.barrier_spell.entity.barrier.FamiliaLightningEntity;
import com.zaldator.barrier_spell.util.BSSpellUtils;

import io.redspace.ironsspellbooks.api.spells.AutoSpellConfig;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.api.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

@AutoSpellConfig
public class FamiliaLightningSpell extends AbstractTargetedFamiliaSpell {
    public static final String SPELL_KEY = "familia_lightning";
    public static final int COLOR = 0xFFFF00;

    private static final float BASE_DAMAGE = 5.0F;
    private static final float DAMAGE_PER_LEVEL = 0.25F;
    private static final int BASE_LIGHTNING_COUNT = 1;
    private static final int LIGHTNING_COUNT_PER_LEVEL = 1;

    public FamiliaLightningSpell() {
        super(SPELL_KEY, COLOR, SpellRarity.COMMON, 10, 5, 10, 35, 5, 20, 1.5F, 0.0F);
        registerData(SPELL_KEY, "baseDamage", (double) BASE_DAMAGE, "[使魔·雷霆] 1 级每道雷霆的基础伤害。");
        registerData(SPELL_KEY, "damagePerLevel", (double) DAMAGE_PER_LEVEL, "[使魔·雷霆] 2 级起每提升 1 级增加的每道雷霆基础伤害。");
        registerData(SPELL_KEY, "baseLightningCount", (double) BASE_LIGHTNING_COUNT, "[使魔·雷霆] 1 级生成的基础雷霆数量。");
        registerData(SPELL_KEY, "lightningCountPerLevel", (double) LIGHTNING_COUNT_PER_LEVEL, "[使魔·雷霆] 2 级起每提升 1 级增加的雷霆数量。");
    }

    @Override
    protected void castFromFamiliar(Level level, LivingEntity owner, AbstractFamiliarEntity familiar, Vec3 targetPos, int spellLevel) {
        // Passes the familiar's command target UUID, or null when it has none, so the entity can
        // be given a specific target.
        castLightning(level, owner, spellLevel, targetPos, familiar.getCommandTargetUUID().orElse(null));
    }

    /**
     * Damage is the barrier-scaled value for the configured school multiplied by the owner's
     * summon damage multiplier. Every bolt in the entity shares this per-bolt damage and the bolt
     * count.
     */
    public static void castLightning(Level level, LivingEntity owner, int spellLevel, Vec3 targetPos, UUID targetUuid) {
        int count = getLightningCount(spellLevel);
        float damage = BSSpellUtils.getFullyScaledBarrierValue(
                BSSpellUtils.getConfiguredSchoolOf(SPELL_KEY),
                spellLevel,
                owner,
                getBaseDamage(),
                getDamagePerLevel()
        ) * BSSpellUtils.getSummonDamageMultiplier(owner);
        // The radius uses the literal pair 1.5F and 0.0F, which is the same pair passed last to
        // the constructor, scaled through the spell found by its full id.
        var spell = BSSpellUtils.findSpellById("esoteric_spell:" + SPELL_KEY);
        level.m_7967_(new FamiliaLightningEntity(
                level,
                owner,
                targetPos,
                BSSpellUtils.getScaledBarrierRadius(spell, spellLevel, owner, 1.5F, 0.0F),
                damage,
                count,
                targetUuid
        ));
    }

    /**
     * Count is the base plus one step for each level above 1. With the defaults, level 1 gives 1
     * and level 5 gives 1 + 4 × 1 = 5. Levels below 1 add nothing, and a negative configured
     * result is clamped to 0.
     */
    public static int getLightningCount(int spellLevel) {
        return Math.max(0, BSSpellData.getInt(SPELL_KEY, "baseLightningCount", BASE_LIGHTNING_COUNT)
                + Math.max(0, spellLevel - 1) * BSSpellData.getInt(SPELL_KEY, "lightningCountPerLevel", LIGHTNING_COUNT_PER_LEVEL));
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        List<MutableComponent> info = new ArrayList<>(super.getUniqueInfo(spellLevel, caster));
        info.add(Component.m_237110_("ui.esoteric_spell.damage",
                Utils.stringTruncation(BSSpellUtils.scaleSpellDamage(this,
                        BSSpellUtils.getFullyScaledBarrierValue(getSchoolType(), spellLevel, caster, getBaseDamage(), getDamagePerLevel())), 1)));
        info.add(Component.m_237110_("ui.esoteric_spell.lightning_count", getLightningCount(spellLevel)));
        return info;
    }

    /**
     * Config reads with the constants as fallbacks, shared by the cast path and the tooltip.
     */
    private static float getBaseDamage() {
        return BSSpellData.getFloat(SPELL_KEY, "baseDamage", BASE_DAMAGE);
    }

    private static float getDamagePerLevel() {
        return BSSpellData.getFloat(SPELL_KEY, "damagePerLevel", DAMAGE_PER_LEVEL);
    }
}
