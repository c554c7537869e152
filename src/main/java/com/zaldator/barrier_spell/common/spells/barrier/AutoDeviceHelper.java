/*
 * Static helpers for the device spells. Most of them find the auto or origin device entities that
 * belong to one owner: they scan every entity of a server level, match the owner UUID and sort by
 * stored index. The sync methods bring those lists to a wanted count. The command methods keep one
 * command effect on the owner and mirror it on each device, and recallAll removes the devices
 * together with every command effect. Lookups return an empty list on a client level or for a null
 * owner, so device updates do nothing there.
 */
package com.zaldator.barrier_spell.common.spells.barrier;

import com.zaldator.barrier_spell.config.BSCommonConfig;
import com.zaldator.barrier_spell.entity.barrier.AutoDeviceEntity;
import com.zaldator.barrier_spell.entity.barrier.OriginDeviceEntity;
import com.zaldator.barrier_spell.entity.mobs.EsotericSorcererEntity;
import com.zaldator.barrier_spell.item.RisingInoliaRingHelper;
import com.zaldator.barrier_spell.registries.BSEntityRegistry;
import com.zaldator.barrier_spell.registries.BSMobEffectRegistry;
import com.zaldator.barrier_spell.util.BSSpellUtils;

import io.redspace.ironsspellbooks.api.magic.MagicData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class AutoDeviceHelper {

    private AutoDeviceHelper() {}

    /**
     * Matches getOwnerUUID against the owner's m_20148_, so devices with no stored owner are
     * skipped. The result is a new mutable list.
     */
    public static List<AutoDeviceEntity> findOwnedDevices(Level level, LivingEntity owner) {
        List<AutoDeviceEntity> devices = new ArrayList<>();
        if (!(level instanceof ServerLevel serverLevel) || owner == null) {
            return devices;
        }
        for (Entity entity : serverLevel.m_8583_()) {
            // OriginDeviceEntity is also an AutoDeviceEntity, since the origin search sorts with
            // this class's comparator. The m_6095_ check against the AUTO_DEVICE entry therefore
            // keeps out subclass instances of another type that instanceof alone would admit.
            if (entity instanceof AutoDeviceEntity device
                    && device.m_6095_() == BSEntityRegistry.AUTO_DEVICE.get()
                    && device.getOwnerUUID().isPresent()
                    && device.getOwnerUUID().get().equals(owner.m_20148_())) {
                devices.add(device);
            }
        }
        // Sorting lets syncDevices treat list position as slot order; gaps in stored indices are
        // closed there.
        devices.sort(Comparator.comparingInt(AutoDeviceEntity::getIndex));
        return devices;
    }

    /**
     * Brings owned devices to count slots. Surplus entries get m_146870_, the rest are renumbered
     * by position and given the new count and duration, and empty slots get new devices. Example:
     * count 3 with devices at indices 0, 1, 2, 5, 7 calls m_146870_ on the last two. Count 3 with
     * one device updates it as slot 0 and creates slots 1 and 2.
     */
    public static void syncDevices(Level level, LivingEntity owner, int count, int durationTicks) {
        if (!(level instanceof ServerLevel) || owner == null) {
            return;
        }
        List<AutoDeviceEntity> devices = findOwnedDevices(level, owner);
        // A count of zero or below still yields one device.
        count = Math.max(1, count);
        for (int i = count; i < devices.size(); i++) {
            devices.get(i).m_146870_();
        }
        // Cutting the list here keeps the entities just given m_146870_ out of the update loop.
        devices = devices.subList(0, Math.min(count, devices.size()));
        for (int i = 0; i < count; i++) {
            if (i < devices.size()) {
                AutoDeviceEntity device = devices.get(i);
                device.setIndex(i);
                device.setCount(count);
                device.setDuration(durationTicks);
            } else {
                AutoDeviceEntity device = new AutoDeviceEntity(level, owner, i, count, durationTicks);
                device.m_6593_(Component.m_237115_("entity.esoteric_spell.auto_device"));
                device.m_20340_(false);
                level.m_7967_(device);
            }
        }
    }

    public static boolean hasDevice(Level level, LivingEntity owner) {
        return !findOwnedDevices(level, owner).isEmpty();
    }

    /**
     * Only owners passing m_6144_ qualify. The key is whatever follows the last colon, so
     * "esoteric_spell:chase_device" becomes "chase_device" and an id with no colon is used whole.
     * A null id gives an empty key, which returns false.
     */
    public static boolean isSneakCancellation(Level level, LivingEntity owner, String spellId) {
        if (owner == null || !owner.m_6144_()) {
            return false;
        }
        String spellKey = spellId == null ? "" : spellId.substring(spellId.lastIndexOf(':') + 1);
        if (AutoDeviceSpell.SPELL_KEY.equals(spellKey)) {
            return hasDevice(level, owner);
        }
        // Only four command keys map to an effect; any other key, vulcan and suppress included,
        // returns false.
        MobEffect command = switch (spellKey) {
            case "missile_device" -> BSMobEffectRegistry.MISSILE_DEVICE.get();
            case "chase_device" -> BSMobEffectRegistry.CHASE_DEVICE.get();
            case "counter_device" -> BSMobEffectRegistry.COUNTER_DEVICE.get();
            case "array_device" -> BSMobEffectRegistry.ARRAY_DEVICE.get();
            default -> null;
        };
        if (command == null) {
            return false;
        }
        // A command left only on a device still counts.
        return owner.m_21023_(command)
                || findOwnedDevices(level, owner).stream().anyMatch(device -> device.getEffect(command) != null);
    }

    /**
     * Calls m_146870_ on each owned device, then removes the duration effect and all six command
     * effects from the owner. Vulcan state is cleared only when the owner is a Player.
     */
    public static void recallAll(Level level, LivingEntity owner) {
        for (AutoDeviceEntity device : findOwnedDevices(level, owner)) {
            device.m_146870_();
        }
        for (MobEffect command : java.util.List.of(
                BSMobEffectRegistry.AUTO_DEVICE_DURATION.get(),
                BSMobEffectRegistry.MISSILE_DEVICE.get(),
                BSMobEffectRegistry.CHASE_DEVICE.get(),
                BSMobEffectRegistry.COUNTER_DEVICE.get(),
                BSMobEffectRegistry.VULCAN_DEVICE.get(),
                BSMobEffectRegistry.SUPPRESS_DEVICE.get(),
                BSMobEffectRegistry.ARRAY_DEVICE.get())) {
            owner.m_21195_(command);
        }
        if (owner instanceof Player player) {
            VulcanDeviceSpell.clearForOwner(player.m_20148_());
        }
    }

    /**
     * Takes a bare key with no namespace. It removes that one command from the owner and from each
     * device, then calls returnToOwner on each device. Unknown keys leave everything untouched.
     */
    public static void clearCommand(Level level, LivingEntity owner, String spellKey) {
        if (owner == null) {
            return;
        }
        MobEffect command = switch (spellKey) {
            case "missile_device" -> BSMobEffectRegistry.MISSILE_DEVICE.get();
            case "chase_device" -> BSMobEffectRegistry.CHASE_DEVICE.get();
            case "counter_device" -> BSMobEffectRegistry.COUNTER_DEVICE.get();
            case "array_device" -> BSMobEffectRegistry.ARRAY_DEVICE.get();
            default -> null;
        };
        if (command == null) {
            return;
        }
        owner.m_21195_(command);
        for (AutoDeviceEntity device : findOwnedDevices(level, owner)) {
            device.removeEffect(command);
            device.returnToOwner();
        }
    }

    /**
     * Same scan as findOwnedDevices but with no entity-type check, so every owned
     * OriginDeviceEntity is returned.
     */
    public static List<OriginDeviceEntity> findOwnedOriginDevices(Level level, LivingEntity owner) {
        List<OriginDeviceEntity> devices = new ArrayList<>();
        if (!(level instanceof ServerLevel serverLevel) || owner == null) {
            return devices;
        }
        for (Entity entity : serverLevel.m_8583_()) {
            if (entity instanceof OriginDeviceEntity device
                    && device.getOwnerUUID().isPresent()
                    && device.getOwnerUUID().get().equals(owner.m_20148_())) {
                devices.add(device);
            }
        }
        devices.sort(Comparator.comparingInt(AutoDeviceEntity::getIndex));
        return devices;
    }

    /**
     * Keeps exactly ten origin devices when allowed, and otherwise calls m_146870_ on all of them.
     * It is allowed when the config switch is on and the owner has the zeroing ring equipped or
     * "origin" under EsotericRing. An EsotericSorcererEntity with the zeroing ring is allowed even
     * with the switch off.
     */
    public static void syncOriginDevices(ServerLevel level, LivingEntity owner) {
        List<OriginDeviceEntity> devices = findOwnedOriginDevices(level, owner);
        boolean enabled = (RisingInoliaRingHelper.isZeroingEquipped(owner)
                || owner.getPersistentData().m_128461_("EsotericRing").equals("origin"))
                && BSCommonConfig.RISING_RING_ZEROING_DEVICE_COPY_ENABLED.get();
        if (!enabled
                && !(owner instanceof EsotericSorcererEntity
                && RisingInoliaRingHelper.isZeroingEquipped(owner))) {
            devices.forEach(Entity::m_146870_);
            return;
        }
        // Fixed slot count; the reconciliation then mirrors syncDevices, but origin devices get no
        // duration.
        int count = 10;
        for (int i = count; i < devices.size(); i++) {
            devices.get(i).m_146870_();
        }
        devices = devices.subList(0, Math.min(count, devices.size()));
        for (int i = 0; i < count; i++) {
            if (i < devices.size()) {
                OriginDeviceEntity device = devices.get(i);
                device.setIndex(i);
                device.setCount(count);
            } else {
                OriginDeviceEntity device = new OriginDeviceEntity(level, owner, i);
                device.m_6593_(Component.m_237115_("entity.esoteric_spell.origin_device"));
                device.m_20340_(false);
                level.m_7967_(device);
            }
        }
    }

    /**
     * clearCommands runs first, so only one command is ever active. The amplifier is spellLevel
     * minus one, never below zero: level 1 gives 0 and level 4 gives 3.
     */
    public static void setCommand(Level level, LivingEntity owner, MobEffect command, int spellLevel, int durationTicks) {
        if (owner == null) {
            return;
        }
        clearCommands(level, owner);
        List<AutoDeviceEntity> devices = findOwnedDevices(level, owner);
        for (AutoDeviceEntity device : devices) {
            device.addCommandEffect(command, durationTicks, Math.max(0, spellLevel - 1));
        }
        // In MobEffectInstance's constructor, ambient is false, visible is false and showIcon is
        // true.
        owner.m_7292_(new MobEffectInstance(
                command,
                durationTicks,
                Math.max(0, spellLevel - 1),
                false,
                false,
                true));
    }

    /**
     * Leaves AUTO_DEVICE_DURATION in place, so a command change does not end the devices' lifetime
     * effect. Unlike recallAll, Vulcan state is cleared for any owner.
     */
    public static void clearCommands(Level level, LivingEntity owner) {
        if (owner == null) {
            return;
        }
        VulcanDeviceSpell.clearForOwner(owner.m_20148_());
        List<AutoDeviceEntity> devices = findOwnedDevices(level, owner);
        for (MobEffect oldCommand : java.util.List.of(
                BSMobEffectRegistry.MISSILE_DEVICE.get(),
                BSMobEffectRegistry.CHASE_DEVICE.get(),
                BSMobEffectRegistry.COUNTER_DEVICE.get(),
                BSMobEffectRegistry.VULCAN_DEVICE.get(),
                BSMobEffectRegistry.SUPPRESS_DEVICE.get(),
                BSMobEffectRegistry.ARRAY_DEVICE.get())) {
            owner.m_21195_(oldCommand);
        }
        for (AutoDeviceEntity device : devices) {
            device.removeEffect(BSMobEffectRegistry.MISSILE_DEVICE.get());
            device.removeEffect(BSMobEffectRegistry.CHASE_DEVICE.get());
            device.removeEffect(BSMobEffectRegistry.COUNTER_DEVICE.get());
            device.removeEffect(BSMobEffectRegistry.VULCAN_DEVICE.get());
            device.removeEffect(BSMobEffectRegistry.SUPPRESS_DEVICE.get());
            device.removeEffect(BSMobEffectRegistry.ARRAY_DEVICE.get());
            device.returnToOwner();
        }
    }

    /**
     * Returns whether the cost is paid. A null player, a non-positive amount, m_7500_ or the
     * f_35937_ flag all count as paid with nothing taken. With 50 mana a cost of 30 leaves 20 and
     * returns true; with 20 mana it returns false and takes nothing.
     */
    public static boolean consumeMana(Player player, float amount) {
        if (player == null || amount <= 0) {
            return true;
        }
        if (player.m_7500_() || player.m_150110_().f_35937_) {
            return true;
        }
        MagicData magicData = MagicData.getPlayerMagicData(player);
        if (magicData == null || magicData.getMana() < amount) {
            return false;
        }
        magicData.setMana(magicData.getMana() - amount);
        return true;
    }

    public static boolean isHostileToOwner(LivingEntity owner, LivingEntity target) {
        return BSSpellUtils.isHostileToOwner(owner, target);
    }

    /**
     * The box around the device is grown by range, and the squared-range test then trims it to a
     * sphere; range 8 keeps m_20280_ values up to 64. The strict less-than keeps the first target
     * on ties.
     */
    public static Optional<LivingEntity> findNearestHostile(LivingEntity owner, AutoDeviceEntity device, float range) {
        AABB bounds = device.m_20191_().m_82400_(range);
        LivingEntity best = null;
        double bestDistance = Double.MAX_VALUE;
        for (LivingEntity target : device.m_9236_().m_45976_(LivingEntity.class, bounds)) {
            if (!isHostileToOwner(owner, target)) {
                continue;
            }
            double distance = target.m_20280_(device);
            if (distance <= range * range && distance < bestDistance) {
                best = target;
                bestDistance = distance;
            }
        }
        return Optional.ofNullable(best);
    }

    /**
     * Same search, but measured from the owner instead of a device.
     */
    public static Optional<LivingEntity> findNearestHostileAroundOwner(LivingEntity owner, float range) {
        AABB bounds = owner.m_20191_().m_82400_(range);
        LivingEntity best = null;
        double bestDistance = Double.MAX_VALUE;
        for (LivingEntity target : owner.m_9236_().m_45976_(LivingEntity.class, bounds)) {
            if (!isHostileToOwner(owner, target)) {
                continue;
            }
            double distance = target.m_20280_(owner);
            if (distance <= range * range && distance < bestDistance) {
                best = target;
                bestDistance = distance;
            }
        }
        return Optional.ofNullable(best);
    }

    /**
     * The broad box spans both points plus radius and half a block. Each hostile's own box, grown
     * by radius, is kept if m_82371_ finds a hit on the segment or m_82390_ passes for start.
     * Results are in query order, not by distance.
     */
    public static List<LivingEntity> getEnemiesAlongLine(Level level, LivingEntity owner, Vec3 start, Vec3 end, float radius) {
        List<LivingEntity> result = new ArrayList<>();
        AABB bounds = new AABB(start, end).m_82400_(radius + 0.5D);
        for (LivingEntity target : level.m_45976_(LivingEntity.class, bounds)) {
            if (!isHostileToOwner(owner, target)) {
                continue;
            }
            AABB targetBox = target.m_20191_().m_82400_(radius);
            if (targetBox.m_82371_(start, end).isPresent() || targetBox.m_82390_(start)) {
                result.add(target);
            }
        }
        return result;
    }

    /**
     * Unlike findOwnedDevices, there is no type check, so an owned OriginDeviceEntity passes as
     * well. A null entity returns false.
     */
    public static boolean isOwnedDevice(Entity entity, UUID ownerId) {
        return entity instanceof AutoDeviceEntity device
                && device.getOwnerUUID().isPresent()
                && device.getOwnerUUID().get().equals(ownerId);
    }
}
