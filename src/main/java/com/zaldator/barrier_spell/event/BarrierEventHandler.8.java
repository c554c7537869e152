package com.zaldator.barrier_spell.event;
import com.zaldator.barrier_spell.common.spells.barrier.ArrayDeviceSpell;
import com.zaldator.barrier_spell.common.spells.barrier.AutoDeviceHelper;
import com.zaldator.barrier_spell.common.spells.barrier.ChaseDeviceSpell;
import com.zaldator.barrier_spell.common.spells.barrier.CounterDeviceSpell;
import com.zaldator.barrier_spell.common.spells.barrier.EsotericShackleSpell;
import com.zaldator.barrier_spell.common.spells.barrier.ManaAuraSpell;
import com.zaldator.barrier_spell.common.spells.barrier.MissileDeviceSpell;
import com.zaldator.barrier_spell.common.spells.barrier.NamesisMagicSpell;
import com.zaldator.barrier_spell.config.BSCommonConfig;
import com.zaldator.barrier_spell.entity.barrier.AuraEntity;
import com.zaldator.barrier_spell.entity.barrier.AutoDeviceEntity;
import com.zaldator.barrier_spell.entity.barrier.BarrierEntity;
import com.zaldator.barrier_spell.entity.barrier.DeviceArrayBeamEntity;
import com.zaldator.barrier_spell.entity.barrier.DeviceChaseBeamEntity;
import com.zaldator.barrier_spell.entity.barrier.DeviceMissileProjectile;
import com.zaldator.barrier_spell.entity.barrier.EsotericShackleEntity;
import com.zaldator.barrier_spell.entity.barrier.ImpactRingEntity;
import com.zaldator.barrier_spell.registries.BSDamageTypeRegistry;
import com.zaldator.barrier_spell.registries.BSMobEffectRegistry;
import com.zaldator.barrier_spell.util.BSDamageSources;
import com.zaldator.barrier_spell.util.BSSpellUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

/**
 * Server-side tick and damage logic for barriers, auras and auto devices. Per-entity cooldowns and
 * tick counters, plus delayed attacks, relocations and returns, are held in static collections
 * keyed by entity UUID.
 */
public class BarrierEventHandler {
    private static final int MANA_AURA_REGEN_INTERVAL = 20;

    private static final Map<UUID, Integer> deviceMissileCooldowns = new HashMap<>();
    private static final Map<UUID, Integer> deviceChaseCooldowns = new HashMap<>();
    private static final Map<UUID, Integer> deviceCounterCooldowns = new HashMap<>();
    private static final Map<UUID, Integer> deviceArrayCooldowns = new HashMap<>();
    private static final List<PendingDeviceAttack> pendingDeviceAttacks = new ArrayList<>();
    private static final List<PendingArrayRelocation> pendingArrayRelocations = new ArrayList<>();
    private static final List<PendingArrayReturn> pendingArrayReturns = new ArrayList<>();
    private static final Map<UUID, Integer> barrierTickCounters = new HashMap<>();

    /**
     * Entities are stored by UUID and looked up again when the attack is due, so no entity
     * reference is held across ticks.
     */
    private record PendingDeviceAttack(UUID deviceId, UUID ownerId, UUID targetId, int spellLevel, long dueTick,
                                       PendingDeviceAttack.Type type) {
        private enum Type {
            CHASE,
            COUNTER
        }
    }
    private record PendingArrayRelocation(UUID deviceId, UUID ownerId, long dueTick) {}
    private record PendingArrayReturn(UUID deviceId, UUID ownerId, long dueTick) {}



    private static void tickManaAura(AuraEntity aura) {
        // Refreshing happens before the interval check, so the owner's effect is kept up on every
        // tick the aura runs, not only on mana ticks.
        refreshEnergyAuraOwner(aura);
        // The counter is stored per entity UUID in a map shared with barriers. It rises by one per
        // call, so mana is given on calls 20, 40, 60 and so on.
        int counter = barrierTickCounters.computeIfAbsent(aura.m_20148_(), ignored -> 0) + 1;
        barrierTickCounters.put(aura.m_20148_(), counter);
        if (counter % MANA_AURA_REGEN_INTERVAL != 0) return;

        float manaAmount = ManaAuraSpell.getManaAmount(aura.getSpellLevel());
        for (LivingEntity ally : getAuraAllies(aura)) {
            if (ally instanceof Player player) {
                BSSpellUtils.giveMana(player, manaAmount);
            }
        }
    }

