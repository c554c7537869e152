/*
 * Shared numbers for magic blade attacks: attack reach from the Forge reach attribute, weapon
 * damage, and a multiplier for the enhancement effect. A config flag chooses whether damage comes
 * from a Player's m_21133_ value or from Utils.getWeaponDamage.
 */
package com.zaldator.barrier_spell.util;

import com.zaldator.barrier_spell.config.BSCommonConfig;
import com.zaldator.barrier_spell.item.RisingInoliaRingHelper;
import com.zaldator.barrier_spell.registries.BSMobEffectRegistry;

import io.redspace.ironsspellbooks.api.util.Utils;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraftforge.common.ForgeMod;

public final class MagicBladeCombatHelper {

    public static final float FLAMING_STRIKE_RANGE = 3.25F;
    public static final float ENHANCEMENT_DAMAGE_MULTIPLIER = 1.25F;

    private MagicBladeCombatHelper() {}

    /**
     * Falls back to 3.0 when the entity is null or has no reach attribute.
     */
    public static float getAttackReach(LivingEntity entity) {
        if (entity == null) {
            return 3.0F;
        }
        AttributeInstance reach = entity.m_21051_(ForgeMod.ENTITY_REACH.get());
        return reach == null ? 3.0F : (float) reach.m_22135_();
    }

    /**
     * With the flag on and a Player source, the attribute value ignores the target. Otherwise the
     * target's m_6336_ is passed to Utils when a target exists.
     */
    public static float getEnchantedWeaponDamage(LivingEntity sourceEntity, LivingEntity target) {
        if (sourceEntity == null) {
            return 0.0F;
        }
        if (BSCommonConfig.MAGIC_BLADE_USE_MAINHAND_WEAPON_DAMAGE.get() && sourceEntity instanceof Player player) {
            return (float) player.m_21133_(Attributes.f_22281_);
        }
        return target == null
                ? Utils.getWeaponDamage(sourceEntity)
                : Utils.getWeaponDamage(sourceEntity, target.m_6336_());
    }

    /**
     * Never uses a target, so it always equals getEnchantedWeaponDamage(sourceEntity, null).
     */
    public static float getTooltipWeaponDamage(LivingEntity sourceEntity) {
        if (sourceEntity == null) {
            return 0.0F;
        }
        if (BSCommonConfig.MAGIC_BLADE_USE_MAINHAND_WEAPON_DAMAGE.get()) {
            return sourceEntity instanceof Player player
                    ? (float) player.m_21133_(Attributes.f_22281_)
                    : Utils.getWeaponDamage(sourceEntity);
        }
        return Utils.getWeaponDamage(sourceEntity);
    }

    /**
     * The config multiplier replaces 1.25 rather than stacking with it; for example, 10 damage
     * becomes 12.5 without the ring. Without the effect, damage is returned unchanged.
     */
    public static float applyEnhancement(LivingEntity caster, float damage) {
        if (caster != null && caster.m_21023_(BSMobEffectRegistry.MAGIC_BLADE_ENHANCEMENT.get())) {
            float multiplier = ENHANCEMENT_DAMAGE_MULTIPLIER;
            if (RisingInoliaRingHelper.isZeroingEquipped(caster)) {
                multiplier = BSCommonConfig.RISING_RING_ZEROING_MAGIC_BLADE_ENHANCEMENT_DAMAGE_MULTIPLIER.get().floatValue();
            }
            return damage * multiplier;
        }
        return damage;
    }

    /**
     * Passes both entities straight through with no null checks.
     */
    public static void applyWeaponEnchantmentEffects(LivingEntity sourceEntity, LivingEntity target) {
        EnchantmentHelper.m_44896_(sourceEntity, target);
    }
}
