package net.minecraft.world.level;
// Stand-in for Minecraft 1.20.1's ServerLevelAccessor: a server-side world view.

import net.minecraft.server.level.ServerLevel;

public interface ServerLevelAccessor {
    /** getLevel */
    ServerLevel m_6018_();
}
