package io.redspace.ironsspellbooks.entity.spells;
// Stand-in for Iron's Spells 'n Spellbooks' AbstractShieldEntity: a spell shield (projectiles may stop at it).

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Empty here, whereas the mod's shield entity also declares the methods that build and damage its
 * parts.
 */
public abstract class AbstractShieldEntity extends Entity {
    protected AbstractShieldEntity(EntityType<?> type, Level level) {
        super(type, level);
    }
}
