/*
 * A flying slash projectile with the ELEMENT_SLASH type, set up entirely through its parent's
 * initialize.
 */
package com.zaldator.barrier_spell.entity.barrier;

import com.zaldator.barrier_spell.registries.BSEntityRegistry;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ElementSlashEntity extends AbstractFlyingSlashEntity {
    public ElementSlashEntity(EntityType<?> entityType, Level level) {
        super(entityType, level);
    }

    public ElementSlashEntity(Level level, LivingEntity owner, Vec3 direction, float speed, float baseDamage, float attackRatio, float power, float width) {
        this(BSEntityRegistry.ELEMENT_SLASH.get(), level);
        // Passes the caller's values through unchanged, with 0 and true fixed as the last two
        // arguments.
        initialize(owner, direction, speed, baseDamage, attackRatio, power, width, 0, true);
    }
}
