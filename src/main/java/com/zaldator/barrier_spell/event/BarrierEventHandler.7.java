package com.zaldator.barrier_spell.event;
import com.zaldator.barrier_spell.common.spells.barrier.BlessBarrierSpell;
import com.zaldator.barrier_spell.common.spells.barrier.CastBarrierSpell;
import com.zaldator.barrier_spell.common.spells.barrier.HealthAuraSpell;
import com.zaldator.barrier_spell.common.spells.barrier.ManaChangeBarrierSpell;
import com.zaldator.barrier_spell.common.spells.barrier.WallBarrierSpell;
import com.zaldator.barrier_spell.entity.barrier.AuraEntity;
import com.zaldator.barrier_spell.entity.barrier.BarrierEntity;
import com.zaldator.barrier_spell.entity.barrier.GuandianBeamProjectile;
import com.zaldator.barrier_spell.registries.BSDamageTypeRegistry;
import com.zaldator.barrier_spell.registries.BSMobEffectRegistry;
import com.zaldator.barrier_spell.util.BSDamageSources;
import com.zaldator.barrier_spell.util.BSSpellUtils;
import io.redspace.ironsspellbooks.entity.mobs.IMagicSummon;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

public class BarrierEventHandler {

    /**
     * Outer key is the wall barrier's UUID; inner map holds each mob's remaining damage cooldown
     * for that barrier, so one mob can be on cooldown at several walls separately.
     */
    private static final Map<UUID, Map<UUID, Integer>> wallBarrierCooldowns = new HashMap<>();
    /**
     * Keyed by barrier UUID; while the value is above zero the barrier cannot fire a beam.
     */
    private static final Map<UUID, Integer> guandianBeamCooldowns = new HashMap<>();
    /**
     * One counter per barrier or aura UUID, shared by every tick routine below; the first call for
     * an entity yields 1.
     */
    private static final Map<UUID, Integer> barrierTickCounters = new HashMap<>();

