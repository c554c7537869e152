package io.redspace.ironsspellbooks.entity.spells;
// Stand-in for Iron's Spells 'n Spellbooks' ShieldPart: one piece of a spell shield, belonging to its shield entity.

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * This only keeps the parent link, whereas the mod's part also passes hits it takes on to
 * parentEntity.
 */
public class ShieldPart extends Entity {
    public final AbstractShieldEntity parentEntity;

    public ShieldPart(EntityType<?> type, Level level, AbstractShieldEntity parentEntity) {
        super(type, level);
        this.parentEntity = parentEntity;
    }
}
