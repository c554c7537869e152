/*
 * Casts a two-stage sword attack. Normally it spends a configured amount of the magic blade
 * enhancement effect's remaining time. It always applies a horizontal slash's damage at cast time.
 * A delayed vertical slash entity (ReunionSwordEntity) follows only when enhancement time is left
 * after the first spend. When the zeroing ring is equipped and enabled in BSCommonConfig, no
 * enhancement is required or consumed. In that case both stages are released and damage is
 * multiplied through applyEnhancement. Damage values come from per-level getters backed by
 * registerData defaults.
 */
package com.zaldator.barrier_spell.common.spells.barrier;

import com.zaldator.barrier_spell.config.BSCommonConfig;
import com.zaldator.barrier_spell.entity.barrier.ReunionSwordEntity;
import com.zaldator.barrier_spell.entity.barrier.UnionSwordEntity;
import com.zaldator.barrier_spell.item.RisingInoliaRingHelper;
import com.zaldator.barrier_spell.registries.BSDamageTypeRegistry;
import com.zaldator.barrier_spell.registries.BSMobEffectRegistry;
import com.zaldator.barrier_spell.registries.BSSchoolRegistry;
import com.zaldator.barrier_spell.util.BSDamageSources;
import com.zaldator.barrier_spell.util.BSSpellUtils;
import com.zaldator.barrier_spell.util.MagicBladeCombatHelper;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.AutoSpellConfig;
import io.redspace.ironsspellbooks.api.spells.CastResult;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SpellAnimations;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.api.util.AnimationHolder;
import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.registries.SoundRegistry;

import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 魔剑·联合巨剑：消耗魔剑强化时间释放横斩，
 * 强化仍有剩余或零化戒指生效时，延迟后追加纵劈。
 */
@AutoSpellConfig
public class UnionSwordSpell extends AbstractBarrierSpell {
    public static final String SPELL_KEY = "union_sword";
    public static final int COLOR = 0xCC99FF;
    /**
     * The cast requires strictly more than this many enhancement ticks, and each stage released
     * without the zeroing ring removes this many.
     */
    private static final int REQUIRED_ENHANCEMENT_TICKS = 300;
    private static final int SECOND_SLASH_DELAY_TICKS = 10;

    private final ResourceLocation spellId = new ResourceLocation("esoteric_spell", SPELL_KEY);
    private final DefaultConfig defaultConfig = new DefaultConfig()
            .setMinRarity(SpellRarity.LEGENDARY)
            .setSchoolResource(BSSchoolRegistry.BARRIER_RESOURCE)
            .setMaxLevel(5)
            .setCooldownSeconds(25)
            .build();

    public UnionSwordSpell() {
        this.manaCostPerLevel = 50;
        this.baseManaCost = 150;
        this.castTime = 0;
        this.baseSpellPower = 0;
        this.spellPowerPerLevel = 0;
        registerData(SPELL_KEY, "requiredEnhancementTicks", REQUIRED_ENHANCEMENT_TICKS, "[魔剑·联合巨剑] 常态释放所需保留的魔剑强化时间，单位为 tick。");
        registerData(SPELL_KEY, "secondSlashDelayTicks", SECOND_SLASH_DELAY_TICKS, "[魔剑·联合巨剑] 第二段纵劈延迟，单位为 tick。");
        registerData(SPELL_KEY, "firstBaseDamage", 15.0, "[魔剑·联合巨剑] 第一段横斩 1 级基础伤害。");
        registerData(SPELL_KEY, "firstDamagePerLevel", 5.0, "[魔剑·联合巨剑] 第一段横斩 2 级起每级增加的基础伤害。");
        registerData(SPELL_KEY, "firstAttackRatio", 1.0, "[魔剑·联合巨剑] 第一段横斩 1 级攻击力收益比例。");
        registerData(SPELL_KEY, "firstAttackRatioPerLevel", 0.125, "[魔剑·联合巨剑] 第一段横斩 2 级起每级增加的攻击力收益比例。");
        registerData(SPELL_KEY, "secondBaseDamage", 15.0, "[魔剑·联合巨剑] 第二段纵劈 1 级基础伤害。");
        registerData(SPELL_KEY, "secondDamagePerLevel", 5.0, "[魔剑·联合巨剑] 第二段纵劈 2 级起每级增加的基础伤害。");
        registerData(SPELL_KEY, "secondAttackRatio", 2.0, "[魔剑·联合巨剑] 第二段纵劈 1 级攻击力收益比例。");
        registerData(SPELL_KEY, "secondAttackRatioPerLevel", 0.25, "[魔剑·联合巨剑] 第二段纵劈 2 级起每级增加的攻击力收益比例。");
    }

    @Override
    public CastType getCastType() {
        return CastType.INSTANT;
    }
@Override public DefaultConfig getDefaultConfig() { return defaultConfig; }
    @Override public ResourceLocation getSpellResource() { return spellId; }
    @Override public Optional<SoundEvent> getCastStartSound() { return Optional.of(SoundRegistry.SHADOW_SLASH.get()); }
    @Override public AnimationHolder getCastStartAnimation() { return SpellAnimations.ANIMATION_LONG_CAST; }

