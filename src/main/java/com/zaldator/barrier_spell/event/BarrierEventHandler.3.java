package com.zaldator.barrier_spell.event;
import com.zaldator.barrier_spell.common.spells.barrier.FlowingBarrierSpell;
import com.zaldator.barrier_spell.common.spells.barrier.GuardBarrierSpell;
import com.zaldator.barrier_spell.common.spells.barrier.MagicSkinSpell;
import com.zaldator.barrier_spell.config.BSCommonConfig;
import com.zaldator.barrier_spell.config.BSSpellData;
import com.zaldator.barrier_spell.entity.barrier.AuraEntity;
import com.zaldator.barrier_spell.entity.barrier.BarrierEntity;
import com.zaldator.barrier_spell.entity.mobs.EsotericSorcererEntity;
import com.zaldator.barrier_spell.item.RisingInoliaRingHelper;
import com.zaldator.barrier_spell.registries.BSAttributeRegistry;
import com.zaldator.barrier_spell.registries.BSDamageTypeRegistry;
import com.zaldator.barrier_spell.registries.BSMobEffectRegistry;
import com.zaldator.barrier_spell.util.BSDamageSources;
import com.zaldator.barrier_spell.util.BSSpellUtils;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class BarrierEventHandler {

    /**
     * Re-entrancy guard: the damage re-applied as origin magic fires LivingDamageEvent again, and
     * this flag stops that nested event from being converted a second time.
     */
    private static final ThreadLocal<Boolean> APPLYING_SORCERER_ORIGIN_DAMAGE = ThreadLocal.withInitial(() -> false);
    /**
     * Re-entrancy guard for the direct-health portion, which is applied as a separate hit while
     * the original damage event is still running.
     */
    private static final ThreadLocal<Boolean> APPLYING_EXTERNAL_DIRECT_DAMAGE = ThreadLocal.withInitial(() -> false);
    /**
     * Fixed UUID so the resist modifier added in onLivingHurtPenetration can be found and removed
     * again in onLivingDamage.
     */
    private static final java.util.UUID PENETRATION_UUID = java.util.UUID.fromString("b7e1c3a4-9f2d-4a8b-8c6e-2d3e4f5a6b7c");


    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        LivingEntity target = event.getEntity();
        Level level = target.m_9236_();
        if (level.f_46443_) return;
        // While the target carries this flag, none of the hurt-stage reductions apply.
        boolean applyingExpectedOriginDamage = target.getPersistentData().m_128441_("esoteric_spell:expected_origin_damage");
        if (applyingExpectedOriginDamage) return;

        applyMagicSkin(event, target);
        // Order matters: magic skin runs first, flowing barrier runs only on what remains, and the
        // later steps run only if damage is still left.
        if (!event.isCanceled() && !(event.getAmount() <= 0)) {
            applyFlowingBarrier(event, target);
            if (!event.isCanceled() && !(event.getAmount() <= 0)) {
                triggerCounterDevices(event, target);
                applyRisingRingHurtReduction(event, target);
                applyStoneSkinAbsorption(event, target);
            } else {
                return;
            }
        } else {
            return;
        }

        // Captured after the earlier reductions, so the guard barrier absorbs from the already
        // reduced amount.
        final float ORIGINAL_DAMAGE = event.getAmount();
        if(ORIGINAL_DAMAGE <= 0) return;

        double MAX_RADIUS = BSCommonConfig.BARRIER_RADIUS_CAP.get();
        List<BarrierEntity> barriers = level.m_45976_(BarrierEntity.class,
                new AABB(target.m_20183_()).m_82400_(MAX_RADIUS));

        // The first guard barrier covering an ally absorbs part of the damage
        for (BarrierEntity barrier : barriers) {
            // Only the first qualifying barrier in list order is used, not the nearest one.
            if (!"guard_barrier".equals(barrier.getSpellId()) || !barrier.m_6084_()) continue;
            LivingEntity owner = barrier.getOwner();
            if (owner == null ||
                    !BSSpellUtils.isBarrierAlly(owner, target, true)) continue;

            double distSq = target.m_20280_(barrier);
            float radius = barrier.getRadius();
            // Compares squared distances, which avoids a square root.
            if (distSq > radius * radius) continue;

            float shield = BSSpellUtils.getScaledBarrierValue(
                    BSSpellUtils.findSpellByShortKey(barrier.getSpellId()),
                    barrier.getSpellLevel(),
                    owner,
                    BSSpellData.getFloat(barrier.getSpellId(), "baseShield", 12.0f),
                    BSSpellData.getFloat(barrier.getSpellId(), "shieldPerLevel", 2.0f)
            );
            if (shield <= 0.0f) continue;

            float absorbCap = GuardBarrierSpell.getAbsorbCapFor(target);
            // A negative cap means no cap applies.
            if (absorbCap >= 0.0f) {
                shield = Math.min(shield, absorbCap);
            }

            // Example: damage 20 against shield 12 leaves 8. The shield value is not spent here,
            // so each hit is capped separately.
            float absorbed = Math.min(ORIGINAL_DAMAGE, shield);
            event.setAmount(ORIGINAL_DAMAGE - absorbed);
            break;
        }
    }

    private static void applyStoneSkinAbsorption(LivingHurtEvent event, LivingEntity target) {
        float incoming = event.getAmount();
        // Hits of 0.1 or less are ignored, so they never consume the one-tick minimum.
        if (incoming <= 0.1f) {
            return;
        }

        MobEffectInstance stoneSkin = target.m_21124_(BSMobEffectRegistry.STONE_SKIN.get());
        if (stoneSkin == null || stoneSkin.m_19557_() <= 0) {
            return;
        }

        // The remaining effect duration is spent as absorption capacity
        float capacityPerTick = event.getSource().m_269533_(DamageTypeTags.f_268745_) ? 0.002f : 0.01f;
        // Example: 600 ticks remaining at 0.01 per tick gives 6 damage of capacity.
        float capacity = stoneSkin.m_19557_() * capacityPerTick;
        if (capacity <= 0.0f) {
            return;
        }

        float absorbed = Math.min(incoming, capacity);
        // Example: absorbing 2.5 at 0.01 per tick costs 250 ticks. At least one tick is always
        // consumed.
        int consumedTicks = Math.max(1, (int) Math.ceil(absorbed / capacityPerTick));
        int remainingTicks = Math.max(0, stoneSkin.m_19557_() - consumedTicks);
        event.setAmount(Math.max(0.0f, incoming - absorbed));

        // The effect is removed rather than left at zero duration.
        if (remainingTicks > 0) {
            BSSpellUtils.setEffectDuration(target, BSMobEffectRegistry.STONE_SKIN.get(), remainingTicks, stoneSkin.m_19564_());
        } else {
            target.m_21195_(BSMobEffectRegistry.STONE_SKIN.get());
        }
    }

    @SubscribeEvent
    public static void onLivingHurtPenetration(LivingHurtEvent event) {
        LivingEntity target = event.getEntity();
        if (target.m_9236_().f_46443_) return;

        LivingEntity attacker = event.getSource().m_7639_() instanceof LivingEntity le ? le : null;
        if (attacker == null) return;

        AttributeInstance penAttr = attacker.m_21051_(BSAttributeRegistry.BARRIER_SPELL_PENETRATION.get());
        if (penAttr == null) return;

        double penetration = penAttr.m_22135_();
        // A penetration of 1.0 is neutral. The tolerance absorbs floating-point error.
        if (Math.abs(penetration - 1.0) < 1e-6) return;

        double overArmorPenetration = penetration - 1.0;

        // Temporary resist modifier, removed again in onLivingDamage
        Optional.of(target)
                .map(LivingEntity::m_21204_)
                .filter(attrs -> attrs.m_22171_(BSAttributeRegistry.BARRIER_MAGIC_RESIST.get()))
                .map(attrs -> attrs.m_22146_(BSAttributeRegistry.BARRIER_MAGIC_RESIST.get()))
                .filter(Objects::nonNull)
                .filter(inst -> inst.m_22111_(PENETRATION_UUID) == null)
                .ifPresent(inst ->
                        inst.m_22118_(new AttributeModifier(
                                PENETRATION_UUID,
                                "barrier_spell_penetration",
                                overArmorPenetration * -1.0,
                                AttributeModifier.Operation.MULTIPLY_TOTAL
                        ))
                );
    }

    @SubscribeEvent
    public static void onFastReactionDodge(LivingHurtEvent event) {
        if (event.getAmount() <= 0) return;

        LivingEntity target = event.getEntity();
        Level level = target.m_9236_();
        if (level.f_46443_) return;

        // The cast holds because client levels returned above.
        for (AuraEntity aura : getLoadedAuras((ServerLevel) level)) {
            if (!aura.m_6084_() || !"fast_reaction_aura".equals(aura.getSpellId())) {
                continue;
            }

            LivingEntity owner = aura.getOwner();
            if (owner == null || !BSSpellUtils.isBarrierAlly(owner, target, true)) {
                continue;
            }

            if (target.m_20280_(aura) > aura.getRadius() * aura.getRadius()) {
                continue;
            }

            // Each spell level adds 5%. Level 4 gives 20%, capped at 100% from level 20.
            float chance = Math.min(1.0f, aura.getSpellLevel() * 0.05f);
            if (level.f_46441_.m_188501_() < chance) {
                event.setAmount(0.0f);
                event.setCanceled(true);
            }
            // Only the first qualifying aura rolls, even when the dodge fails.
            return;
        }
    }

    /**
     * HIGHEST priority makes this split happen before onLivingDamage, so the later reductions only
     * see the normal portion.
     */
    @SubscribeEvent(priority = net.minecraftforge.eventbus.api.EventPriority.HIGHEST)
    public static void onExternalMagicDamageDirectHealth(LivingDamageEvent event) {
        var target = event.getEntity();
        if (target.m_9236_().f_46443_) {
            return;
        }

        var source = event.getSource();
        float amount = event.getAmount();
        if (amount <= 0.0f) {
            return;
        }

        if (BSDamageSources.isPatchingDamage()
                || APPLYING_SORCERER_ORIGIN_DAMAGE.get()
                || APPLYING_EXTERNAL_DIRECT_DAMAGE.get()
                || target.getPersistentData().m_128441_("esoteric_spell:expected_origin_damage")
                || target instanceof EsotericSorcererEntity
                || BSDamageSources.isDummyTarget(target)
                || source.m_7639_() instanceof EsotericSorcererEntity
                || !com.zaldator.barrier_spell.config.BSCommonConfig.ESOTERIC_DIRECT_HEALTH_ENABLED.get()
                || source.m_276093_(BSDamageTypeRegistry.ORIGIN_MAGIC)
                || (!source.m_269533_(BSDamageTypeRegistry.BARRIER_MAGIC_TAG) && !source.m_269533_(BSDamageTypeRegistry.MAGIC_DAMAGE_TAG))
                || !com.zaldator.barrier_spell.config.BSCommonConfig.ESOTERIC_MAGIC_DAMAGE_DIRECT_HEALTH.get()) {
            return;
        }

        ResourceKey<DamageType> damageType = source.m_269150_().m_203543_().orElse(null);
        if (damageType == null) {
            return;
        }

        Entity directEntity = source.m_7640_();
        Entity causingEntity = source.m_7639_();
        if (directEntity == null && causingEntity == null) {
            return;
        }
        if (!BSDamageSources.isDirectHealthSourceAllowed(target.m_9236_(), damageType, directEntity, causingEntity)) {
            return;
        }

        String spellKey = BSDamageSources.resolveSpellKey(directEntity);
        float scaledAmount = BSSpellUtils.scaleSpellDamage(spellKey, amount);
        float directFraction = BSDamageSources.directFraction(source);
        boolean cooldownOk = BSDamageSources.passesDirectCooldown(target, source);
        // If the cooldown check fails, the whole scaled amount stays normal damage. Example:
        // scaled 10 with fraction 0.3 gives 3 direct and 7 normal.
        float directAmount = cooldownOk ? scaledAmount * directFraction : 0.0f;
        float normalAmount = scaledAmount - directAmount;
        // Set before the threshold check, so spell scaling applies even when no direct portion
        // follows.
        event.setAmount(Math.max(0.0f, normalAmount));

        if (directAmount <= 0.0001f) {
            return;
        }

        APPLYING_EXTERNAL_DIRECT_DAMAGE.set(true);
        try {
            boolean applied = BSDamageSources.applyDirectHealthPortion(target, directAmount, damageType, directEntity, causingEntity);
            if (applied) {
                // Reset only when the direct portion actually landed.
                target.f_19802_ = 0;
            }
        } finally {
            APPLYING_EXTERNAL_DIRECT_DAMAGE.set(false);
        }
    }

    @SubscribeEvent
    public static void onLivingDamage(LivingDamageEvent event) {
        var target = event.getEntity();
        if (target.m_9236_().f_46443_) return;
        // Damage from the sorcerer is converted into origin magic damage
        if (!APPLYING_SORCERER_ORIGIN_DAMAGE.get()
                && event.getSource().m_7639_() instanceof EsotericSorcererEntity sorcerer
                && (BSCommonConfig.ESOTERIC_SORCERER_STRONG_INOLIA.get()
                || BSCommonConfig.ESOTERIC_SORCERER_STRONG_ORIGIN.get())
                && !event.getSource().m_276093_(BSDamageTypeRegistry.ORIGIN_MAGIC)
                && event.getAmount() > 0.0f) {
            // The original hit is zeroed and re-dealt as origin magic. The return below skips all
            // other handling of the original event.
            float amount = event.getAmount();
            event.setAmount(0.0f);
            APPLYING_SORCERER_ORIGIN_DAMAGE.set(true);
            try {
                Entity direct = event.getSource().m_7640_();
                BSDamageSources.applyDamage(target, amount, BSDamageTypeRegistry.ORIGIN_MAGIC, direct == null ? sorcerer : direct, sorcerer);
            } finally {
                APPLYING_SORCERER_ORIGIN_DAMAGE.set(false);
            }
            return;
        }

        // Runs before the expected-origin early return, so flagged hits are still tracked.
        trackRecentDamage(event, target);

        if (target.getPersistentData().m_128441_("esoteric_spell:expected_origin_damage")) {
            triggerChaseDevices(event, target);
            return;
        }

        applyOutgoingEffectMultipliers(event);
        applySanctuaryReduction(event, target);

        applyAspisSoulReduction(event, target);

        applyProtectionBarrierReduction(event, target);

        applyAegisBarrierReduction(event, target);

        applyEnergyAuraIncomingMultiplier(event, target);

        applySpellCalibrationInvulnerabilityReduction(event, target);



        // Removes the temporary penetration modifier only after the reduction steps above, so
        // those steps see the lowered resist.
        Optional.of(target)
                .map(LivingEntity::m_21204_)
                .filter(attrs -> attrs.m_22171_(BSAttributeRegistry.BARRIER_MAGIC_RESIST.get()))
                .map(attrs -> attrs.m_22146_(BSAttributeRegistry.BARRIER_MAGIC_RESIST.get()))
                .filter(Objects::nonNull)
                .ifPresent(inst -> inst.m_22120_(PENETRATION_UUID));



        trackNamesisDamage(event);
        triggerChaseDevices(event, target);
        applyRisingRingOffenseEffects(event, target);

        breakFragileAuras(event, target);
    }

    private static void applyFlowingBarrier(LivingHurtEvent event, LivingEntity target) {
        // Hits without a causing entity are not reduced.
        if (event.getAmount() <= 0 || event.getSource().m_7639_() == null) {
            return;
        }

        int level = 0;
        MobEffectInstance effect = target.m_21124_(BSMobEffectRegistry.FLOWING_BARRIER.get());
        if (effect != null) {
            // The amplifier is zero-based, so amplifier 0 counts as level 1. The casting level
            // wins if it is higher.
            level = effect.m_19564_() + 1;
        }

        MagicData magicData = MagicData.getPlayerMagicData(target);
        if (magicData != null && magicData.isCasting() && "esoteric_spell:flowing_barrier".equals(magicData.getCastingSpellId())) {
            level = Math.max(level, magicData.getCastingSpellLevel());
        }

        if (level <= 0) {
            return;
        }

        float incomingDamage = event.getAmount();
        float reduction = FlowingBarrierSpell.getReduction(level);
        event.setAmount(Math.max(0.0f, incomingDamage * (1.0f - reduction)));

        if (magicData != null) {
            // Mana return uses the damage from before the reduction.
            magicData.addMana(incomingDamage * FlowingBarrierSpell.getManaReturnMultiplier(level));
        }
    }

    private static void applyMagicSkin(LivingHurtEvent event, LivingEntity target) {
        MobEffectInstance effect = target.m_21124_(BSMobEffectRegistry.MAGIC_SKIN.get());
        if (effect == null || !(target instanceof Player player)) {
            return;
        }

        MagicData magicData = MagicData.getPlayerMagicData(player);
        if (magicData == null) {
            return;
        }

        // Floor of 1 avoids division by zero when max mana is 0.
        double maxMana = Math.max(1.0, player.m_21133_(AttributeRegistry.MAX_MANA.get()));
        boolean zeroingMaximum = RisingInoliaRingHelper.isZeroingEquipped(player)
                && BSCommonConfig.RISING_RING_ZEROING_MAGIC_SKIN_ENABLED.get()
                && BSCommonConfig.RISING_RING_ZEROING_MAGIC_SKIN_ALWAYS_MAX_REDUCTION.get();
        // The ratio is clamped to [0, 1]. The zeroing ring option forces the full ratio.
        float currentManaRatio = zeroingMaximum ? 1.0f : Mth.m_14036_((float) (magicData.getMana() / maxMana), 0.0f, 1.0f);
        // Example: ratio 0.5 and full-mana reduction 0.6 give 0.3, then the configured cap
        // applies.
        float reduction = Math.min(BSCommonConfig.MAGIC_SKIN_REDUCTION_CAP.get().floatValue(),
                currentManaRatio * MagicSkinSpell.getFullManaReduction(effect.m_19564_() + 1));
        // Full reduction cancels the hit instead of leaving a zero amount.
        if (reduction >= 1.0f) {
            event.setAmount(0.0f);
            event.setCanceled(true);
        } else if (reduction > 0.0f) {
            event.setAmount(event.getAmount() * (1.0f - reduction));
        }
    }

    public static void applyMagicBladeWeaponHit(ItemStack weapon, LivingEntity attacker, LivingEntity target) {
        // Server only, and skipped for empty weapons and dead targets.
        if (attacker.m_9236_().f_46443_ || weapon.m_41619_() || !target.m_6084_()) return;
        applyMagicBladeEffects(attacker, target, weapon, 1.0f, true);
        applyMagicBladeAbsorb(attacker);
        triggerEchantedSpell(attacker, target);
    }

    public static void applyMagicBladeSlashSynergy(LivingEntity attacker, LivingEntity target) {
        if (attacker.m_9236_().f_46443_ || !target.m_6084_()) return;
        // Uses the main-hand item and passes 0.5 where a direct weapon hit passes 1.0.
        applyMagicBladeEffects(attacker, target, attacker.m_21205_(), 0.5f, true);
    }

}
