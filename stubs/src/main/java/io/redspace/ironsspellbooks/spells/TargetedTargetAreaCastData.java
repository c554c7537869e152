package io.redspace.ironsspellbooks.spells;
// Stand-in for Iron's Spells 'n Spellbooks' TargetedTargetAreaCastData: a target entity plus its area marker (ring);
// reset() discards the ring.

import io.redspace.ironsspellbooks.capabilities.magic.TargetEntityCastData;
import io.redspace.ironsspellbooks.entity.spells.target_area.TargetedAreaEntity;
import net.minecraft.world.entity.LivingEntity;

public class TargetedTargetAreaCastData extends TargetEntityCastData {
    private final TargetedAreaEntity targetAreaEntity;

    public TargetedTargetAreaCastData(LivingEntity target, TargetedAreaEntity targetAreaEntity) {
        super(target);
        this.targetAreaEntity = targetAreaEntity;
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