    private static void refreshEnergyAuraOwner(AuraEntity aura) {
        LivingEntity owner = aura.getOwner();
        if (owner != null) {
            BSSpellUtils.addOrRefreshEffectNearExpiry(
                    owner,
                    BSMobEffectRegistry.ENERGY_AURA.get(),
                    60,
                    0,
                    5
            );
        }
    }

    public static void onEnergyAuraRemoved(AuraEntity removedAura, LivingEntity owner) {
        if (owner == null || owner.m_9236_().f_46443_) {
            return;
        }
        if (!isEnergyAuraSpell(removedAura.getSpellId())) {
            return;
        }
        // If the owner has two energy auras and one is removed, the effect stays while the other
        // is still live.
        if (hasOtherEnergyAura(owner, removedAura)) {
            return;
        }

        owner.m_21195_(BSMobEffectRegistry.ENERGY_AURA.get());
    }

    private static boolean hasOtherEnergyAura(LivingEntity owner, AuraEntity removedAura) {
        // Outside a ServerLevel no other aura is found, so the effect is removed.
        if (!(owner.m_9236_() instanceof ServerLevel level)) {
            return false;
        }

        for (AuraEntity aura : getLoadedAuras(level)) {
            if (aura == removedAura || !aura.m_6084_() || !isEnergyAuraSpell(aura.getSpellId())) {
                continue;
            }
            Optional<UUID> ownerId = aura.getOwnerUUID();
            if (ownerId.isPresent() && ownerId.get().equals(owner.m_20148_())) {
                return true;
            }
        }
        return false;
    }

    private static boolean isEnergyAuraSpell(String spellId) {
        // Only these two spell ids count as energy auras; all other aura spells leave the effect
        // alone.
        return "health_aura".equals(spellId) || "mana_aura".equals(spellId);
    }

    private static void removeRandomNonBeneficialEffect(LivingEntity entity) {
        List<MobEffectInstance> removable = new ArrayList<>();
        for (MobEffectInstance effect : entity.m_21220_()) {
            if (effect.m_19544_().m_19483_() != MobEffectCategory.BENEFICIAL) {
                removable.add(effect);
            }
        }
        if (removable.isEmpty()) return;
        // Effects are copied into a list first, so removing one does not change the collection
        // being iterated. Every non-beneficial effect has the same chance of being picked, and
        // nothing happens if there are none.
        MobEffectInstance selected = removable.get(entity.m_217043_().m_188503_(removable.size()));
        entity.m_21195_(selected.m_19544_());
    }

    private static void tickNamesisBarrier(BarrierEntity barrier) {
        int counter = barrierTickCounters.computeIfAbsent(barrier.m_20148_(), ignored -> 0) + 1;
        barrierTickCounters.put(barrier.m_20148_(), counter);
        // Math.max(1, ...) keeps the modulo valid when the configured interval is zero or
        // negative; an interval of 1 then damages every tick.
        if (counter % Math.max(1, NamesisMagicSpell.getBarrierDamageIntervalTicks()) != 0) {
            return;
        }

        LivingEntity owner = barrier.getOwner();
        if (owner == null) return;

        float damage = barrier.getAuxValue();
        for (LivingEntity target : BSSpellUtils.getEntitiesInBarrierRadius(
                barrier.m_9236_(), barrier.m_20185_(), barrier.m_20186_(), barrier.m_20189_(), barrier.getRadius())) {
            if (target == owner || !target.m_6084_()) continue;
            if (BSSpellUtils.isBarrierAlly(owner, target, false)) continue;
            // The radius query is followed by an exact squared-distance check, so only targets
            // inside the sphere are hit; radius 4 allows a squared distance of at most 16.
            if (target.m_20280_(barrier) > barrier.getRadius() * barrier.getRadius()) continue;

            BSSpellUtils.runWithSpellKey(barrier.getSpellId(), () ->
                    BSDamageSources.applyDamage(target, damage, BSDamageTypeRegistry.BARRIER_MAGIC, barrier, owner));
            enhanceNamesisShackles(barrier, target);
            barrier.m_9236_().m_7967_(new ImpactRingEntity(
                    barrier.m_9236_(),
                    target.m_20191_().m_82399_(),
                    Math.max(0.5F, target.m_20205_()),
                    10
            ));
        }
    }

