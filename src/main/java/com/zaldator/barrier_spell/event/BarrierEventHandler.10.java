package com.zaldator.barrier_spell.event;

import com.zaldator.barrier_spell.common.spells.barrier.AutoDeviceHelper;
import com.zaldator.barrier_spell.common.spells.barrier.NamesisMagicSpell;
import com.zaldator.barrier_spell.common.spells.barrier.SpellCalibrationSpell;
import com.zaldator.barrier_spell.config.BSCommonConfig;
import com.zaldator.barrier_spell.entity.barrier.AbstractFamiliarEntity;
import com.zaldator.barrier_spell.entity.barrier.AbstractMagicCircleEntity;
import com.zaldator.barrier_spell.entity.barrier.AuraEntity;
import com.zaldator.barrier_spell.entity.barrier.AutoDeviceEntity;
import com.zaldator.barrier_spell.entity.barrier.BarrierEntity;
import com.zaldator.barrier_spell.entity.mobs.EsotericSorcererEntity;
import com.zaldator.barrier_spell.item.RisingInoliaRingHelper;
import com.zaldator.barrier_spell.registries.BSDamageTypeRegistry;
import com.zaldator.barrier_spell.registries.BSEntityRegistry;
import com.zaldator.barrier_spell.registries.BSMobEffectRegistry;
import com.zaldator.barrier_spell.util.BSSpellUtils;
import io.redspace.ironsspellbooks.api.events.CounterSpellEvent;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import org.joml.Vector3f;

public class BarrierEventHandler {
    // Game tick until which each attacker's Namesis level cannot rise again from damage
    private static final Map<UUID, Long> namesisLevelCooldowns = new HashMap<>();
    private static final DustParticleOptions VULCAN_VANISH_PARTICLE = new DustParticleOptions(new Vector3f(1.0f, 0.0f, 1.0f), 1.2f);

    private static void cleanupFamiliarAndDeviceReferenceEffects(Player owner) {
        List<AutoDeviceEntity> devices = AutoDeviceHelper.findOwnedDevices(owner.m_9236_(), owner);
        // The shared duration effect goes only when no device remains at all. Each per-type effect
        // below goes when no remaining device carries that effect.
        if (devices.isEmpty()) {
            owner.m_21195_(BSMobEffectRegistry.AUTO_DEVICE_DURATION.get());
        }
        removeDeviceReferenceEffectWhenMissing(owner, devices, BSMobEffectRegistry.MISSILE_DEVICE.get());
        removeDeviceReferenceEffectWhenMissing(owner, devices, BSMobEffectRegistry.CHASE_DEVICE.get());
        removeDeviceReferenceEffectWhenMissing(owner, devices, BSMobEffectRegistry.COUNTER_DEVICE.get());
        removeDeviceReferenceEffectWhenMissing(owner, devices, BSMobEffectRegistry.VULCAN_DEVICE.get());
        removeDeviceReferenceEffectWhenMissing(owner, devices, BSMobEffectRegistry.SUPPRESS_DEVICE.get());
        removeDeviceReferenceEffectWhenMissing(owner, devices, BSMobEffectRegistry.ARRAY_DEVICE.get());

        List<AbstractFamiliarEntity> familiars = BSSpellUtils.findOwnedFamiliars(owner.m_9236_(), owner, "familia_cat_summon", false);
        // Black Cat is dropped when no familiar is found. The other familiar effects go only when
        // no familiar carries them.
        if (familiars.isEmpty()) {
            owner.m_21195_(BSMobEffectRegistry.FAMILIA_BLACK_CAT.get());
        }
        removeFamiliarReferenceEffectWhenMissing(owner, familiars, BSMobEffectRegistry.FAMILIA_SYMPHONY.get());
        removeFamiliarReferenceEffectWhenMissing(owner, familiars, BSMobEffectRegistry.GUIDE.get());
        removeFamiliarReferenceEffectWhenMissing(owner, familiars, BSMobEffectRegistry.MANA_FEEDBACK.get());
    }

    private static void removeDeviceReferenceEffectWhenMissing(LivingEntity owner, List<AutoDeviceEntity> devices, MobEffect effect) {
        if (owner.m_21023_(effect) && devices.stream().noneMatch(device -> device.getEffect(effect) != null)) {
            owner.m_21195_(effect);
        }
    }