    @Override
    public CastResult canBeCastedBy(int spellLevel, CastSource castSource, MagicData playerMagicData, Player player) {
        CastResult result = super.canBeCastedBy(spellLevel, castSource, playerMagicData, player);
        // With the zeroing ring active, the enhancement check is skipped entirely and only the
        // base result matters.
        boolean zeroing = RisingInoliaRingHelper.isZeroingEquipped(player) && BSCommonConfig.RISING_RING_ZEROING_UNION_SWORD_ENABLED.get();
        if (!result.isSuccess() || zeroing) return result;
         MobEffectInstance enhancement = player.m_21124_(BSMobEffectRegistry.MAGIC_BLADE_ENHANCEMENT.get());
        // The comparison is strict: with the default 300, exactly 300 ticks left still fails.
        if (enhancement == null || enhancement.m_19557_() <= getRequiredEnhancementTicks()) {
            return new CastResult(CastResult.Type.FAILURE, Component.m_237115_("ui.esoteric_spell.union_sword_requires_enhancement").m_130940_(ChatFormatting.RED));
        }
        return result;
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity caster, CastSource castSource, MagicData playerMagicData) {
        // Zeroing is evaluated again at cast time, so unequipping the ring between check and cast
        // switches to the consuming path.
        boolean zeroing = RisingInoliaRingHelper.isZeroingEquipped(caster) && BSCommonConfig.RISING_RING_ZEROING_UNION_SWORD_ENABLED.get();
        boolean releaseSecond = zeroing;
        if (!zeroing) {
            // consumeEnhancement returns -1 when the effect is absent; the cast then ends before
            // either slash and before super.onCast.
            int remaining = consumeEnhancement(caster, getRequiredEnhancementTicks());
            if (remaining < 0) return;
            // For example, 500 ticks of enhancement minus 300 leaves 200, so the second slash is
            // released. The second consumption then clamps to 0 and removes the effect.
            releaseSecond = remaining > 0;
        }
        releaseFirstSlash(level, spellLevel, caster, zeroing);
        if (releaseSecond) {
            // The second consumption's result is ignored, so the vertical slash is released even
            // if it drains the effect to nothing.
            if (!zeroing) consumeEnhancement(caster, getRequiredEnhancementTicks());
            // The vertical slash entity receives second-stage base damage and attack ratio, total
            // barrier power, twice the ElementSlashSpell width, the configured delay and the
            // zeroing flag, and resolves its own hits later.
            level.m_7967_(new ReunionSwordEntity(level, caster, caster.m_20154_(), 1.5f,
                    getSecondBaseDamage(spellLevel), getSecondAttackRatio(spellLevel),
                    BSSpellUtils.getTotalBarrierPower(getSchoolType(), caster), ElementSlashSpell.getWidth(spellLevel) * 2.0f,
                    getSecondSlashDelayTicks(), zeroing
            ));
        }
        super.onCast(level, spellLevel, caster, castSource, playerMagicData);
    }

    /**
     * 第一段横斩：生成横斩实体，并立即对前方范围内的非友方目标结算伤害。
     */
    private static void releaseFirstSlash(Level level, int spellLevel, LivingEntity caster, boolean zeroing) {
        // The normalized look vector is used both to place the hit box and for the in-front test
        // on each target.
        Vec3 forward = caster.m_20154_().m_82541_();
        // The reach is twice the enchant slash range, and the visual entity is given twice that
        // again.
        float range = MagicBladeEnchantSlashSpell.getRange(spellLevel, caster) * 2.0f;
        level.m_7967_(new UnionSwordEntity(level, caster, range * 2.0f));
        // The box is centered at 0.4 of the caster's height, pushed 0.55 × range forward, and only
        // prefilters candidates; the distance and direction test below decides hits.
        Vec3 center = caster.m_20182_().m_82520_(0.0, caster.m_20206_() * 0.4, 0.0).m_82549_(forward.m_82490_(range * 0.55));
        AABB bounds = AABB.m_165882_(center, range * 1.7, range, range * 1.7);
        for (LivingEntity target : level.m_45976_(LivingEntity.class, bounds)) {
            if (target == caster || !target.m_6084_() || BSSpellUtils.isBarrierAlly(caster, target, false)) continue;
            Vec3 delta = target.m_20191_().m_82399_().m_82546_(caster.m_146892_());
            // Targets count only when their box center, measured from the caster's eyes, lies in
            // front of the caster (positive dot product) and within range; with range 6 the
            // squared limit is 36.
            if (delta.m_82526_(forward) <= 0.0 || delta.m_82556_() > range * range) continue;
            // For example, base 15 plus weapon damage 10 × ratio 1.0 gives 25, and with total
            // barrier power 1.2 that becomes 30.
            float damage = (getFirstBaseDamage(spellLevel) + MagicBladeCombatHelper.getEnchantedWeaponDamage(caster, target)
                    * getFirstAttackRatio(spellLevel)) * BSSpellUtils.getTotalBarrierPower(BSSpellUtils.getConfiguredSchoolOf(SPELL_KEY), caster);
            // Under zeroing, the enhancement multiplier is applied to the damage itself, because
            // no enhancement time was consumed.
            if (zeroing) damage = MagicBladeCombatHelper.applyEnhancement(caster, damage);
            final float finalDamage = damage;
            target.f_19802_ = 0;
            // Weapon enchantment effects are applied only when applyDamage reports that damage was
            // dealt.
            boolean damaged = BSSpellUtils.callWithSpellKey(SPELL_KEY, () -> BSDamageSources.applyDamage(target, finalDamage, BSDamageTypeRegistry.BARRIER_MAGIC, caster, caster));
            if (damaged) MagicBladeCombatHelper.applyWeaponEnchantmentEffects(caster, target);
        }
    }