    private static void enhanceNamesisShackles(BarrierEntity barrier, LivingEntity damagedTarget) {
        // The enhancement level is at least 1, even for a barrier with level 0.
        int namesisLevel = Math.max(1, barrier.getSpellLevel());
        double radius = barrier.getRadius();
        AABB bounds = new AABB(barrier.m_20183_()).m_82400_(radius + EsotericShackleSpell.getSpawnRadius() + 2.0D);
        for (EsotericShackleEntity shackle : barrier.m_9236_().m_45976_(EsotericShackleEntity.class, bounds)) {
            if (!shackle.m_6084_()) continue;
            // A shackle is enhanced if it holds the damaged target, even outside the radius, or if
            // it lies within the barrier radius. The search box is widened by the shackle spawn
            // radius plus 2 so those outer shackles are found.
            if (shackle.getTarget() != damagedTarget && shackle.m_20280_(barrier) > radius * radius) continue;
            shackle.applyNamesisEnhancement(namesisLevel);
        }
    }

    private static void tickAutoDevices(ServerLevel level) {

        for (AutoDeviceEntity device : getLoadedAutoDevices(level)) {
            if (!device.m_6084_()) continue;
            MobEffectInstance suppressCommand = device.getEffect(BSMobEffectRegistry.SUPPRESS_DEVICE.get());
            // Suppression on a device in HOME mode ends the temporary command. In any other mode,
            // suppression only keeps the device idle this tick.
            if (suppressCommand != null && device.getDeploymentMode() == AutoDeviceEntity.DeploymentMode.HOME) {
                LivingEntity owner = device.getOwner();
                if (owner != null) {
                    finishTemporaryDeviceCommand(device, owner);
                }
                continue;
            }
            if (device.getEffect(BSMobEffectRegistry.VULCAN_DEVICE.get()) != null
                    || suppressCommand != null) {
                continue;
            }

            // Array is checked before the deployed check because an array device deploys onto its
            // target and must keep ticking. Missiles fire only from undeployed devices.
            MobEffectInstance arrayCommand = device.getEffect(BSMobEffectRegistry.ARRAY_DEVICE.get());
            if (arrayCommand != null) {
                // The effect amplifier is zero-based, so amplifier 0 means spell level 1.
                tickArrayDevice(device, arrayCommand.m_19564_() + 1);
                continue;
            }
            if (device.isDeployed()) {
                continue;
            }

            MobEffectInstance missileCommand = device.getEffect(BSMobEffectRegistry.MISSILE_DEVICE.get());
            if (missileCommand == null) continue;

            tickMissileDevice(device, missileCommand.m_19564_() + 1);
        }
    }