    private static void removeFamiliarReferenceEffectWhenMissing(LivingEntity owner, List<AbstractFamiliarEntity> familiars, MobEffect effect) {
        if (owner.m_21023_(effect) && familiars.stream().noneMatch(familiar -> familiar.getEffect(effect) != null)) {
            owner.m_21195_(effect);
        }
    }

    private static int getDeviceCooldown(LivingEntity owner, int baseTicks) {
        if (!RisingInoliaRingHelper.isZeroingEquipped(owner)
                || !BSCommonConfig.RISING_RING_ZEROING_DEVICE_COMMAND_ENABLED.get()) {
            return baseTicks;
        }
        // Rounded and floored at 1 tick, so a cooldown never reaches zero. 40 × 0.25 gives 10; 2 ×
        // 0.1 rounds to 0 and becomes 1.
        return Math.max(1, Math.round(baseTicks * BSCommonConfig.RISING_RING_ZEROING_DEVICE_COMMAND_COOLDOWN_MULTIPLIER.get().floatValue()));
    }

    private static void spawnVulcanParticles(ServerLevel level, Vec3 pos) {
        level.m_8767_(VULCAN_VANISH_PARTICLE, pos.f_82479_, pos.f_82480_, pos.f_82481_, 18, 0.25, 0.25, 0.25, 0.04);
    }

    private static void applyAspisSoulReduction(LivingDamageEvent event, LivingEntity target) {
        MobEffectInstance effect = target.m_21124_(BSMobEffectRegistry.ASPIS_SOUL.get());
        if (effect == null) {
            return;
        }
        // Each amplifier step adds 10%, capped at 90%. Amplifier 2 gives 30%, so 10 damage becomes
        // 7; amplifier 8 and above all give 90%.
        float reduction = Math.min(0.9f, 0.1f * (effect.m_19564_() + 1));
        event.setAmount(event.getAmount() * (1.0f - reduction));
    }

    private static void applyProtectionBarrierReduction(LivingDamageEvent event, LivingEntity target) {
        // Protection covers only non-magic damage and Aegis only magic damage, so a single hit
        // meets at most one of them.
        if (event.getAmount() <= 0.0f || isMagicDamage(event)) {
            return;
        }
        applyBarrierDamageReduction(event, target, "protection_barrier");
    }

    private static void applyAegisBarrierReduction(LivingDamageEvent event, LivingEntity target) {
        if (event.getAmount() <= 0.0f || !isMagicDamage(event)) {
            return;
        }
        applyBarrierDamageReduction(event, target, "aegis_barrier");
    }

    private static void applyBarrierDamageReduction(LivingDamageEvent event, LivingEntity target, String spellId) {
        Level level = target.m_9236_();
        double scanRadius = BSCommonConfig.BARRIER_RADIUS_CAP.get();
        List<BarrierEntity> barriers = level.m_45976_(
                BarrierEntity.class,
                new AABB(target.m_20183_()).m_82400_(scanRadius)
        );
        for (BarrierEntity barrier : barriers) {
            if (!spellId.equals(barrier.getSpellId()) || !barrier.m_6084_()) {
                continue;
            }
            LivingEntity owner = barrier.getOwner();
            if (owner == null || !BSSpellUtils.isBarrierAlly(owner, target, true)) {
                continue;
            }
            // Squared distance is compared with the squared radius. The scan box is sized by the
            // radius cap, so a barrier whose centre lies beyond the cap is never found, whatever
            // its radius.
            if (target.m_20280_(barrier) > barrier.getRadius() * barrier.getRadius()) {
                continue;
            }

            // 5% plus 1% per spell level, capped at 85% from level 80. Level 10 gives 15%. Levels
            // of 0 or below count as 1 (6%).
            float reduction = Math.min(0.85f, 0.05f + 0.01f * Math.max(1, barrier.getSpellLevel()));
            event.setAmount(event.getAmount() * (1.0f - reduction));
            // Only the first qualifying barrier applies, so overlapping barriers of the same spell
            // never stack.
            return;
        }
    }

    private static boolean isMagicDamage(LivingDamageEvent event) {
        // Damage counts as magic if it carries either tag.
        return event.getSource().m_269533_(DamageTypeTags.f_268731_)
                || event.getSource().m_269533_(BSDamageTypeRegistry.MAGIC_DAMAGE_TAG);
    }