    private record ConfiguredAttribute(ResourceLocation id, Attribute attribute, double amount, AttributeModifier.Operation operation) {
        /**
         * The UUID is name-based, so the same entry and group always give the same UUID and a
         * later removal finds the modifier. Amount is printed as a double, so "1" and "1.0" give
         * the same UUID, but changing the amount or operation in the entry gives a different one.
         */
        private UUID uuid(String group) {
            return UUID.nameUUIDFromBytes(("rising_inolia_ring:" + group + ":" + id + ":" + operation + ":" + amount).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void removeRisingFollowerAttribute(LivingEntity follower, Attribute attribute, UUID uuid) {
        if (!follower.m_21204_().m_22171_(attribute)) {
            return;
        }

        AttributeInstance instance = follower.m_21051_(attribute);
        if (instance != null) {
            instance.m_22120_(uuid);
        }
    }

    private static void removeRisingFollowerAttribute(LivingEntity follower, Supplier<? extends Attribute> attribute, UUID uuid) {
        removeRisingFollowerAttribute(follower, attribute.get(), uuid);
    }

    private static void addConfiguredRisingFollowerAttribute(LivingEntity follower, String entry, double amountMultiplier, String group) {
        ConfiguredAttribute configured = parseConfiguredAttribute(entry);
        if (configured == null) {
            return;
        }

        addRisingFollowerAttribute(
                follower,
                configured.attribute(),
                configured.uuid(group),
                "rising_inolia_ring_follower_extra_" + group + "_" + configured.id(),
                configured.amount() * amountMultiplier,
                configured.operation()
        );
    }

    private static void removeConfiguredRisingFollowerAttribute(LivingEntity follower, String entry, String group) {
        ConfiguredAttribute configured = parseConfiguredAttribute(entry);
        if (configured == null) {
            return;
        }

        removeRisingFollowerAttribute(follower, configured.attribute(), configured.uuid(group));
    }

    /**
     * Entry format is "id,amount,OPERATION"; parts after the third are ignored. Any malformed
     * piece returns null and the caller does nothing.
     */
    private static ConfiguredAttribute parseConfiguredAttribute(String entry) {
        String[] parts = entry.split(",");
        if (parts.length < 3) {
            return null;
        }

        ResourceLocation id = ResourceLocation.m_135820_(parts[0].trim());
        // Ids outside the minecraft namespace are rejected unless that mod is loaded, so the
        // registry is never asked for attributes of absent mods.
        if (id == null || (!"minecraft".equals(id.m_135827_()) && !ModList.get().isLoaded(id.m_135827_()))) {
            return null;
        }

        Attribute attribute = ForgeRegistries.ATTRIBUTES.getValue(id);
        if (attribute == null) {
            return null;
        }

        double amount;
        try {
            amount = Double.parseDouble(parts[1].trim());
        } catch (NumberFormatException ignored) {
            return null;
        }

        AttributeModifier.Operation operation;
        try {
            // The name must match an Operation constant exactly, case included.
            operation = AttributeModifier.Operation.valueOf(parts[2].trim());
        } catch (IllegalArgumentException ignored) {
            return null;
        }

        return new ConfiguredAttribute(id, attribute, amount, operation);
    }

    /**
     * Owners are compared by UUID, not by reference.
     */
    private static boolean isOwnedCompanion(LivingEntity owner, LivingEntity possibleCompanion) {
        Entity companionOwner = getRisingCompanionOwner(possibleCompanion);
        return companionOwner != null && companionOwner.m_20148_().equals(owner.m_20148_());
    }

    private static Entity getRisingCompanionOwner(Entity entity) {
        // A summon is checked before ownership, so an entity that is both reports its summoner.
        if (entity instanceof IMagicSummon summon) {
            return summon.getSummoner();
        }
        if (entity instanceof OwnableEntity ownable) {
            return ownable.m_269323_();
        }
        return null;
    }

    /**
     * At most one beam per call: the first eligible barrier that finds a target fires, then the
     * method returns.
     */
    public static void triggerGuandianBeam(Level level, LivingEntity caster, Vec3 triggerPos) {
        if (!(level instanceof ServerLevel serverLevel) || caster == null || !caster.m_6084_()) return;

        for (BarrierEntity barrier : getLoadedBarriers(serverLevel)) {
            if (!barrier.m_6084_() || !"guandian_beam_magic".equals(barrier.getSpellId())) continue;
            LivingEntity owner = barrier.getOwner();
            if (owner == null || !owner.m_20148_().equals(caster.m_20148_())) continue;
            // The trigger point must lie within the barrier's radius, compared against radius
            // squared.
            if (barrier.m_20238_(triggerPos) > barrier.getRadius() * barrier.getRadius()) continue;
            if (guandianBeamCooldowns.getOrDefault(barrier.m_20148_(), 0) > 0) continue;

            LivingEntity target = findGuandianTarget(serverLevel, caster, barrier);
            if (target == null) continue;
            shootGuandianBeam(caster, barrier, target);
            // The cooldown is only spent when a shot is actually made; a barrier with no target
            // stays ready.
            guandianBeamCooldowns.put(barrier.m_20148_(), 20);
            return;
        }
    }

    private static void shootGuandianBeam(LivingEntity caster, BarrierEntity barrier, LivingEntity target) {
        Vec3 start = barrier.m_20182_().m_82520_(0.0, barrier.m_20206_() + 0.5, 0.0);
        Vec3 aim = target.m_20191_().m_82399_().m_82546_(start);
        // A near-zero aim vector (squared length under 0.0001) cannot be normalized into a
        // direction, so it falls back to the target's position and gives up if that is also
        // degenerate.
        if (aim.m_82556_() < 0.0001) {
            aim = target.m_20182_().m_82546_(start);
        }
        if (aim.m_82556_() < 0.0001) return;

        float damage = BSSpellUtils.getScaledBarrierValue(
                BSSpellUtils.findSpellByShortKey(barrier.getSpellId()),
                barrier.getSpellLevel(),
                caster,
                4.0F,
                1.0F
        );

        GuandianBeamProjectile beam = new GuandianBeamProjectile(barrier.m_9236_(), caster);
        beam.m_146884_(start);
        beam.shoot(aim.m_82541_());
        beam.setDamage(damage);
        barrier.m_9236_().m_7967_(beam);
    }

    /**
     * Returns the nearest eligible non-ally hostile within the box, or null.
     */
    private static LivingEntity findGuandianTarget(ServerLevel level, LivingEntity caster, BarrierEntity barrier) {
        AABB bounds = new AABB(barrier.m_20183_()).m_82400_(32.0);
        LivingEntity best = null;
        double bestDistance = Double.MAX_VALUE;

        for (LivingEntity target : level.m_45976_(LivingEntity.class, bounds)) {
            if (target == caster || !target.m_6084_()) continue;
            if (BSSpellUtils.isBarrierAlly(caster, target, true)) continue;
            // 1024 is 32 squared, matching the 32 the search box is grown by, so box corners
            // beyond that reach are dropped.
            if (target.m_20280_(barrier) > 1024.0) continue;
            if (!isValidGuandianTarget(caster, target)) continue;

            double distSq = target.m_20280_(barrier);
            // Strict comparison keeps the first-found target on ties.
            if (distSq < bestDistance) {
                best = target;
                bestDistance = distSq;
            }
        }

        return best;
    }

    private static boolean isValidGuandianTarget(LivingEntity caster, LivingEntity target) {
        return BSSpellUtils.isHostileToOwner(caster, target);
    }

    private static void trackRecentDamage(LivingDamageEvent event, LivingEntity target) {
        // Zero or negative damage is not remembered.
        if (event.getAmount() <= 0.0F) return;

        if (event.getSource().m_7639_() instanceof LivingEntity attacker) {
            BSSpellUtils.rememberDamagedTarget(attacker, target);
            return;
        }

    }

    // Pushes back and damages mobs targeting allies inside the wall, and drops hostile projectiles.
    private static void tickWallBarrier(ServerLevel level, BarrierEntity barrier) {
        LivingEntity owner = barrier.getOwner();
        if (owner == null) return;

        float radius = barrier.getRadius();
        int spellLevel = barrier.getSpellLevel();
        AABB bounds = barrier.getBarrierBounds();
        // The map is created on a barrier's first tick and kept for later ticks.
        Map<UUID, Integer> cooldowns = wallBarrierCooldowns.computeIfAbsent(barrier.m_20148_(), ignored -> new HashMap<>());

        List<LivingEntity> entities = level.m_45976_(LivingEntity.class, bounds);
        for (LivingEntity entity : entities) {
            // Only mobs that are currently targeting one of the owner's allies are pushed or hurt.
            if (!(entity instanceof Mob mob) || entity == owner) continue;
            LivingEntity mobTarget = mob.m_5448_();
            if (mobTarget == null || !BSSpellUtils.isBarrierAlly(owner, mobTarget, true)) continue;
            double distSq = entity.m_20280_(barrier);
            if (distSq > radius * radius) continue;

            float knockback = BSSpellUtils.getScaledBarrierValue(
                    BSSpellUtils.findSpellByShortKey("wall_barrier"),
                    spellLevel,
                    owner,
                    WallBarrierSpell.getBaseKnockback(),
                    WallBarrierSpell.getKnockbackPerLevel()
            );
            Vec3 away = entity.m_20182_().m_82546_(barrier.m_20182_()).m_82541_();
            // A mob standing on the barrier centre has no away direction, so it gets a random
            // horizontal one instead.
            if (away.m_82556_() < 0.001) {
                away = new Vec3(entity.m_217043_().m_188500_() - 0.5, 0.0, entity.m_217043_().m_188500_() - 0.5).m_82541_();
            }
            entity.m_20256_(entity.m_20184_().m_82549_(away.m_82490_(knockback)));
            entity.f_19864_ = true;

            // Knockback applies every tick, while damage waits for this mob's cooldown to run out.
            int remaining = cooldowns.getOrDefault(entity.m_20148_(), 0);
            if (remaining <= 0) {
                float damage = BSSpellUtils.getScaledBarrierValue(
                        BSSpellUtils.findSpellByShortKey("wall_barrier"),
                        spellLevel,
                        owner,
                        WallBarrierSpell.getBaseDamage(),
                        WallBarrierSpell.getDamagePerLevel()
                );
                BSSpellUtils.runWithSpellKey(
                        "wall_barrier",
                        () -> BSDamageSources.applyDamage(entity, damage, BSDamageTypeRegistry.BARRIER_MAGIC, barrier, owner)
                );
                cooldowns.put(entity.m_20148_(), WallBarrierSpell.getDamageCooldownTicks());
            }
        }

        // The drop factor is computed once per tick and only when projectiles are present.
        if (WallBarrierSpell.isProjectileDropEnabled()) {
            List<Projectile> projectiles = level.m_45976_(Projectile.class, bounds);
            if (!projectiles.isEmpty()) {
                double radiusSqr = radius * radius;
                float levelPercent = WallBarrierSpell.getProjectileDropLevelPercent(spellLevel);
                float power = BSSpellUtils.getTotalBarrierPower(
                        BSSpellUtils.getConfiguredSchoolOf("wall_barrier"), owner);
                // Example: levelPercent 0.5 with power 1.2 gives 0.6; under a cap of 1.0 the drop
                // is 0.36 × 0.6 = 0.216, taken off vertical speed every tick.
                double drop = 0.36
                        * Math.min(levelPercent * power, WallBarrierSpell.getProjectileDropForceCapPercent());
                for (Projectile proj : projectiles) {
                    if (!proj.m_6084_() || proj.m_20280_(barrier) > radiusSqr) continue;
                    Entity shooter = proj.m_19749_();
                    // Projectiles from the owner or its allies pass untouched; projectiles with no
                    // shooter are dropped.
                    if (shooter != null && (shooter == owner || shooter instanceof LivingEntity livingShooter
                            && BSSpellUtils.isBarrierAlly(owner, livingShooter, true))) continue;
                    proj.m_20242_(false);
                    proj.m_20256_(proj.m_20184_().m_82520_(0, -drop, 0));
                    proj.f_19864_ = true;
                    proj.f_19789_ = 0;
                }
            }
        }

        // Runs after this tick's hits, so a cooldown of 10 set now reads 9 at once and the mob is
        // hit again 10 ticks later. Expired entries are removed, including those of mobs that have
        // left.
        Iterator<Map.Entry<UUID, Integer>> it = cooldowns.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Integer> entry = it.next();
            int newVal = entry.getValue() - 1;
            if (newVal <= 0) {
                it.remove();
            } else {
                entry.setValue(newVal);
            }
        }
    }

    /**
     * The barrier is discarded once its owner is gone, dead, or outside the radius.
     */
    private static void tickGuardianBarrier(ServerLevel level, BarrierEntity barrier) {
        LivingEntity owner = barrier.getOwner();
        if (owner == null || !owner.m_6084_()) {
            barrier.m_146870_();
            return;
        }

        float radius = barrier.getRadius();
        if (owner.m_20280_(barrier) > radius * radius) {
            barrier.m_146870_();
            return;
        }

        int tick = barrierTickCounters.computeIfAbsent(barrier.m_20148_(), id -> 0) + 1;
        barrierTickCounters.put(barrier.m_20148_(), tick);
        // The buff is applied on the first tick and then every 20th.
        if (tick == 1 || tick % 20 == 0) {
            BSSpellUtils.addOrRefreshEffectNearExpiry(owner, BSMobEffectRegistry.GUARDING.get(), 60, BSSpellUtils.clampBuffAmplifier("guardian_barrier", barrier.getSpellLevel() - 1), 5);
        }

        AABB bounds = barrier.getBarrierBounds().m_82400_(32.0);
        for (Mob mob : level.m_45976_(Mob.class, bounds)) {
            if (!mob.m_6084_() || mob == owner) continue;
            LivingEntity mobTarget = mob.m_5448_();
            if (mobTarget == null || mobTarget == owner || !mobTarget.m_6084_()) continue;
            if (!BSSpellUtils.isBarrierAlly(owner, mobTarget, true)) continue;
            if (mobTarget.m_20280_(barrier) > radius * radius) continue;
            // Only one guardian redirects a given mob, so overlapping guardians do not keep taking
            // the mob from each other.
            if (!isHighestDurationGuardianForTarget(level, barrier, mobTarget)) continue;

            mob.m_6710_(owner);
            mob.m_6703_(owner);
        }
    }

    private static boolean isHighestDurationGuardianForTarget(ServerLevel level, BarrierEntity current, LivingEntity protectedAlly) {
        // Starting at -1 lets a guardian with duration 0 still win.
        int bestDuration = -1;
        UUID bestId = current.m_20148_();

        for (BarrierEntity candidate : getLoadedBarriers(level)) {
            if (!candidate.m_6084_() || !"guardian_barrier".equals(candidate.getSpellId())) continue;
            LivingEntity candidateOwner = candidate.getOwner();
            if (candidateOwner == null || !candidateOwner.m_6084_()) continue;

            float candidateRadius = candidate.getRadius();
            if (candidateOwner.m_20280_(candidate) > candidateRadius * candidateRadius) continue;
            if (protectedAlly.m_20280_(candidate) > candidateRadius * candidateRadius) continue;
            if (!BSSpellUtils.isBarrierAlly(candidateOwner, protectedAlly, true)) continue;

            int duration = candidate.getDuration();
            // Strict comparison gives ties to the first barrier iterated.
            if (duration > bestDuration) {
                bestDuration = duration;
                bestId = candidate.m_20148_();
            }
        }

        // If no candidate qualifies, bestId is still the current barrier and it acts.
        return current.m_20148_().equals(bestId);
    }

    private static void tickCastBarrier(BarrierEntity barrier) {
        int tick = barrierTickCounters.computeIfAbsent(barrier.m_20148_(), id -> 0) + 1;
        barrierTickCounters.put(barrier.m_20148_(), tick);
        // The interval must be positive; zero would throw ArithmeticException on the modulo.
        if (tick % CastBarrierSpell.getHasteRefreshIntervalTicks() == 0) {
            CastBarrierSpell.applyHaste(barrier, barrier.getSpellLevel());
        }
    }

    private static void tickManaChangeBarrier(BarrierEntity barrier) {
        int tick = barrierTickCounters.computeIfAbsent(barrier.m_20148_(), id -> 0) + 1;
        barrierTickCounters.put(barrier.m_20148_(), tick);
        if (tick % ManaChangeBarrierSpell.getManaTickInterval() == 0) {
            ManaChangeBarrierSpell.restoreMana(barrier, barrier.getAuxValue());
        }
    }

    private static void tickBlessBarrier(BarrierEntity barrier) {
        int tick = barrierTickCounters.computeIfAbsent(barrier.m_20148_(), id -> 0) + 1;
        barrierTickCounters.put(barrier.m_20148_(), tick);
        if (tick % 10 == 0) {
            BlessBarrierSpell.healAllies(barrier);
        }
    }

    private static void tickStatusBarrier(BarrierEntity barrier, MobEffect effect) {
        int tick = barrierTickCounters.computeIfAbsent(barrier.m_20148_(), id -> 0) + 1;
        barrierTickCounters.put(barrier.m_20148_(), tick);
        // Like the guardian buff, this runs on tick 1 and every 20th after; the counter still
        // advances when the owner is missing.
        if (tick != 1 && tick % 20 != 0) return;
        LivingEntity owner = barrier.getOwner();
        if (owner == null) return;
        int amplifier = BSSpellUtils.clampBuffAmplifier(barrier.getSpellId(), barrier.getSpellLevel() - 1);
        for (LivingEntity ally : BSSpellUtils.getEntitiesInBarrierRadius(
                barrier.m_9236_(), barrier.m_20185_(), barrier.m_20186_(), barrier.m_20189_(), barrier.getRadius())) {
            if (!BSSpellUtils.isBarrierAlly(owner, ally, true)) continue;
            if (ally.m_20280_(barrier) > barrier.getRadius() * barrier.getRadius()) continue;
            BSSpellUtils.addOrRefreshEffectNearExpiry(ally, effect, 60, amplifier, 5);
        }
    }

    /**
     * Returns an empty list with no owner; otherwise the owner's allies within the radius of the
     * aura itself.
     */
    private static List<LivingEntity> getAuraAllies(AuraEntity aura) {
        LivingEntity owner = aura.getOwner();
        if (owner == null) return List.of();
        float radius = aura.getRadius();
        List<LivingEntity> allies = new ArrayList<>();
        for (LivingEntity ally : BSSpellUtils.getEntitiesInBarrierRadius(
                aura.m_9236_(), aura.m_20185_(), aura.m_20186_(), aura.m_20189_(), radius)) {
            if (!BSSpellUtils.isBarrierAlly(owner, ally, true)) continue;
            if (ally.m_20280_(aura) > radius * radius) continue;
            allies.add(ally);
        }
        return allies;
    }

    private static void tickAuraStatus(AuraEntity aura, MobEffect effect) {
        int tick = barrierTickCounters.computeIfAbsent(aura.m_20148_(), id -> 0) + 1;
        barrierTickCounters.put(aura.m_20148_(), tick);
        if (tick != 1 && tick % 20 != 0) return;
        int amplifier = BSSpellUtils.clampBuffAmplifier(aura.getSpellId(), aura.getSpellLevel() - 1);
        for (LivingEntity ally : getAuraAllies(aura)) {
            BSSpellUtils.addOrRefreshEffectNearExpiry(ally, effect, 60, amplifier, 5);
        }
    }

    private static void tickImmunityAura(AuraEntity aura) {
        int tick = barrierTickCounters.computeIfAbsent(aura.m_20148_(), id -> 0) + 1;
        barrierTickCounters.put(aura.m_20148_(), tick);
        if (tick % 40 != 0) return;
        // Level below 1 is treated as 1. Example: level 4 gives 0.2, and level 20 or more gives
        // 1.0. Each ally rolls on its own every 40 ticks.
        float chance = Math.min(1.0f, Math.max(1, aura.getSpellLevel()) * 0.05F);
        for (LivingEntity ally : getAuraAllies(aura)) {
            if (ally.m_217043_().m_188501_() >= chance) continue;
            removeRandomNonBeneficialEffect(ally);
        }
    }

    private static void tickHealthAura(AuraEntity aura) {
        // Runs on every tick, before the 20-tick heal gate.
        refreshEnergyAuraOwner(aura);

        int tick = barrierTickCounters.computeIfAbsent(aura.m_20148_(), id -> 0) + 1;
        barrierTickCounters.put(aura.m_20148_(), tick);
        if (tick % 20 != 0) return;
        float healAmount = HealthAuraSpell.getHealAmount(aura.getSpellLevel());
        for (LivingEntity ally : getAuraAllies(aura)) {
            // Dead allies and allies at or above max health are skipped.
            if (!ally.m_6084_() || ally.m_21223_() >= ally.m_21233_()) continue;
            ally.m_5634_(healAmount);
        }
    }
}
