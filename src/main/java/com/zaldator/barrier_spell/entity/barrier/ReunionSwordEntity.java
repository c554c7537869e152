/*
 * Defines a flying slash entity that sets itself up through the shared initialize call of
 * AbstractFlyingSlashEntity and answers true to isUnionDamage.
 */
package com.zaldator.barrier_spell.entity.barrier;

import com.zaldator.barrier_spell.registries.BSEntityRegistry;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * 飞行斩击实体，伤害按联合伤害处理。
 */
public class ReunionSwordEntity extends AbstractFlyingSlashEntity {

    public ReunionSwordEntity(EntityType<?> entityType, Level level) {
        super(entityType, level);
    }

    public ReunionSwordEntity(Level level, LivingEntity caster, Vec3 direction,
                              float speed, float baseDamage, float attackRatio,
                              float power, float width,
                              int delayTicks, boolean allowEnhancement) {
        // Chains to the type constructor first so the registered entity type is in place. Only
        // then does it pass every spell parameter to initialize in one call.
        this(BSEntityRegistry.REUNION_SWORD.get(), level);
        initialize(caster, direction, speed, baseDamage, attackRatio, power, width, delayTicks, allowEnhancement);
    }

    @Override
    protected boolean isUnionDamage() {
        return true;
    }
}