    private static void applySpellCalibrationInvulnerabilityReduction(LivingDamageEvent event, LivingEntity target) {
        if (event.getAmount() <= 0.0f || !event.getSource().m_269533_(BSDamageTypeRegistry.BARRIER_MAGIC_TAG)) {
            return;
        }
        if (!(event.getSource().m_7639_() instanceof LivingEntity attacker)) {
            return;
        }

        MobEffectInstance effect = attacker.m_21124_(BSMobEffectRegistry.SPELL_CALIBRATION.get());
        if (effect == null) {
            return;
        }

        int level = effect.m_19564_() + 1;
        // At or past a full reduction, f_19802_ is cleared outright rather than scaled.
        if (level * SpellCalibrationSpell.getInvulnerabilityReductionPerLevel() >= 1.0f) {
            target.f_19802_ = 0;
            return;
        }

        float keepRatio = Math.max(0.0f, 1.0f - level * SpellCalibrationSpell.getInvulnerabilityReductionPerLevel());
        // Truncates toward zero. With 0.2 per level at level 3, keepRatio is 0.4 and 20 becomes 8.
        target.f_19802_ = (int) (target.f_19802_ * keepRatio);
    }

    private static void applySanctuaryReduction(LivingDamageEvent event, LivingEntity target) {
        if (event.getAmount() <= 0.0f) {
            return;
        }

        Level level = target.m_9236_();
        double scanRadius = BSCommonConfig.BARRIER_RADIUS_CAP.get();
        List<BarrierEntity> barriers = level.m_45976_(
                BarrierEntity.class,
                new AABB(target.m_20183_()).m_82400_(scanRadius)
        );
        for (BarrierEntity barrier : barriers) {
            if (!"sanctuary_barrier".equals(barrier.getSpellId()) || !barrier.m_6084_()) {
                continue;
            }
            LivingEntity owner = barrier.getOwner();
            if (owner == null || !BSSpellUtils.isBarrierAlly(owner, target, true)) {
                continue;
            }
            if (target.m_20280_(barrier) > barrier.getRadius() * barrier.getRadius()) {
                continue;
            }

            int spellLevel = Math.max(1, barrier.getSpellLevel());
            // Only hits at or below max health times level times 2% qualify. Level 5 on 20 health
            // gives a 2.0 threshold. A larger hit skips this barrier but may still match another
            // sanctuary barrier with a higher level.
            float threshold = target.m_21233_() * spellLevel * 0.02f;
            if (event.getAmount() > threshold) {
                continue;
            }

            // 10% per level, capped at 90% from level 9.
            float reduction = Math.min(0.9f, 0.1f * spellLevel);
            event.setAmount(event.getAmount() * (1.0f - reduction));
            return;
        }
    }

    private static void applyOutgoingEffectMultipliers(LivingDamageEvent event) {
        if (event.getAmount() <= 0.0f || !(event.getSource().m_7639_() instanceof LivingEntity attacker)) {
            return;
        }

        float multiplier = 1.0f;
        MobEffectInstance brave = attacker.m_21124_(BSMobEffectRegistry.BRAVE.get());
        if (brave != null) {
            // Each Brave step adds 4% and each Guarding step removes 5%, and the two multiply.
            // Amplifier 1 of both gives 1.08 × 0.9 = 0.972.
            multiplier *= 1.0f + 0.04f * (brave.m_19564_() + 1);
        }
        MobEffectInstance guarding = attacker.m_21124_(BSMobEffectRegistry.GUARDING.get());
        if (guarding != null) {
            multiplier *= Math.max(0.0f, 1.0f - 0.05f * (guarding.m_19564_() + 1));
        }

        if (attacker.m_21023_(BSMobEffectRegistry.ENERGY_AURA.get()) && !(attacker instanceof EsotericSorcererEntity)) {
            // Energy Aura halves outgoing damage for everyone except Esoteric Sorcerers; the
            // incoming side below triples it for all.
            multiplier *= 0.5f;
        }

        event.setAmount(event.getAmount() * multiplier);
    }

    private static void applyEnergyAuraIncomingMultiplier(LivingDamageEvent event, LivingEntity target) {
        if (event.getAmount() <= 0.0f) {
            return;
        }
        if (target.m_21023_(BSMobEffectRegistry.ENERGY_AURA.get())) {
            event.setAmount(event.getAmount() * 3.0f);
        }
    }

