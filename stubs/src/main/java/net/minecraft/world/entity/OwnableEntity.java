package net.minecraft.world.entity;
// Stand-in for Minecraft 1.20.1's OwnableEntity: an entity with an owner's UUID.

import java.util.UUID;

public interface OwnableEntity {
    /** getOwnerUUID */
    UUID m_21805_();

    /** getOwner */
    default LivingEntity m_269323_() {
        UUID id = m_21805_();
        // Here any loaded living entity with the owner UUID counts, and a non-server level gives
        // null. Minecraft looks the UUID up only among the level's players.
        return id == null || !(((Entity) this).m_9236_() instanceof net.minecraft.server.level.ServerLevel level)
                || !(level.m_8791_(id) instanceof LivingEntity owner) ? null : owner;
    }
}
