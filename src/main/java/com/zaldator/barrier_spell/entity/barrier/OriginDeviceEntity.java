/*
 * Places each of ten owner-bound devices on a vertical ring behind and above the owner. The
 * devices sit at evenly spaced angles, and the ring can spin when the config allows. shouldExpire
 * always returns false, so the devices never expire through that check. The ring position is
 * worked out again on each call to getRingPosition from the owner's current state.
 */
package com.zaldator.barrier_spell.entity.barrier;

import com.zaldator.barrier_spell.config.BSCommonConfig;
import com.zaldator.barrier_spell.registries.BSEntityRegistry;
import com.zaldator.barrier_spell.util.BSSpellUtils;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class OriginDeviceEntity extends AutoDeviceEntity {
    public static final int DEVICE_COUNT = 10;

    public OriginDeviceEntity(EntityType<?> entityType, Level level) {
        super(entityType, level);
    }

    public OriginDeviceEntity(Level level, LivingEntity owner, int index) {
        // index picks this device's slot on the ring in getRingPosition. DEVICE_COUNT and
        // Integer.MAX_VALUE go to AutoDeviceEntity.
        super(BSEntityRegistry.ORIGIN_DEVICE.get(), level, owner, index, DEVICE_COUNT, Integer.MAX_VALUE);
    }

    @Override
    protected boolean shouldExpire() {
        return false;
    }

    @Override
    protected Vec3 getRingPosition(LivingEntity owner) {
        // floorMod keeps the slot in 0..9 for any index. For example, index 13 gives slot 3 and
        // index -1 gives slot 9.
        int slot = Math.floorMod(getIndex(), DEVICE_COUNT);
        Vec3 forward = BSSpellUtils.getHorizontalForward(owner);
        // Maps forward (x, z) to (z, -x), a horizontal vector at right angles to forward. The ring
        // therefore lies across the owner's facing direction.
        Vec3 right = new Vec3(forward.f_82481_, 0.0D, -forward.f_82479_);
        Vec3 center = BSSpellUtils.getRearUpperOrbitCenter(owner,
                owner.m_20205_() * 3.2D,
                owner.m_20206_() * BSCommonConfig.ORIGIN_DEVICE_ORBIT_HEIGHT_MULTIPLIER.get());
        // The radius never falls below 1.25, whatever the configured multiplier is.
        double radius = Math.max(1.25D, owner.m_20206_() * BSCommonConfig.ORIGIN_DEVICE_ORBIT_RADIUS_MULTIPLIER.get());
        // Each slot is a tenth of a turn, so slot 3 sits at 0.6π rad (108°).
        double angle = Math.PI * 2.0D * slot / DEVICE_COUNT;
        if (BSCommonConfig.AUTO_DEVICE_RING_ROTATES.get()) {
            angle += (owner.f_19797_ + this.f_19797_) * BSCommonConfig.ORIGIN_DEVICE_ORBIT_ROTATION_SPEED.get();
        }
        // cos moves along right and sin moves vertically, so angle 0 is to the right of the centre
        // and π/2 is straight above it.
        return center.m_82549_(right.m_82490_(Math.cos(angle) * radius)).m_82520_(0.0D, Math.sin(angle) * radius, 0.0D);
    }
}