    private static void tickArrayDevice(AutoDeviceEntity device, int spellLevel) {
        LivingEntity owner = device.getOwner();
        if (owner == null) return;

        LivingEntity target = device.getDeploymentTarget();
        // A new target is searched within 16 of the owner when the old one is missing, more than
        // 32 from the owner (squared distance above 1024), or no longer hostile.
        if (target == null
                || owner.m_20280_(target) > 32.0 * 32.0
                || !AutoDeviceHelper.isHostileToOwner(owner, target)) {
            target = AutoDeviceHelper.findNearestHostileAroundOwner(owner, 16.0F).orElse(null);
            if (target == null) {
                // Without a target, the return is scheduled rather than done at once.
                // scheduleArrayReturn keeps only the first entry per device, so repeated empty
                // ticks do not push the delay back.
                scheduleArrayReturn(device, owner);
                return;
            }
            // Finding a target cancels any pending return for this device.
            pendingArrayReturns.removeIf(pending -> pending.deviceId().equals(device.m_20148_()));
            spawnVulcanParticles((ServerLevel) device.m_9236_(), device.m_20182_());
            device.deployTracking(target, true);
            device.m_146884_(device.getTargetRingPosition(target));
        } else {
            pendingArrayReturns.removeIf(pending -> pending.deviceId().equals(device.m_20148_()));
        }

        // The cooldown is checked before mana is taken, so a device on cooldown costs nothing.
        if (deviceArrayCooldowns.getOrDefault(device.m_20148_(), 0) > 0) return;
        if (!consumeDeviceMana(owner, ArrayDeviceSpell.getManaPerShot(spellLevel))) return;

        Vec3 start = device.getMuzzlePosition();
        Vec3 end = target.m_20191_().m_82399_();
        device.faceTarget(end);
        device.m_9236_().m_7967_(new DeviceArrayBeamEntity(
                device.m_9236_(),
                owner,
                start,
                end,
                ArrayDeviceSpell.getDamage(spellLevel, owner)
        ));
        spawnVulcanParticles((ServerLevel) device.m_9236_(), device.m_20182_());
        // Move the device to a new spot around the target shortly after firing
        pendingArrayRelocations.removeIf(pending -> pending.deviceId().equals(device.m_20148_()));
        pendingArrayRelocations.add(new PendingArrayRelocation(
                device.m_20148_(),
                owner.m_20148_(),
                device.m_9236_().m_46467_() + 4L
        ));
        deviceArrayCooldowns.put(device.m_20148_(), ArrayDeviceSpell.getFireIntervalTicks());
    }

    private static void scheduleArrayReturn(AutoDeviceEntity device, LivingEntity owner) {
        if (pendingArrayReturns.stream().anyMatch(pending -> pending.deviceId().equals(device.m_20148_()))) {
            return;
        }
        pendingArrayReturns.add(new PendingArrayReturn(
                device.m_20148_(),
                owner.m_20148_(),
                device.m_9236_().m_46467_() + BSCommonConfig.ARRAY_DEVICE_RETURN_DELAY_TICKS.get()
        ));
    }

    private static void tickPendingArrayRelocations(ServerLevel level) {
        long gameTime = level.m_46467_();
        var iterator = pendingArrayRelocations.iterator();
        while (iterator.hasNext()) {
            PendingArrayRelocation pending = iterator.next();
            if (pending.dueTick() > gameTime) continue;
            iterator.remove();

            Entity entity = level.m_8791_(pending.deviceId());
            // The relocation is skipped if the device has left ARRAY mode or lost its target since
            // it fired.
            if (entity instanceof AutoDeviceEntity device
                    && device.getDeploymentMode() == AutoDeviceEntity.DeploymentMode.ARRAY
                    && device.getDeploymentTarget() != null) {
                device.relocateAroundTarget();
            }
        }
    }

    private static void tickPendingArrayReturns(ServerLevel level) {
        long gameTime = level.m_46467_();
        var iterator = pendingArrayReturns.iterator();
        while (iterator.hasNext()) {
            PendingArrayReturn pending = iterator.next();
            if (pending.dueTick() > gameTime) continue;
            iterator.remove();

            Entity deviceEntity = level.m_8791_(pending.deviceId());
            Entity ownerEntity = level.m_8791_(pending.ownerId());
            if (deviceEntity instanceof AutoDeviceEntity device
                    && ownerEntity instanceof LivingEntity owner
                    && device.getEffect(BSMobEffectRegistry.ARRAY_DEVICE.get()) != null) {
                LivingEntity target = device.getDeploymentTarget();
                boolean validTarget = target != null
                        && owner.m_20280_(target) <= 32.0 * 32.0
                        && AutoDeviceHelper.isHostileToOwner(owner, target);
                if (!validTarget) {
                    device.returnToOwner();
                }
            }
        }
    }

