package net.minecraft.world.entity;
// Stand-in for Minecraft 1.20.1's TamableAnimal: an owned mob that can be told to sit.

import java.util.UUID;

import net.minecraft.world.level.Level;

public abstract class TamableAnimal extends PathfinderMob implements OwnableEntity {
    private UUID ownerUUID;
    private boolean orderedToSit;
    /**
     * This stub has no getter for either sitting flag, so setting them changes nothing. Minecraft
     * keeps them in synced entity data and exposes isOrderedToSit and isInSittingPose.
     */
    private boolean inSittingPose;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    @Override
    public UUID m_21805_() {
        return ownerUUID;
    }

    public void m_21816_(UUID ownerUUID) {
        this.ownerUUID = ownerUUID;
    }

    public void m_21839_(boolean orderedToSit) {
        this.orderedToSit = orderedToSit;
    }

    public void m_21837_(boolean inSittingPose) {
        this.inSittingPose = inSittingPose;
    }
}
