package net.minecraftforge.event.entity.living;
// Stand-in for Forge 1.20.1's MobSpawnEvent: PositionCheck is posted before a mob spawns naturally or from a
// spawner; result DENY = it does not spawn, ALLOW = it spawns without the vanilla checks.

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.eventbus.api.HasResult;

public class MobSpawnEvent extends EntityEvent {
    private final ServerLevelAccessor level;

    public MobSpawnEvent(Mob mob, ServerLevelAccessor level) {
        super(mob);
        this.level = level;
    }

    @Override
    public Mob getEntity() {
        return (Mob) super.getEntity();
    }

    public ServerLevelAccessor getLevel() {
        return level;
    }

    @HasResult
    public static class PositionCheck extends MobSpawnEvent {
        private final MobSpawnType spawnType;

        public PositionCheck(Mob mob, ServerLevelAccessor level, MobSpawnType spawnType) {
            super(mob, level);
            this.spawnType = spawnType;
        }

        public MobSpawnType getSpawnType() {
            return spawnType;
        }
    }
}