    private static void tickMissileDevice(AutoDeviceEntity device, int spellLevel) {
        LivingEntity owner = device.getOwner();
        if (owner == null) return;
        // Cooldown, target and mana are checked in this order, so mana is spent only when a shot
        // is really fired.
        if (deviceMissileCooldowns.getOrDefault(device.m_20148_(), 0) > 0) return;

        float range = MissileDeviceSpell.getRange(spellLevel);
        Optional<LivingEntity> target = AutoDeviceHelper.findNearestHostile(owner, device, range);
        if (target.isEmpty()) return;
        if (!consumeDeviceMana(owner, MissileDeviceSpell.getManaPerDevice(spellLevel))) return;

        shootDeviceMissile(device, owner, target.get(), spellLevel);
        deviceMissileCooldowns.put(device.m_20148_(), getDeviceCooldown(owner, MissileDeviceSpell.getFireIntervalTicks()));
    }

    private static void shootDeviceMissile(
            AutoDeviceEntity device,
            LivingEntity owner,
            LivingEntity target,
            int spellLevel
    ) {
        Vec3 start = device.getMuzzlePosition();
        Vec3 aim = target.m_20191_().m_82399_().m_82546_(start);
        // If the muzzle sits almost on the target centre (aim length under 0.01), the shot is
        // skipped rather than normalising a near-zero vector.
        if (aim.m_82556_() < 1.0E-4D) return;
        device.faceTarget(target.m_20191_().m_82399_());

        DeviceMissileProjectile projectile = new DeviceMissileProjectile(device.m_9236_(), owner);
        projectile.m_146884_(start);
        projectile.shoot(aim.m_82541_());
        projectile.setDamage(MissileDeviceSpell.getDamage(spellLevel, owner));
        device.m_9236_().m_7967_(projectile);
    }

    private static void triggerChaseDevices(LivingDamageEvent event, LivingEntity target) {
        // Damage dealt while DeviceChaseBeamEntity reports chase damage in progress is ignored, so
        // chase hits do not queue further chase attacks.
        if (DeviceChaseBeamEntity.isApplyingChaseDamage()) return;
        // Zero or negative damage never triggers devices.
        if (event.getAmount() <= 0.0F) return;
        if (!event.getSource().m_269533_(BSDamageTypeRegistry.BARRIER_MAGIC_TAG)) return;
        if (!(event.getSource().m_7639_() instanceof LivingEntity owner)) return;
        if (target == owner || !target.m_6084_()) return;
        if (BSSpellUtils.isBarrierAlly(owner, target, true)) return;

        for (AutoDeviceEntity device : AutoDeviceHelper.findOwnedDevices(owner.m_9236_(), owner)) {
            if (device.isDeployed()) continue;
            MobEffectInstance command = device.getEffect(BSMobEffectRegistry.CHASE_DEVICE.get());
            if (command == null || deviceChaseCooldowns.getOrDefault(device.m_20148_(), 0) > 0) continue;

            int spellLevel = command.m_19564_() + 1;
            if (device.m_20280_(target) > ChaseDeviceSpell.getRange(spellLevel)
                    * ChaseDeviceSpell.getRange(spellLevel)) continue;
            pendingDeviceAttacks.add(new PendingDeviceAttack(
                    device.m_20148_(),
                    owner.m_20148_(),
                    target.m_20148_(),
                    spellLevel,
                    owner.m_9236_().m_46467_() + 5L,
                    PendingDeviceAttack.Type.CHASE
            ));
            deviceChaseCooldowns.put(
                    device.m_20148_(),
                    getDeviceCooldown(owner, ChaseDeviceSpell.getCooldownTicks())
            );
        }
    }

