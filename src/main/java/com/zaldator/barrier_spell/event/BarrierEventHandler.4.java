package com.zaldator.barrier_spell.event;

import com.zaldator.barrier_spell.common.spells.barrier.FamiliaSymphonyHandler;
import com.zaldator.barrier_spell.common.spells.barrier.MagicBladeAbsorbSpell;
import com.zaldator.barrier_spell.common.spells.barrier.MagicBladeConversionSpell;
import com.zaldator.barrier_spell.common.spells.barrier.MagicBladeEnchantingSpell;
import com.zaldator.barrier_spell.config.BSCommonConfig;
import com.zaldator.barrier_spell.item.RisingInoliaRingHelper;
import com.zaldator.barrier_spell.network.BSNetwork;
import com.zaldator.barrier_spell.registries.BSDamageTypeRegistry;
import com.zaldator.barrier_spell.registries.BSMobEffectRegistry;
import com.zaldator.barrier_spell.registries.BSSpellRegistry;
import com.zaldator.barrier_spell.util.BSDamageSources;
import com.zaldator.barrier_spell.util.BSSpellUtils;
import io.redspace.ironsspellbooks.api.events.SpellOnCastEvent;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.ICastData;
import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.capabilities.magic.TargetEntityCastData;
import io.redspace.ironsspellbooks.entity.spells.target_area.TargetedAreaEntity;
import io.redspace.ironsspellbooks.spells.TargetedTargetAreaCastData;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import org.joml.Vector3f;

public class BarrierEventHandler {
    /**
     * Queued on cast and drained by the server tick once the due tick is reached.
     */
    private static final List<PendingManaRefund> pendingRisingRingManaRefunds = new ArrayList<>();
    private static final List<PendingZeroingExpansion> pendingZeroingExpansions = new ArrayList<>();
    private static final ThreadLocal<Boolean> APPLYING_MAGIC_BLADE_DAMAGE = ThreadLocal.withInitial(() -> false);
    /**
     * A fixed UUID lets the same modifier be found and removed on every tick.
     */
    private static final UUID RISING_RING_LOW_MANA_REGEN_UUID =
            UUID.fromString("dd9e71f2-ae11-41f2-9177-dbb117d8a24e");

    private record PendingManaRefund(UUID playerId, double amount, long dueTick) {
    }

    private record PendingZeroingExpansion(UUID playerId, int spellLevel, long dueTick,
                                           PendingZeroingExpansion.Type type) {
        private enum Type {
            BARRIER,
            AURA
        }
    }

