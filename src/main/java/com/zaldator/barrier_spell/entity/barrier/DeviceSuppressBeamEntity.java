/*
 * A shrinking device beam that passes a fixed 0.1875 as the base class's final size argument and
 * locks onto one target through setForcedTarget.
 */
package com.zaldator.barrier_spell.entity.barrier;

import com.zaldator.barrier_spell.registries.BSEntityRegistry;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class DeviceSuppressBeamEntity extends AbstractDeviceShrinkingBeamEntity {
    /**
     * This constructor leaves the forced target unset.
     */
    public DeviceSuppressBeamEntity(EntityType<?> entityType, Level level) {
        super(entityType, level);
    }

    public DeviceSuppressBeamEntity(Level level, LivingEntity owner, LivingEntity target, Vec3 start, Vec3 end, float damage) {
        super(BSEntityRegistry.DEVICE_SUPPRESS_BEAM.get(), level, owner, start, end, damage, 0.1875f);
        // Runs only after the base constructor has finished its setup.
        setForcedTarget(target);
    }
}
