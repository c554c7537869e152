package io.redspace.ironsspellbooks.capabilities.magic;
// Stand-in for Iron's Spells 'n Spellbooks' RecastInstance: recasts left for a spell, and the ticks before they expire.

import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.ICastData;

public class RecastInstance {
    protected final String spellId;
    protected final int spellLevel;
    protected int remainingRecasts;
    protected final int ticksToLive;
    protected int remainingTicks;
    protected final CastSource castSource;
    protected final ICastData castData;

    public RecastInstance(String spellId, int spellLevel, int remainingRecasts, int ticksToLive, CastSource castSource, ICastData castData) {
        this.spellId = spellId;
        this.spellLevel = spellLevel;
        this.remainingRecasts = remainingRecasts;
        this.ticksToLive = ticksToLive;
        this.remainingTicks = ticksToLive;
        this.castSource = castSource;
        this.castData = castData;
    }

    public String getSpellId() {
        return spellId;
    }
}