    private static int consumeEnhancement(LivingEntity caster, int ticks) {
         MobEffectInstance effect = caster.m_21124_(BSMobEffectRegistry.MAGIC_BLADE_ENHANCEMENT.get());
        if (effect == null) return -1;
        // Clamped at zero so the reapply step below is skipped instead of being given a negative
        // duration; the amplifier is kept for the reapplied effect.
        int remaining = Math.max(0, effect.m_19557_() - ticks);
        int amplifier = effect.m_19564_();
        // The effect is removed and re-added with the shorter duration; at 0 remaining it stays
        // removed.
        caster.m_21195_(BSMobEffectRegistry.MAGIC_BLADE_ENHANCEMENT.get());
        if (remaining > 0) BSSpellUtils.addEffect(caster, BSMobEffectRegistry.MAGIC_BLADE_ENHANCEMENT.get(), remaining, amplifier);
        return remaining;
    }

    /**
     * At level 5 with the defaults, the first stage has 15 + 4×5 = 35 base damage and 1 + 4×0.125
     * = 1.5 ratio; the second stage has 35 base damage and 2 + 4×0.25 = 3.0 ratio.
     */
    public static float getFirstBaseDamage(int spellLevel) { return dataFloat(SPELL_KEY, "firstBaseDamage", 15.0f) + Math.max(0, spellLevel - 1) * dataFloat(SPELL_KEY, "firstDamagePerLevel", 5.0f); }
    public static float getFirstAttackRatio(int spellLevel) { return dataFloat(SPELL_KEY, "firstAttackRatio", 1.0f) + Math.max(0, spellLevel - 1) * dataFloat(SPELL_KEY, "firstAttackRatioPerLevel", 0.125f); }
    public static float getSecondBaseDamage(int spellLevel) { return dataFloat(SPELL_KEY, "secondBaseDamage", 15.0f) + Math.max(0, spellLevel - 1) * dataFloat(SPELL_KEY, "secondDamagePerLevel", 5.0f); }
    public static float getSecondAttackRatio(int spellLevel) { return dataFloat(SPELL_KEY, "secondAttackRatio", 2.0f) + Math.max(0, spellLevel - 1) * dataFloat(SPELL_KEY, "secondAttackRatioPerLevel", 0.25f); }
    private static int getRequiredEnhancementTicks() { return dataInt(SPELL_KEY, "requiredEnhancementTicks", REQUIRED_ENHANCEMENT_TICKS); }
    private static int getSecondSlashDelayTicks() { return dataInt(SPELL_KEY, "secondSlashDelayTicks", SECOND_SLASH_DELAY_TICKS); }

    /**
     * Mirrors the first-slash formula, but uses getTooltipWeaponDamage because there is no target;
     * the zeroing multiplier is added only under the same ring and config condition.
     */
    private static float getTooltipDamage(int spellLevel, LivingEntity caster, boolean second) {
        float base = second ? getSecondBaseDamage(spellLevel) : getFirstBaseDamage(spellLevel);
        float ratio = second ? getSecondAttackRatio(spellLevel) : getFirstAttackRatio(spellLevel);
        float damage = (base + MagicBladeCombatHelper.getTooltipWeaponDamage(caster) * ratio)
                * BSSpellUtils.getTotalBarrierPower(BSSpellUtils.getConfiguredSchoolOf(SPELL_KEY), caster);
        // 零化戒指生效时，强化乘区也计入详情伤害。
        if (RisingInoliaRingHelper.isZeroingEquipped(caster) && BSCommonConfig.RISING_RING_ZEROING_UNION_SWORD_ENABLED.get()) {
            damage = MagicBladeCombatHelper.applyEnhancement(caster, damage);
        }
        return damage;
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        // Each line shows the scaled damage and the attack ratio as a percentage, so 1.5 is
        // displayed as 150.
        return List.of(
                Component.m_237110_("ui.esoteric_spell.union_first_damage", Utils.stringTruncation(BSSpellUtils.scaleSpellDamage(this, getTooltipDamage(spellLevel, caster, false)), 1), Utils.stringTruncation(getFirstAttackRatio(spellLevel) * 100.0f, 1)),
                Component.m_237110_("ui.esoteric_spell.union_second_damage", Utils.stringTruncation(BSSpellUtils.scaleSpellDamage(this, getTooltipDamage(spellLevel, caster, true)), 1), Utils.stringTruncation(getSecondAttackRatio(spellLevel) * 100.0f, 1))
        );
    }
}
