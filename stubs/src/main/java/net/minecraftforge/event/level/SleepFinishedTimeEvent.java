package net.minecraftforge.event.level;
// Stand-in for Forge 1.20.1's SleepFinishedTimeEvent: posted when everyone slept; it carries the new day time.

import net.minecraft.server.level.ServerLevel;

public class SleepFinishedTimeEvent extends LevelEvent {
    private final long newTime;

    /**
     * minTime is dropped and there is no setTimeAddition, unlike in Forge.
     */
    public SleepFinishedTimeEvent(ServerLevel level, long newTime, long minTime) {
        super(level);
        this.newTime = newTime;
    }

    public long getNewTime() {
        return newTime;
    }
}
