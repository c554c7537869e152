/*
 * Thin variant of the shrinking device beam: it passes a fixed diameter of 0.5 to the parent
 * constructor, uses half the current diameter as its collision radius, and reports a lifetime of 8
 * ticks.
 */
package com.zaldator.barrier_spell.entity.barrier;

import com.zaldator.barrier_spell.registries.BSEntityRegistry;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class DeviceArrayBeamEntity extends AbstractDeviceShrinkingBeamEntity {

    public static final int ARRAY_LIFETIME_TICKS = 8;

    public DeviceArrayBeamEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public DeviceArrayBeamEntity(Level level, LivingEntity owner, Vec3 start, Vec3 end, float damage) {
        super(BSEntityRegistry.DEVICE_ARRAY_BEAM.get(), level, owner, start, end, damage, 0.5f);
    }

    @Override
    protected float getCollisionRadius() {
        // Recomputed from the current diameter on every call; a diameter of 0.5 gives 0.25.
        return getDiameter() * 0.5f;
    }

    @Override
    public int getLifetimeTicks() {
        return ARRAY_LIFETIME_TICKS;
    }
}
