package net.minecraft.world.entity.ai.navigation;
// Stand-in for Minecraft 1.20.1's PathNavigation: no pathfinding here, so there is never a path to stop.

import net.minecraft.world.entity.Mob;

public class PathNavigation {
    protected final Mob mob;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    public void m_26573_() {
    }
}
