package com.zaldator.barrier_spell.event;

import com.zaldator.barrier_spell.common.spells.barrier.ArrayDeviceSpell;
import com.zaldator.barrier_spell.common.spells.barrier.AutoDeviceHelper;
import com.zaldator.barrier_spell.common.spells.barrier.ChaseDeviceSpell;
import com.zaldator.barrier_spell.common.spells.barrier.CounterDeviceSpell;
import com.zaldator.barrier_spell.common.spells.barrier.MissileDeviceSpell;
import com.zaldator.barrier_spell.common.spells.barrier.SuppressDeviceSpell;
import com.zaldator.barrier_spell.common.spells.barrier.VulcanDeviceSpell;
import com.zaldator.barrier_spell.config.BSCommonConfig;
import com.zaldator.barrier_spell.entity.barrier.AutoDeviceEntity;
import com.zaldator.barrier_spell.entity.barrier.DeviceChaseBeamEntity;
import com.zaldator.barrier_spell.entity.barrier.DeviceCounterProjectile;
import com.zaldator.barrier_spell.entity.barrier.DeviceSuppressBeamEntity;
import com.zaldator.barrier_spell.entity.barrier.DeviceVulcanBeamEntity;
import com.zaldator.barrier_spell.entity.mobs.EsotericSorcererEntity;
import com.zaldator.barrier_spell.item.RisingInoliaRingHelper;
import com.zaldator.barrier_spell.registries.BSMobEffectRegistry;
import com.zaldator.barrier_spell.util.BSSpellUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class BarrierEventHandler {

    /**
     * Each cooldown map is keyed by device UUID and is filled when a temporary command ends.
     */
    private static final Map<UUID, Integer> deviceMissileCooldowns = new HashMap<>();
    private static final Map<UUID, Integer> deviceChaseCooldowns = new HashMap<>();
    private static final Map<UUID, Integer> deviceCounterCooldowns = new HashMap<>();
    private static final Map<UUID, Integer> deviceArrayCooldowns = new HashMap<>();
    /**
     * These queues are static and shared by every level. Vulcan shots and device returns carry no
     * dimension, so whichever level ticks first after an entry is due removes it.
     */
    private static final List<PendingVulcanShot> pendingVulcanShots = new ArrayList<>();
    private static final List<PendingDeviceReturn> pendingDeviceReturns = new ArrayList<>();
    private static final List<PendingSuppressShot> pendingSuppressShots = new ArrayList<>();

    private record PendingVulcanShot(UUID deviceId, UUID ownerId, UUID targetId,
                                      int spellLevel, long dueTick, boolean returnAfter) {
    }

    private record PendingDeviceReturn(UUID deviceId, UUID ownerId, long dueTick, PendingDeviceReturn.Type type) {
        private enum Type {
            VULCAN,
            SUPPRESS;

            // A return only applies while the device still carries the matching command effect.
            private boolean matches(AutoDeviceEntity device) {
                return switch (this) {
                    case VULCAN -> device.getEffect(BSMobEffectRegistry.VULCAN_DEVICE.get()) != null;
                    case SUPPRESS -> device.getEffect(BSMobEffectRegistry.SUPPRESS_DEVICE.get()) != null;
                };
            }
        }
    }
    private record PendingSuppressShot(ResourceKey<Level> dimension,
                                        UUID deviceId, UUID ownerId,
                                        UUID targetId, int spellLevel, long dueTick,
                                        boolean returnAfter) {
    }
    private static void shootDeviceChaseBeam(AutoDeviceEntity device, LivingEntity owner, LivingEntity target, float damage) {
        Vec3 start = device.getMuzzlePosition();
        Vec3 end = target.m_20191_().m_82399_();
        device.faceTarget(end);
        DeviceChaseBeamEntity beam = new DeviceChaseBeamEntity(device.m_9236_(), owner, start, end, damage);
        device.m_9236_().m_7967_(beam);
    }
    private static void shootDeviceCounterArrow(AutoDeviceEntity device, LivingEntity owner, LivingEntity target, int spellLevel) {
        Vec3 start = device.getMuzzlePosition();
        Vec3 toTarget = target.m_20191_().m_82399_().m_82546_(start);
        // Firing is skipped when the squared distance is below 1.0E-4, that is, within 0.01
        // blocks, which would leave no usable direction to normalise.
        if (toTarget.m_82556_() < 1.0E-4) {
            return;
        }

        device.faceTarget(target.m_20191_().m_82399_());
        DeviceCounterProjectile arrow = new DeviceCounterProjectile(device.m_9236_(), owner);
        arrow.m_146884_(start);
        arrow.shoot(toTarget.m_82541_());
        arrow.setDamage(CounterDeviceSpell.getDamage(spellLevel, owner));
        device.m_9236_().m_7967_(arrow);
    }
    // Non-player sorcerers fire without spending mana.
    private static boolean consumeDeviceMana(LivingEntity owner, float amount) {
        if (owner instanceof Player player) {
            return AutoDeviceHelper.consumeMana(player, amount);
        }
        // Any other non-player owner cannot pay, so it gets false.
        return owner instanceof EsotericSorcererEntity;
    }
    private static void tickReadyVulcanSelections(ServerLevel level) {
        long gameTime = level.m_46467_();
        for (VulcanDeviceSpell.SelectionState state : VulcanDeviceSpell.collectReady(level, gameTime)) {
            if (!(level.m_8791_(state.ownerId()) instanceof Player owner)) {
                continue;
            }
            List<AutoDeviceEntity> devices = AutoDeviceHelper.findOwnedDevices(level, owner);
            boolean zeroing = RisingInoliaRingHelper.isZeroingEquipped(owner)
                    && BSCommonConfig.RISING_RING_ZEROING_DEVICE_COMMAND_ENABLED.get();
            int extraRounds = zeroing ? BSCommonConfig.RISING_RING_ZEROING_VULCAN_EXTRA_ROUNDS.get() : 0;
            // Devices pair with targets by index and are capped by the selection limit, so extra
            // devices or targets are ignored.
            int count = Math.min(Math.min(devices.size(), state.targetIds().size()), VulcanDeviceSpell.getMaxSelections());
            if (count <= 0) {
                continue;
            }

            // Shots interleave across devices, one interval apart. With count 3, one extra round,
            // windup 10 and interval 4, device 0 fires at 10 and 22, device 1 at 14 and 26, and
            // device 2 at 18 and 30. The final tick is 10 + (2*3-1)*4 = 30.
            long finalShotTick = gameTime + VulcanDeviceSpell.getWindupTicks()
                    + (long) ((extraRounds + 1) * count - 1) * VulcanDeviceSpell.getShotIntervalTicks();
            for (int i = 0; i < count; i++) {
                LivingEntity target = level.m_8791_(state.targetIds().get(i)) instanceof LivingEntity livingTarget
                        && livingTarget.m_6084_() ? livingTarget : null;
                // A missing or dead target leaves its device unmoved, and that device's slot in
                // the shot schedule stays empty.
                if (target == null) {
                    continue;
                }
                AutoDeviceEntity device = devices.get(i);
                Vec3 targetCenter = target.m_20191_().m_82399_();
                Vec3 attackPosition = getVulcanDevicePosition(target, i, count);
                // Particles are spawned at the old position before the device is moved.
                spawnVulcanParticles(level, device.m_20182_());
                device.m_6034_(attackPosition.f_82479_, attackPosition.f_82480_, attackPosition.f_82481_);
                device.deployFixed(attackPosition, null);
                device.faceTarget(targetCenter);
                // The command lasts past the final shot by one interval plus 20 ticks. With the
                // numbers above that is 10 + 2*3*4 + 20 = 54.
                device.addCommandEffect(
                        BSMobEffectRegistry.VULCAN_DEVICE.get(),
                        VulcanDeviceSpell.getWindupTicks() + (extraRounds + 1) * count * VulcanDeviceSpell.getShotIntervalTicks() + 20,
                        Math.max(0, state.spellLevel() - 1)
                );
                owner.m_7292_(new MobEffectInstance(
                        BSMobEffectRegistry.VULCAN_DEVICE.get(),
                        VulcanDeviceSpell.getWindupTicks() + (extraRounds + 1) * count * VulcanDeviceSpell.getShotIntervalTicks() + 20,
                        Math.max(0, state.spellLevel() - 1),
                        false,
                        false,
                        true
                ));
                // Vulcan shots never return the device themselves. The PendingDeviceReturn added
                // below does that after the configured delay.
                pendingVulcanShots.add(new PendingVulcanShot(
                        device.m_20148_(),
                        owner.m_20148_(),
                        target.m_20148_(),
                        state.spellLevel(),
                        gameTime + VulcanDeviceSpell.getWindupTicks() + i * VulcanDeviceSpell.getShotIntervalTicks(),
                        false
                ));
                for (int round = 1; round <= extraRounds; round++) {
                    pendingVulcanShots.add(new PendingVulcanShot(
                            device.m_20148_(),
                            owner.m_20148_(),
                            target.m_20148_(),
                            state.spellLevel(),
                            gameTime + VulcanDeviceSpell.getWindupTicks()
                                    + (round * count + i) * VulcanDeviceSpell.getShotIntervalTicks(),
                            false
                    ));
                }
                pendingDeviceReturns.add(new PendingDeviceReturn(
                        device.m_20148_(),
                        owner.m_20148_(),
                        finalShotTick + BSCommonConfig.VULCAN_DEVICE_RETURN_DELAY_TICKS.get(),
                        PendingDeviceReturn.Type.VULCAN
                ));
            }
        }
    }
    private static Vec3 getVulcanDevicePosition(LivingEntity target, int index, int count) {
        // Devices are spread evenly round the target. Four devices sit at 0, 90, 180 and 270
        // degrees. The max(1, count) only guards the division.
        double angle = Math.PI * 2.0D * index / Math.max(1, count);
        // The radius is at least 1 block and grows 0.45 per device. With 4 devices it is at least
        // 1.8, unless the scaled target width is larger.
        double radius = Math.max(
                1.0D,
                Math.max(
                        0.45D * count,
                        target.m_20205_() * BSCommonConfig.AUTO_DEVICE_TARGET_ORBIT_RADIUS_MULTIPLIER.get()
                )
        );
        double y = target.m_20191_().m_82399_().f_82480_
                + target.m_20206_() * BSCommonConfig.AUTO_DEVICE_TARGET_HEIGHT_MULTIPLIER.get()
                + BSCommonConfig.VULCAN_DEVICE_TARGET_TOP_OFFSET_PIXELS.get() / 16.0D;
        return new Vec3(
                target.m_20185_() + Math.cos(angle) * radius,
                y,
                target.m_20189_() + Math.sin(angle) * radius
        );
    }
    private static void tickPendingVulcanShots(ServerLevel level) {
        long gameTime = level.m_46467_();
        Iterator<PendingVulcanShot> iterator = pendingVulcanShots.iterator();
        while (iterator.hasNext()) {
            PendingVulcanShot shot = iterator.next();
            if (shot.dueTick() > gameTime) {
                continue;
            }
            // Each due shot is removed before its entities are looked up, so a shot whose device,
            // owner or target is missing, dead, allied or no longer FIXED is dropped and never
            // retried.
            iterator.remove();

            Entity deviceEntity = level.m_8791_(shot.deviceId());
            Entity ownerEntity = level.m_8791_(shot.ownerId());
            Entity targetEntity = level.m_8791_(shot.targetId());
            if (!(deviceEntity instanceof AutoDeviceEntity device)
                    || !(ownerEntity instanceof LivingEntity owner)
                    || !(targetEntity instanceof LivingEntity target)
                    || !target.m_6084_()
                    || BSSpellUtils.isBarrierAlly(owner, target, true)
                    || device.getDeploymentMode() != AutoDeviceEntity.DeploymentMode.FIXED) {
                continue;
            }
            Vec3 start = device.getMuzzlePosition();
            Vec3 end = target.m_20191_().m_82399_();
            device.faceTarget(end);
            DeviceVulcanBeamEntity beam = new DeviceVulcanBeamEntity(
                    level,
                    owner,
                    target,
                    start,
                    end,
                    VulcanDeviceSpell.getDamage(shot.spellLevel(), owner)
            );
            level.m_7967_(beam);
            spawnVulcanParticles(level, device.m_20182_());
            if (shot.returnAfter()) {
                finishTemporaryDeviceCommand(device, owner);
            }
        }
    }
    private static void tickPendingDeviceReturns(ServerLevel level) {
        long gameTime = level.m_46467_();
        Iterator<PendingDeviceReturn> iterator = pendingDeviceReturns.iterator();
        while (iterator.hasNext()) {
            PendingDeviceReturn pending = iterator.next();
            if (pending.dueTick() > gameTime) {
                continue;
            }
            // A due return is removed whether or not it applies. It only recalls the device if the
            // device is still deployed and still carries the effect of the command that scheduled
            // it.
            iterator.remove();

            Entity deviceEntity = level.m_8791_(pending.deviceId());
            Entity ownerEntity = level.m_8791_(pending.ownerId());
            if (!(deviceEntity instanceof AutoDeviceEntity device)
                    || !(ownerEntity instanceof LivingEntity owner)
                    || !device.isDeployed()
                    || !pending.type().matches(device)) {
                continue;
            }
            finishTemporaryDeviceCommand(device, owner);
        }
    }
    public static void startVulcanDeviceVolley(LivingEntity owner, LivingEntity target, int spellLevel) {
        if (!(owner.m_9236_() instanceof ServerLevel level)
                || target == null
                || !target.m_6084_()
                || BSSpellUtils.isBarrierAlly(owner, target, true)) {
            return;
        }

        List<AutoDeviceEntity> devices = AutoDeviceHelper.findOwnedDevices(level, owner);
        if (devices.isEmpty()) {
            return;
        }
        // A new volley cancels queued vulcan shots and all pending returns, of either type, for
        // these devices, so the old schedule cannot fire or recall over the new one.
        pendingVulcanShots.removeIf(shot -> devices.stream()
                .anyMatch(device -> device.m_20148_().equals(shot.deviceId())));
        pendingDeviceReturns.removeIf(pending -> devices.stream()
                .anyMatch(device -> device.m_20148_().equals(pending.deviceId())));

        long now = level.m_46467_();
        int count = devices.size();
        boolean zeroing = RisingInoliaRingHelper.isZeroingEquipped(owner)
                && BSCommonConfig.RISING_RING_ZEROING_DEVICE_COMMAND_ENABLED.get();
        int rounds = 1 + (zeroing ? BSCommonConfig.RISING_RING_ZEROING_VULCAN_EXTRA_ROUNDS.get() : 0);
        long finalShotTick = now + VulcanDeviceSpell.getWindupTicks()
                + (long) (rounds * count - 1) * VulcanDeviceSpell.getShotIntervalTicks();
        int commandDuration = VulcanDeviceSpell.getWindupTicks()
                + rounds * count * VulcanDeviceSpell.getShotIntervalTicks()
                + 20;

        for (int i = 0; i < count; i++) {
            AutoDeviceEntity device = devices.get(i);

            Vec3 attackPosition = getVulcanDevicePosition(target, i, count);

            spawnVulcanParticles(level, device.m_20182_());
            device.m_6034_(attackPosition.f_82479_, attackPosition.f_82480_, attackPosition.f_82481_);
            device.deployFixed(attackPosition, target);
            device.faceTarget(target.m_20191_().m_82399_());

            device.addCommandEffect(
                    BSMobEffectRegistry.VULCAN_DEVICE.get(),
                    commandDuration,
                    Math.max(0, spellLevel - 1)
            );

            for (int round = 0; round < rounds; round++) {
                pendingVulcanShots.add(new PendingVulcanShot(
                        device.m_20148_(),
                        owner.m_20148_(),
                        target.m_20148_(),
                        spellLevel,
                        now + VulcanDeviceSpell.getWindupTicks()
                                + (long) (round * count + i) * VulcanDeviceSpell.getShotIntervalTicks(),
                        false
                ));
            }
            pendingDeviceReturns.add(new PendingDeviceReturn(
                    device.m_20148_(),
                    owner.m_20148_(),
                    finalShotTick + BSCommonConfig.VULCAN_DEVICE_RETURN_DELAY_TICKS.get(),
                    PendingDeviceReturn.Type.VULCAN
            ));
        }

        // The owner's effect is added once after the loop with the same duration as the devices'.
        // The three flags make it non-ambient, hide particles and keep the icon.
        owner.m_7292_(new MobEffectInstance(
                BSMobEffectRegistry.VULCAN_DEVICE.get(),
                commandDuration,
                Math.max(0, spellLevel - 1),
                false,
                false,
                true
        ));
    }
    public static void startSuppressDeviceVolley(LivingEntity owner, LivingEntity target, int spellLevel) {
        if (target == null || !target.m_6084_() || BSSpellUtils.isBarrierAlly(owner, target, true)) {
            return;
        }

        // The level check comes after the target checks here, so allied targets are rejected on
        // the client side too.
        if (!(owner.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        List<AutoDeviceEntity> devices = AutoDeviceHelper.findOwnedDevices(level, owner);
        if (devices.isEmpty()) {
            return;
        }

        // Only suppress shots are cancelled here. Queued vulcan shots for these devices are later
        // dropped because the devices are no longer FIXED.
        pendingSuppressShots.removeIf(shot -> devices.stream().anyMatch(device -> device.m_20148_().equals(shot.deviceId())));
        pendingDeviceReturns.removeIf(pending -> devices.stream().anyMatch(device -> device.m_20148_().equals(pending.deviceId())));

        long now = level.m_46467_();
        int rounds = SuppressDeviceSpell.getRounds(spellLevel);
        int count = devices.size();

        for (int i = 0; i < count; i++) {
            AutoDeviceEntity device = devices.get(i);
            spawnVulcanParticles(level, device.m_20182_());
            device.deployTracking(target, false);
            device.m_146884_(device.getTargetRingPosition(target));
            // With 3 rounds, 2 devices and a 5-tick interval, the command lasts 20 + 30 = 50
            // ticks. The last shot lands at now + 10 + (2*2+1)*5 = now + 35.
            device.addCommandEffect(
                    BSMobEffectRegistry.SUPPRESS_DEVICE.get(),
                    20 + rounds * count * SuppressDeviceSpell.getShotIntervalTicks(),
                    Math.max(0, spellLevel - 1)
            );

            for (int round = 0; round < rounds; round++) {
                pendingSuppressShots.add(new PendingSuppressShot(
                        level.m_46472_(),
                        device.m_20148_(),
                        owner.m_20148_(),
                        target.m_20148_(),
                        spellLevel,
                        now + 10L + (long) (round * count + i) * SuppressDeviceSpell.getShotIntervalTicks(),
                        round == rounds - 1
                ));
            }
        }

        owner.m_7292_(new MobEffectInstance(
                BSMobEffectRegistry.SUPPRESS_DEVICE.get(),
                20 + rounds * count * SuppressDeviceSpell.getShotIntervalTicks(),
                Math.max(0, spellLevel - 1),
                false,
                false,
                true
        ));
    }
    private static void tickPendingSuppressShots(ServerLevel level) {
        long gameTime = level.m_46467_();

        Iterator<PendingSuppressShot> iterator = pendingSuppressShots.iterator();
        while (iterator.hasNext()) {
            PendingSuppressShot shot = iterator.next();
            // The dimension test comes before the due test, so a suppress shot is left untouched
            // for the level it belongs to instead of being consumed here.
            if (!shot.dimension().equals(level.m_46472_()) || shot.dueTick() > gameTime) {
                continue;
            }
            iterator.remove();

            Entity deviceEntity = level.m_8791_(shot.deviceId());
            Entity ownerEntity = level.m_8791_(shot.ownerId());
            Entity targetEntity = level.m_8791_(shot.targetId());
            if (!(deviceEntity instanceof AutoDeviceEntity device)
                    || !(ownerEntity instanceof LivingEntity owner)
                    || device.getDeploymentMode() != AutoDeviceEntity.DeploymentMode.TRACK) {
                // A device that has left TRACK mode is skipped before the returnAfter check, so no
                // return is scheduled for it.
                continue;
            }

            if (targetEntity instanceof LivingEntity target && target.m_6084_() && !BSSpellUtils.isBarrierAlly(owner, target, true)) {
                Vec3 start = device.getMuzzlePosition();
                Vec3 end = target.m_20191_().m_82399_();
                device.faceTarget(end);
                DeviceSuppressBeamEntity beam = new DeviceSuppressBeamEntity(
                        level,
                        owner,
                        target,
                        start,
                        end,
                        SuppressDeviceSpell.getDamage(shot.spellLevel(), owner)
                );
                level.m_7967_(beam);
            }

            // The return is scheduled even when the target is gone or allied at this last shot, so
            // the device still comes back.
            if (shot.returnAfter()) {
                // Any older return for this device is replaced, so each device has at most one
                // pending return.
                pendingDeviceReturns.removeIf(pending -> pending.deviceId().equals(device.m_20148_()));
                pendingDeviceReturns.add(new PendingDeviceReturn(
                        device.m_20148_(),
                        owner.m_20148_(),
                        gameTime + BSCommonConfig.SUPPRESS_DEVICE_RETURN_DELAY_TICKS.get(),
                        PendingDeviceReturn.Type.SUPPRESS
                ));
            }
        }
    }
    private static void finishTemporaryDeviceCommand(AutoDeviceEntity device, LivingEntity owner) {
        // Both command effects are removed from this device before owned devices are searched, so
        // this device no longer counts toward keeping the owner's effect.
        device.removeEffect(BSMobEffectRegistry.VULCAN_DEVICE.get());
        device.removeEffect(BSMobEffectRegistry.SUPPRESS_DEVICE.get());
        // The cast requires a server-side device. Every caller here takes the device from a
        // ServerLevel.
        spawnVulcanParticles((ServerLevel) device.m_9236_(), device.m_20182_());
        device.returnToOwner();

        List<AutoDeviceEntity> ownedDevices = AutoDeviceHelper.findOwnedDevices(device.m_9236_(), owner);
        // The owner keeps each command effect while any of its devices still carries it.
        if (ownedDevices.stream().noneMatch(value -> value.getEffect(BSMobEffectRegistry.VULCAN_DEVICE.get()) != null)) {
            owner.m_21195_(BSMobEffectRegistry.VULCAN_DEVICE.get());
        }
        if (ownedDevices.stream().noneMatch(value -> value.getEffect(BSMobEffectRegistry.SUPPRESS_DEVICE.get()) != null)) {
            owner.m_21195_(BSMobEffectRegistry.SUPPRESS_DEVICE.get());
        }

        // The device gets the cooldown of its lasting mode, checked in the order missile, chase,
        // counter, array. The array cooldown is not passed through the owner adjustment.
        if (device.getEffect(BSMobEffectRegistry.MISSILE_DEVICE.get()) != null) {
            deviceMissileCooldowns.put(device.m_20148_(), getDeviceCooldown(owner, MissileDeviceSpell.getFireIntervalTicks()));
        } else if (device.getEffect(BSMobEffectRegistry.CHASE_DEVICE.get()) != null) {
            deviceChaseCooldowns.put(device.m_20148_(), getDeviceCooldown(owner, ChaseDeviceSpell.getCooldownTicks()));
        } else if (device.getEffect(BSMobEffectRegistry.COUNTER_DEVICE.get()) != null) {
            deviceCounterCooldowns.put(device.m_20148_(), getDeviceCooldown(owner, CounterDeviceSpell.getCooldownTicks()));
        } else if (device.getEffect(BSMobEffectRegistry.ARRAY_DEVICE.get()) != null) {
            deviceArrayCooldowns.put(device.m_20148_(), ArrayDeviceSpell.getFireIntervalTicks());
        }
    }

}