    private static void trackNamesisDamage(LivingDamageEvent event) {
        if (event.getAmount() <= 0.0f || !(event.getSource().m_7639_() instanceof LivingEntity attacker)) {
            return;
        }
        if (!NamesisMagicSpell.isActive(attacker)) {
            return;
        }
        int level = NamesisMagicSpell.getNamesisLevel(attacker);
        // Level 20 is the ceiling; no more levels are tracked from there.
        if (level >= 20) {
            return;
        }

        UUID uuid = attacker.m_20148_();
        long currentTick = attacker.m_9236_().m_46467_();
        // An attacker gains at most one Namesis step per cooldown window, however many hits land.
        // The map is static and keyed by UUID, so it spans every level.
        if (namesisLevelCooldowns.getOrDefault(uuid, 0L) > currentTick) {
            return;
        }

        // The cooldown is stored before the levels are added. With the zeroing ring and config
        // both enabled, each step adds 2.
        namesisLevelCooldowns.put(uuid, currentTick + NamesisMagicSpell.getDamageLevelCooldownTicks());
        int increment = RisingInoliaRingHelper.isZeroingEquipped(attacker)
                && BSCommonConfig.RISING_RING_ZEROING_NAMESIS_DOUBLE_STACK_ENABLED.get() ? 2 : 1;
        NamesisMagicSpell.addStateLevels(attacker, increment);
    }

    private static void breakFragileAuras(LivingDamageEvent event, LivingEntity target) {
        if (event.getAmount() <= 0.0f) {
            return;
        }
        // Esoteric Sorcerers keep their auras when hit.
        if (target instanceof EsotericSorcererEntity) {
            return;
        }
        Level level = target.m_9236_();
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }

