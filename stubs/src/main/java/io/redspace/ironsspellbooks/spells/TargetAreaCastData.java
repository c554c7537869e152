package io.redspace.ironsspellbooks.spells;
// Stand-in for Iron's Spells 'n Spellbooks' TargetAreaCastData: a target point and its area marker, removed on reset.

import io.redspace.ironsspellbooks.api.spells.ICastData;
import io.redspace.ironsspellbooks.entity.spells.target_area.TargetedAreaEntity;
import net.minecraft.world.phys.Vec3;

public class TargetAreaCastData implements ICastData {
    private final Vec3 center;
    private final TargetedAreaEntity targetAreaEntity;

    public TargetAreaCastData(Vec3 center, TargetedAreaEntity targetAreaEntity) {
        this.center = center;
        this.targetAreaEntity = targetAreaEntity;
    }

    public Vec3 getCenter() {
        return center;
    }

    public TargetedAreaEntity getTargetAreaEntity() {
        return targetAreaEntity;
    }

    @Override
    public void reset() {
        if (targetAreaEntity != null && !targetAreaEntity.m_213877_()) {
            targetAreaEntity.m_146870_();
        }
    }
}