    private static void applyMagicBladeEffects(LivingEntity attacker, LivingEntity target,
                                               ItemStack weapon, float excessDamage, boolean consumeConversionMana) {
        // The flag makes a nested call on the same thread return at once, so the damage dealt
        // below cannot start another round of blade effects from inside this one.
        if (APPLYING_MAGIC_BLADE_DAMAGE.get()) {
            return;
        }
        APPLYING_MAGIC_BLADE_DAMAGE.set(true);
        try {
            // Barrier power is computed once and shared by the conversion and enchanting damage
            // below.
            float barrierPower = BSSpellUtils.getTotalBarrierPower(
                    BSSpellUtils.getConfiguredSchoolOf("magic_blade_conversion"),
                    attacker
            );
            MobEffectInstance conversion =
                    attacker.getEffect(BSMobEffectRegistry.MAGIC_BLADE_CONVERSION.get());
            if (conversion != null
                    && attacker.getPersistentData().getInt("esoteric_spell:magic_blade_conversion_cooldown") <= 0) {
                // Effect amplifiers start at 0, so +1 gives the spell level. For example,
                // amplifier 2 is level 3.
                int amplifier = conversion.getAmplifier() + 1;
                int triggerManaCost = MagicBladeConversionSpell.getTriggerManaCost(
                        amplifier,
                        RisingInoliaRingHelper.isZeroingEquipped(attacker)
                );
                MagicData magicData = MagicData.getPlayerMagicData(attacker);
                boolean creativePlayer = attacker instanceof Player player && (player.isCreative() || player.getAbilities().instabuild);
                // When consumeConversionMana is false the trigger always fires and no mana is
                // checked or taken.
                boolean canAfford = !consumeConversionMana || triggerManaCost <= 0 || creativePlayer
                        || (magicData != null && magicData.getMana() >= triggerManaCost);
                if (canAfford) {
                    // Only creative mode skips the mana payment here
                    if (consumeConversionMana && triggerManaCost > 0 && magicData != null
                            && (!(attacker instanceof Player payer) || !payer.isCreative())) {
                        magicData.setMana(Math.max(0.0F, magicData.getMana() - triggerManaCost));
                    }
                    float damage = (float) attacker.getAttributeValue(Attributes.ATTACK_DAMAGE)
                            * MagicBladeConversionSpell.getConversionRatio(amplifier)
                            * barrierPower;
                    // Example: attack damage 10, ratio 0.5, barrier power 1.2 and excessDamage 1
                    // give 6 damage.
                    damage *= excessDamage;
                    dealMagicBladeDamage(attacker, target, damage);
                    float cooldownMultiplier = RisingInoliaRingHelper.isZeroingEquipped(attacker)
                            && BSCommonConfig.RISING_RING_ZEROING_MAGIC_BLADE_CONVERSION_ENABLED.get()
                            ? BSCommonConfig.RISING_RING_ZEROING_MAGIC_BLADE_CONVERSION_COOLDOWN_MULTIPLIER.get().floatValue()
                            : 1.0F;
                    // Base cooldown 4, scaled and never below 1. A multiplier of 0.5 gives 2, and
                    // 0.1 gives round(0.4) = 0, which is raised to 1.
                    attacker.getPersistentData().putInt(
                            "esoteric_spell:magic_blade_conversion_cooldown",
                            Math.max(1, Math.round(4 * cooldownMultiplier))
                    );
                }
            }

            MobEffectInstance enchanting =
                    attacker.getEffect(BSMobEffectRegistry.MAGIC_BLADE_ENCHANTING.get());
            if (enchanting != null
                    && attacker.getPersistentData().getInt("esoteric_spell:magic_blade_enchanting_cooldown") <= 0) {
                int amplifier = enchanting.getAmplifier() + 1;
                float weaponDamage = getWeaponPanelDamage(weapon);
                float damage = weaponDamage
                        * MagicBladeEnchantingSpell.getConversionRatio(amplifier, attacker)
                        * barrierPower;
                damage *= excessDamage;
                dealMagicBladeDamage(attacker, target, damage);
                float cooldownMultiplier = RisingInoliaRingHelper.isZeroingEquipped(attacker)
                        && BSCommonConfig.RISING_RING_ZEROING_MAGIC_BLADE_ENCHANTING_ENABLED.get()
                        ? BSCommonConfig.RISING_RING_ZEROING_MAGIC_BLADE_ENCHANTING_COOLDOWN_MULTIPLIER.get().floatValue()
                        : 1.0F;
                // Base cooldown 2. A multiplier of 0.5 gives 1, and anything lower is still held
                // at 1.
                attacker.getPersistentData().putInt(
                        "esoteric_spell:magic_blade_enchanting_cooldown",
                        Math.max(1, Math.round(2 * cooldownMultiplier))
                );
            }
        } finally {
            // Reset in finally so that an exception during damage cannot leave the flag set, which
            // would turn off blade effects on this thread for good.
            APPLYING_MAGIC_BLADE_DAMAGE.set(false);
        }
    }

    /**
     * Panel damage starts at 1.0 and adds only ADDITION main-hand attack modifiers; multiply
     * operations are ignored. A weapon with +6 gives 7. An empty hand gives 0, so enchanting then
     * deals no damage.
     */
    private static float getWeaponPanelDamage(ItemStack weapon) {
        if (weapon.isEmpty()) {
            return 0.0F;
        }
        double baseDamage = 1.0D;
        for (AttributeModifier modifier : weapon.getAttributeModifiers(EquipmentSlot.MAINHAND)
                .get(Attributes.ATTACK_DAMAGE)) {
            if (modifier.getOperation() == AttributeModifier.Operation.ADDITION) {
                baseDamage += modifier.getAmount();
            }
        }
        return (float) Math.max(0.0D, baseDamage);
    }