        boolean removedEnergyAura = false;
        // Scans every loaded aura in the level, not just nearby ones. Any positive hit therefore
        // removes all of the target's auras wherever they are.
        for (AuraEntity aura : getLoadedAuras(serverLevel)) {
            if (!aura.m_6084_()) {
                continue;
            }
            Optional<java.util.UUID> ownerId = aura.getOwnerUUID();
            // Auras without an owner UUID are never removed here.
            if (ownerId.isPresent() && ownerId.get().equals(target.m_20148_())) {
                if (isEnergyAuraSpell(aura.getSpellId())) {
                    removedEnergyAura = true;
                }
                aura.m_146870_();
            }
        }
        // The Energy Aura effect is cleared only when one of the removed auras was an energy aura
        // spell.
        if (removedEnergyAura) {
            target.m_21195_(BSMobEffectRegistry.ENERGY_AURA.get());
        }
    }

    @SubscribeEvent
    public static void onCounterSpell(CounterSpellEvent event) {
        Entity target = event.target;
        Entity caster = event.caster;

        // 防御：确保 target 和 caster 都不为 null
        if (target == null || caster == null) {
            return;
        }

        Level level = target.m_9236_();
        // Runs only where f_46443_ is false.
        if (level.f_46443_) {
            return;
        }

        // While this option is on, counterspells on esoteric spell entities are cancelled. Every
        // counterspell then returns before any barrier, aura or circle handling, whatever its
        // target.
        if (BSCommonConfig.ESOTERIC_SPELLS_IGNORE_COUNTERSPELL.get()) {
            if (BSEntityRegistry.isEsotericSpellEntity(target)) {
                event.setCanceled(true);
            }
            return;
        }

        // Twice the radius cap, matching the later checks against twice each entity's own radius
        // (radius² × 4).
        double scanRadius = BSCommonConfig.BARRIER_RADIUS_CAP.get() * 2.0;
        List<BarrierEntity> barriers = level.m_45976_(
                BarrierEntity.class,
                new AABB(target.m_20183_()).m_82400_(scanRadius)
        );
        for (BarrierEntity barrier : barriers) {
            if (!barrier.m_6084_()) continue;
            if (target.m_20280_(barrier) > barrier.getRadius() * barrier.getRadius() * 4.0f) continue;

            LivingEntity barrierOwner = barrier.getOwner();
            if (barrierOwner == null) continue;

            // The entity learns whether its own owner cast the counterspell.
            boolean isOwner = caster.m_20148_().equals(barrierOwner.m_20148_());
            barrier.onCounterspell(isOwner);
        }

        List<AuraEntity> auras = level.m_45976_(
                AuraEntity.class,
                new AABB(target.m_20183_()).m_82400_(scanRadius)
        );
        for (AuraEntity aura : auras) {
            if (!aura.m_6084_()) continue;
            if (target.m_20280_(aura) > aura.getRadius() * aura.getRadius() * 4.0f) continue;

            LivingEntity auraOwner = aura.getOwner();
            if (auraOwner == null) continue;

            boolean isOwner = caster.m_20148_().equals(auraOwner.m_20148_());
            aura.onCounterspell(isOwner);
        }

        List<AbstractMagicCircleEntity> circles = level.m_45976_(
                AbstractMagicCircleEntity.class,
                new AABB(target.m_20183_()).m_82400_(scanRadius)
        );
        for (AbstractMagicCircleEntity circle : circles) {
            if (!circle.m_6084_()) continue;
            // Magic circles react only within 2 blocks, a squared distance of 4, regardless of
            // their size.
            if (target.m_20280_(circle) > 4.0) continue;

            LivingEntity circleOwner = circle.getOwner();
            if (circleOwner == null) continue;

            boolean isOwner = caster.m_20148_().equals(circleOwner.m_20148_());
            circle.onCounterspell(isOwner);
        }
    }

    private static List<BarrierEntity> getLoadedBarriers(ServerLevel level) {
        List<BarrierEntity> barriers = new ArrayList<>();
        for (Entity entity : level.m_8583_()) {
            if (entity instanceof BarrierEntity barrier) {
                barriers.add(barrier);
            }
        }
        return barriers;
    }

    private static List<AuraEntity> getLoadedAuras(ServerLevel level) {
        List<AuraEntity> auras = new ArrayList<>();
        for (Entity entity : level.m_8583_()) {
            if (entity instanceof AuraEntity aura) {
                auras.add(aura);
            }
        }
        return auras;
    }

    private static List<AutoDeviceEntity> getLoadedAutoDevices(ServerLevel level) {
        List<AutoDeviceEntity> devices = new ArrayList<>();
        for (Entity entity : level.m_8583_()) {
            // The exact type check leaves out subclasses registered under other entity types.
            if (entity instanceof AutoDeviceEntity device && device.m_6095_() == BSEntityRegistry.AUTO_DEVICE.get()) {
                devices.add(device);
            }
        }
        return devices;
    }

    /**
     * dueTick is the game tick at which the pending action becomes due.
     */
    private record PendingDeviceAttack(UUID deviceId, UUID ownerId, UUID targetId, int spellLevel, long dueTick, Type type) {
        private enum Type {
            CHASE,
            COUNTER
        }
    }

    private record PendingVulcanShot(UUID deviceId, UUID ownerId, UUID targetId, int spellLevel, long dueTick, boolean returnAfter) {
    }

    private record PendingDeviceReturn(UUID deviceId, UUID ownerId, long dueTick, Type type) {
        private enum Type {
            VULCAN,
            SUPPRESS;

            private boolean matches(AutoDeviceEntity device) {
                return switch (this) {
                    case VULCAN -> device.getEffect(BSMobEffectRegistry.VULCAN_DEVICE.get()) != null;
                    case SUPPRESS -> device.getEffect(BSMobEffectRegistry.SUPPRESS_DEVICE.get()) != null;
                };
            }
        }
    }

    private record PendingSuppressShot(ResourceKey<Level> dimension, UUID deviceId, UUID ownerId, UUID targetId,
            int spellLevel, long dueTick, boolean returnAfter) {
    }

    private record PendingArrayRelocation(UUID deviceId, UUID ownerId, long dueTick) {
    }

    private record PendingArrayReturn(UUID deviceId, UUID ownerId, long dueTick) {
    }

    private record PendingManaRefund(UUID playerId, double amount, long dueTick) {
    }

    private record PendingZeroingExpansion(UUID playerId, int spellLevel, long dueTick, Type type) {
        private enum Type {
            BARRIER,
            AURA
        }
    }

    private record ConfiguredAttribute(ResourceLocation id, Attribute attribute, double amount, AttributeModifier.Operation operation) {
        private UUID uuid(String group) {
            // The UUID is derived only from group, id, operation and amount. The same
            // configuration always yields the same UUID, and changing any part yields a different
            // one.
            return UUID.nameUUIDFromBytes(("rising_inolia_ring:" + group + ":" + id + ":" + operation + ":" + amount).getBytes(StandardCharsets.UTF_8));
        }
    }
}
