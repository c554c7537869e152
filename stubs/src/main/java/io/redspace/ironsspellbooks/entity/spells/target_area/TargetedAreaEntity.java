package io.redspace.ironsspellbooks.entity.spells.target_area;
// Stand-in for Iron's Spells 'n Spellbooks' TargetedAreaEntity: a coloured ring marking a spell's area; it follows its
// owner if it has one, and is removed when its duration (if set) runs out or the owner is gone.

import io.redspace.ironsspellbooks.registries.EntityRegistry;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class TargetedAreaEntity extends Entity {
    /**
     * Radius and color are plain fields here, not synced entity data as in the mod, so a copy made
     * on the client keeps 0 for both.
     */
    private float radius;
    private int color;
    private int duration = -1;
    private Entity owner;

    public TargetedAreaEntity(EntityType<? extends TargetedAreaEntity> type, Level level) {
        super(type, level);
    }

    /** Makes the ring at the centre, adds it to the level and returns it. */
    public static TargetedAreaEntity createTargetAreaEntity(Level level, Vec3 center, float radius, int color) {
        TargetedAreaEntity entity = new TargetedAreaEntity(EntityRegistry.TARGET_AREA_ENTITY, level);
        entity.radius = radius;
        entity.color = color;
        entity.m_146884_(center);
        level.m_7967_(entity);
        return entity;
    }

    /** As above, the ring following the owner. */
    public static TargetedAreaEntity createTargetAreaEntity(Level level, Vec3 center, float radius, int color, Entity owner) {
        TargetedAreaEntity entity = createTargetAreaEntity(level, center, radius, color);
        entity.owner = owner;
        return entity;
    }

    public float getRadius() {
        return radius;
    }

    public int getColor() {
        return color;
    }

    /** Ticks before it removes itself; negative for no limit. */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (owner != null) {
            if (owner.m_213877_()) {
                m_146870_();
                return;
            }
            m_146884_(owner.m_20182_());
        }
        if (duration >= 0 && f_19797_ > duration) {
            m_146870_();
        }
    }
}