    private static void dealMagicBladeDamage(LivingEntity attacker, LivingEntity target, float amount) {
        if (amount <= 0.0F || !target.isAlive()) {
            return;
        }
        // Clears the invulnerability frames left by the melee hit, so this extra damage is not
        // swallowed.
        target.invulnerableTime = 0;
        // Conversion and enchanting damage both run under the magic_blade_enchanting key.
        BSSpellUtils.runWithSpellKey("magic_blade_enchanting", () -> BSDamageSources.applyDamage(
                target,
                amount,
                BSDamageTypeRegistry.BARRIER_MAGIC,
                attacker,
                attacker
        ));
    }

    private static void applyMagicBladeAbsorb(LivingEntity attacker) {
        MobEffectInstance absorb = attacker.getEffect(BSMobEffectRegistry.MAGIC_BLADE_ABSORB.get());
        if (absorb == null) {
            return;
        }
        MagicData magicData = MagicData.getPlayerMagicData(attacker);
        if (magicData == null) {
            return;
        }
        magicData.addMana(MagicBladeAbsorbSpell.getManaRestore(absorb.getAmplifier() + 1, attacker));
    }

    private static void triggerEchantedSpell(LivingEntity attacker, LivingEntity target) {
        MobEffectInstance echanted =
                attacker.getEffect(BSMobEffectRegistry.ECHANTED_SPELL.get());
        CompoundTag persistentData = attacker.getPersistentData();
        if (echanted == null || persistentData.getInt("esoteric_spell:echanted_spell_cooldown") > 0) {
            return;
        }
        if (!(attacker.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        // One trigger is picked uniformly from the five values.
        EchantedTrigger trigger = EchantedTrigger.values()[
                attacker.getRandom().nextInt(EchantedTrigger.values().length)];
        int level = echanted.getAmplifier() + 1;
        boolean zeroingTrigger = RisingInoliaRingHelper.isZeroingEquipped(attacker)
                && BSCommonConfig.RISING_RING_ZEROING_ECHANTED_SPELL_ENABLED.get();
        if (zeroingTrigger) {
            // Example: level 3 with a multiplier of 1.5 gives round(4.5) = 5. The result is never
            // below 1.
            level = Math.max(
                    1,
                    Math.round(level * BSCommonConfig.RISING_RING_ZEROING_ECHANTED_SPELL_LEVEL_MULTIPLIER.get().floatValue())
            );
        }
        // This is an effectively final copy, needed by the lambda below.
        int triggeredLevel = level;
        MagicData magicData = MagicData.getPlayerMagicData(attacker);
        if (magicData == null) {
            return;
        }

        // The player's own cast data is saved here and restored in finally, so the borrowed target
        // data never outlives this triggered cast.
        ICastData previousCastData = magicData.getAdditionalCastData();
        AbstractSpell spell = trigger.getSpell();
        try {
            // STORM needs area cast data built around the target; the other triggers take the
            // target entity directly.
            if (trigger == EchantedTrigger.STORM) {
                TargetedAreaEntity area = TargetedAreaEntity.createTargetAreaEntity(
                        serverLevel,
                        target.position(),
                        1F,
                        Utils.packRGB(new Vector3f(0f, 1f, 0.5f)),
                        target
                );
                magicData.setAdditionalCastData(new TargetedTargetAreaCastData(target, area));
            } else {
                magicData.setAdditionalCastData(new TargetEntityCastData(target));
            }
            target.invulnerableTime = 0;
            FamiliaSymphonyHandler.runWithoutCopies(() -> spell.onCast(
                    serverLevel,
                    triggeredLevel,
                    attacker,
                    CastSource.SWORD,
                    magicData
            ));
            // The cooldown is stored only if onCast returns normally. If it throws, no cooldown is
            // set.
            persistentData.putInt(
                    "esoteric_spell:echanted_spell_cooldown",
                    getEchantedCooldownTicks(attacker, trigger.cooldownSeconds, zeroingTrigger)
            );
        } finally {
            magicData.setAdditionalCastData(previousCastData);
        }
    }

    private static int getEchantedCooldownTicks(LivingEntity attacker, int cooldownSeconds, boolean zeroingTrigger) {
        double cooldownReduction = attacker.getAttributeValue(AttributeRegistry.COOLDOWN_REDUCTION.get());
        double multiplier = 2.0D - Utils.softCapFormula(cooldownReduction);
        if (zeroingTrigger) {
            multiplier *= BSCommonConfig.RISING_RING_ZEROING_ECHANTED_SPELL_COOLDOWN_MULTIPLIER.get();
        }
        // Seconds become ticks at 20 per second, truncated and at least 1. With a multiplier of
        // 1.0, AUTO_ARROW's 7 s gives 140 ticks.
        return Math.max(1, (int) (cooldownSeconds * 20.0D * multiplier));
    }

    /**
     * Counts down by one and stops at 0, never going negative.
     */
    private static void decrementCooldown(CompoundTag data, String key) {
        int current = data.getInt(key);
        if (current > 0) {
            data.putInt(key, current - 1);
        }
    }

    private static void tickRisingRingLowManaRegen(LivingEntity entity) {
        AttributeInstance manaRegen = entity.getAttribute(AttributeRegistry.MANA_REGEN.get());
        if (manaRegen == null) {
            return;
        }
        // The modifier is removed on every call, so the bonus is always rebuilt from current mana
        // and disappears once the ring is gone or mana is full. Adding a modifier whose UUID is
        // already present would throw.
        manaRegen.removeModifier(RISING_RING_LOW_MANA_REGEN_UUID);
        if (!RisingInoliaRingHelper.hasEquippedRingCached(entity)) {
            return;
        }
        double maxBonus = BSCommonConfig.RISING_RING_LOW_MANA_REGEN_MAX_BONUS.get();
        if (maxBonus <= 0.0D) {
            return;
        }
        MagicData magicData = MagicData.getPlayerMagicData(entity);
        AttributeInstance maxMana = entity.getAttribute(AttributeRegistry.MAX_MANA.get());
        if (magicData == null || maxMana == null || maxMana.getValue() <= 0.0D) {
            return;
        }
        // Example: max bonus 0.5 with mana at 25/100 gives missing 0.75 and a bonus of 0.375,
        // which is +37.5% of base regen. At full mana the bonus is 0 and no modifier is added.
        double manaRatio = Mth.clamp(magicData.getMana() / maxMana.getValue(), 0.0D, 1.0D);
        double missingManaRatio = 1.0D - manaRatio;
        double bonus = maxBonus * missingManaRatio;
        if (bonus <= 0.0D) {
            return;
        }
        manaRegen.addTransientModifier(new AttributeModifier(
                RISING_RING_LOW_MANA_REGEN_UUID,
                "rising_ring_low_mana_regen",
                bonus,
                AttributeModifier.Operation.MULTIPLY_BASE
        ));
    }

    private static void syncRisingRingMana(LivingEntity entity) {
        MagicData magicData = MagicData.getPlayerMagicData(entity);
        if (magicData == null) {
            return;
        }
        float maxMana = (float) entity.getAttributeValue(AttributeRegistry.MAX_MANA.get());
        if (maxMana <= 0.0F) {
            return;
        }
        // The ratio is clamped to 0..1 before it is sent, even if mana exceeds the max.
        float manaRatio = Mth.clamp(magicData.getMana() / maxMana, 0.0F, 1.0F);
        BSNetwork.sendRisingRingMana(entity, manaRatio);
    }

    /**
     * Each trigger's cooldown in seconds, before cooldown reduction.
     */
    private enum EchantedTrigger {
        AUTO_ARROW(7),
        AUTO_JAVELIN(9),
        AUTO_LANCES(12),
        BLAST(12),
        STORM(16);

        private final int cooldownSeconds;

        EchantedTrigger(int cooldownSeconds) {
            this.cooldownSeconds = cooldownSeconds;
        }

        private AbstractSpell getSpell() {
            return switch (this) {
                case AUTO_JAVELIN -> BSSpellRegistry.AUTO_JAVELIN_MAGIC.get();
                case AUTO_LANCES -> BSSpellRegistry.AUTO_LANCES_MAGIC.get();
                case BLAST -> BSSpellRegistry.BLAST_MAGIC.get();
                case STORM -> BSSpellRegistry.STORM_MAGIC.get();
                case AUTO_ARROW -> BSSpellRegistry.AUTO_ARROW_MAGIC.get();
            };
        }
    }

    /**
     * Each entry drops by one. Entries that would reach 0 are removed rather than stored, so a
     * missing key means no cooldown.
     */
    private static void tickCooldownMap(Map<UUID, Integer> cooldowns) {
        cooldowns.entrySet().removeIf(entry -> {
            int nextCooldown = entry.getValue() - 1;
            if (nextCooldown <= 0) {
                return true;
            }
            entry.setValue(nextCooldown);
            return false;
        });
    }

    private static void scheduleRisingRingManaRefund(SpellOnCastEvent event) {
        // Only casts in the esoteric_spell namespace earn a refund.
        if (!event.getSpellId().startsWith("esoteric_spell:")) {
            return;
        }
        Player player = event.getEntity();
        if (player == null || player.level().isClientSide()) {
            return;
        }
        Optional<ItemStack> ringOpt = RisingInoliaRingHelper.findEquippedRing(player);
        if (ringOpt.isEmpty()) {
            return;
        }
        int manaCost = Math.max(0, event.getManaCost());
        if (manaCost <= 0) {
            return;
        }
        // Zeroing mode adds its extra to the base ratio. For example, cost 100 with 0.2 + 0.1
        // refunds 30 mana.
        double refundRatio = BSCommonConfig.RISING_RING_MANA_REFUND_RATIO.get();
        if (RisingInoliaRingHelper.isZeroingMode(ringOpt.get())) {
            refundRatio += BSCommonConfig.RISING_RING_ZEROING_MANA_REFUND_EXTRA.get();
        }
        if (refundRatio <= 0.0D) {
            return;
        }
        // The refund is paid out on the next tick
        pendingRisingRingManaRefunds.add(new PendingManaRefund(
                player.getUUID(),
                manaCost * refundRatio,
                player.level().getGameTime() + 1L
        ));
    }

    private static void tickRisingRingManaRefunds(MinecraftServer server, long currentTick) {
        if (pendingRisingRingManaRefunds.isEmpty()) {
            return;
        }
        Iterator<PendingManaRefund> iterator = pendingRisingRingManaRefunds.iterator();
        while (iterator.hasNext()) {
            PendingManaRefund refund = iterator.next();
            if (refund.dueTick() > currentTick) {
                continue;
            }
            // Due entries are removed before any check, so a refund or expansion whose player is
            // missing, dead or ringless is dropped, not retried.
            iterator.remove();

            Player player = null;
            // The player is looked up in every loaded level, since they may have changed dimension
            // since the cast.
            for (ServerLevel level : server.getAllLevels()) {
                Entity entity = level.getEntity(refund.playerId());
                if (entity instanceof Player found) {
                    player = found;
                    break;
                }
            }
            if (player == null || !player.isAlive() || !RisingInoliaRingHelper.hasEquippedRing(player)) {
                continue;
            }
            MagicData magicData = MagicData.getPlayerMagicData(player);
            if (magicData == null) {
                continue;
            }
            // The refund is capped at max mana. For example, 90 of 100 mana plus a 30 refund gives
            // 100.
            float maxMana = (float) Math.max(0.0D, player.getAttributeValue(AttributeRegistry.MAX_MANA.get()));
            magicData.setMana(Math.min(maxMana, magicData.getMana() + (float) refund.amount()));
        }
    }

    /**
     * A single cast may queue both a barrier and an aura expansion. Each is due on the next tick,
     * with a level of at least 1.
     */
    private static void scheduleZeroingSynchronousExpansion(SpellOnCastEvent event) {
        Player player = event.getEntity();
        if (player == null || player.level().isClientSide() || !RisingInoliaRingHelper.hasEquippedRing(player)) {
            return;
        }
        String spellId = spellKey(event.getSpellId());
        if (BSCommonConfig.RISING_RING_ZEROING_SYNC_BARRIER_ENABLED.get()
                && isZeroingBarrierExpansionTrigger(spellId)) {
            pendingZeroingExpansions.add(new PendingZeroingExpansion(
                    player.getUUID(),
                    Math.max(1, event.getSpellLevel()),
                    player.level().getGameTime() + 1L,
                    PendingZeroingExpansion.Type.BARRIER
            ));
        }
        if (BSCommonConfig.RISING_RING_ZEROING_SYNC_AURA_ENABLED.get()
                && isZeroingAuraExpansionTrigger(spellId)) {
            pendingZeroingExpansions.add(new PendingZeroingExpansion(
                    player.getUUID(),
                    Math.max(1, event.getSpellLevel()),
                    player.level().getGameTime() + 1L,
                    PendingZeroingExpansion.Type.AURA
            ));
        }
    }

    private static void tickZeroingSynchronousExpansions(MinecraftServer server, long currentTick) {
        if (pendingZeroingExpansions.isEmpty()) {
            return;
        }
        Iterator<PendingZeroingExpansion> iterator = pendingZeroingExpansions.iterator();
        while (iterator.hasNext()) {
            PendingZeroingExpansion expansion = iterator.next();
            if (expansion.dueTick() > currentTick) {
                continue;
            }
            iterator.remove();

            Player player = null;
            for (ServerLevel level : server.getAllLevels()) {
                Entity entity = level.getEntity(expansion.playerId());
                if (entity instanceof Player found) {
                    player = found;
                    break;
                }
            }
            // Scheduling needed only an equipped ring. Zeroing mode is checked here, when the
            // entry comes due, so switching mode in between cancels the expansion.
            if (player == null || !player.isAlive() || !RisingInoliaRingHelper.isZeroingEquipped(player)) {
                continue;
            }
            if (expansion.type() == PendingZeroingExpansion.Type.BARRIER) {
                spawnZeroingSynchronousBarriers(player, expansion.spellLevel());
            } else {
                spawnZeroingSynchronousAuras(player, expansion.spellLevel());
            }
        }
    }

    /**
     * Strips the namespace, so "esoteric_spell:aegis_barrier" becomes "aegis_barrier". A string
     * with no colon is returned unchanged.
     */
    private static String spellKey(String spellId) {
        int namespaceIndex = spellId.indexOf(':');
        return namespaceIndex >= 0 ? spellId.substring(namespaceIndex + 1) : spellId;
    }

    /**
     * Matches bare keys, so a spell with one of these names in any namespace qualifies.
     */
    private static boolean isZeroingBarrierExpansionTrigger(String spellId) {
        return switch (spellId) {
            case "aegis_barrier",
                    "protection_barrier",
                    "sanctuary_barrier",
                    "aspis_soul_barrier",
                    "prayer_barrier",
                    "bless_barrier",
                    "ether_barrier",
                    "gloria_barrier",
                    "mana_change_barrier",
                    "rapid_change_barrier" -> true;
            default -> false;
        };
    }

    private static boolean isZeroingAuraExpansionTrigger(String spellId) {
        return switch (spellId) {
            case "fast_reaction_aura",
                    "immunity_aura",
                    "barrier_aura",
                    "quick_motion_aura",
                    "cycle_aura",
                    "brave_aura" -> true;
            default -> false;
        };
    }

}
