package io.redspace.ironsspellbooks.capabilities.magic;
// Stand-in for Iron's Spells 'n Spellbooks' TargetEntityCastData: the targeted entity, kept by UUID.

import io.redspace.ironsspellbooks.api.spells.ICastData;
import java.util.UUID;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class TargetEntityCastData implements ICastData {
    private final UUID targetUUID;

    public TargetEntityCastData(LivingEntity target) {
        this.targetUUID = target.m_20148_();
    }

    public UUID getTargetUUID() {
        return targetUUID;
    }

    /** The target if it is still in that level, else null. */
    public LivingEntity getTarget(ServerLevel level) {
        Entity entity = level.m_8791_(targetUUID);
        return entity instanceof LivingEntity living ? living : null;
    }

    @Override
    public void reset() {
    }
}