    private static void triggerCounterDevices(LivingHurtEvent event, LivingEntity ally) {
        if (event.getAmount() <= 0.0F) return;
        Entity source = event.getSource().m_7639_();
        if (!(source instanceof LivingEntity attacker) || !attacker.m_6084_()) return;
        if (!(ally.m_9236_() instanceof ServerLevel level)) return;

        for (AutoDeviceEntity device : getLoadedAutoDevices(level)) {
            if (device.isDeployed()) continue;
            MobEffectInstance command = device.getEffect(BSMobEffectRegistry.COUNTER_DEVICE.get());
            if (command == null) continue;

            LivingEntity owner = device.getOwner();
            if (owner == null || !owner.m_6084_()) continue;
            // The hurt entity must be an ally of the device owner, and the attacker must not be
            // one.
            if (!BSSpellUtils.isBarrierAlly(owner, ally, true)) continue;
            if (BSSpellUtils.isBarrierAlly(owner, attacker, true)) continue;
            // The ally range is measured from the owner, not from the device.
            if (owner.m_20280_(ally) > CounterDeviceSpell.getAllyTriggerRange() * CounterDeviceSpell.getAllyTriggerRange()) {
                continue;
            }
            if (deviceCounterCooldowns.getOrDefault(device.m_20148_(), 0) > 0) continue;

            int spellLevel = command.m_19564_() + 1;
            pendingDeviceAttacks.add(new PendingDeviceAttack(
                    device.m_20148_(),
                    owner.m_20148_(),
                    attacker.m_20148_(),
                    spellLevel,
                    owner.m_9236_().m_46467_() + 4L,
                    PendingDeviceAttack.Type.COUNTER
            ));
            deviceCounterCooldowns.put(
                    device.m_20148_(),
                    getDeviceCooldown(owner, CounterDeviceSpell.getCooldownTicks())
            );
        }
    }

    private static void tickPendingDeviceAttacks(ServerLevel level) {
        long gameTime = level.m_46467_();
        var iterator = pendingDeviceAttacks.iterator();
        while (iterator.hasNext()) {
            PendingDeviceAttack attack = iterator.next();
            // Attacks stay queued until the game time reaches dueTick. Each one is removed before
            // any entity lookup, so an entry whose device, owner or target can no longer be found
            // in this level is dropped rather than retried.
            if (attack.dueTick() > gameTime) continue;
            iterator.remove();

            Entity deviceEntity = level.m_8791_(attack.deviceId());
            Entity ownerEntity = level.m_8791_(attack.ownerId());
            Entity targetEntity = level.m_8791_(attack.targetId());
            if (!(deviceEntity instanceof AutoDeviceEntity device)
                    || !(ownerEntity instanceof LivingEntity owner)
                    || !(targetEntity instanceof LivingEntity target)) {
                continue;
            }
            // Everything is checked again when the attack fires, because allegiance, deployment
            // and commands may have changed during the delay.
            if (!target.m_6084_() || BSSpellUtils.isBarrierAlly(owner, target, true)) continue;
            if (device.isDeployed()) continue;

            if (attack.type() == PendingDeviceAttack.Type.CHASE) {
                if (device.getEffect(BSMobEffectRegistry.CHASE_DEVICE.get()) == null) continue;
                if (device.m_20280_(target) > ChaseDeviceSpell.getRange(attack.spellLevel())
                        * ChaseDeviceSpell.getRange(attack.spellLevel())) continue;
                // Chase mana is charged only when the beam actually fires. Counter attacks charge
                // no mana here.
                if (!consumeDeviceMana(owner, ChaseDeviceSpell.getManaPerDevice(attack.spellLevel()))) continue;
                shootDeviceChaseBeam(device, owner, target, attack.spellLevel());
            } else {
                if (device.getEffect(BSMobEffectRegistry.COUNTER_DEVICE.get()) == null) continue;
                shootDeviceCounterArrow(device, owner, target, attack.spellLevel());
            }
        }
    }

    private static void shootDeviceChaseBeam(
            AutoDeviceEntity device,
            LivingEntity owner,
            LivingEntity target,
            int spellLevel
    ) {
        shootDeviceChaseBeam(device, owner, target, ChaseDeviceSpell.getDamage(spellLevel, owner));
    }

}
