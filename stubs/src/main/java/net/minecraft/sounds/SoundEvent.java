package net.minecraft.sounds;
// Stand-in for Minecraft 1.20.1's SoundEvent: a sound id; only the members this mod calls.

import net.minecraft.resources.ResourceLocation;

public class SoundEvent {
    private final ResourceLocation location;
    private final float range;

    private SoundEvent(ResourceLocation location, float range) {
        this.location = location;
        this.range = range;
    }

    /** createVariableRangeEvent */
    public static SoundEvent m_262824_(ResourceLocation location) {
        // The game stores no range here; it grows with volume above 1.
        return new SoundEvent(location, 16.0F);
    }

    /** getLocation */
    public ResourceLocation m_11660_() {
        return location;
    }

    @Override
    public String toString() {
        return location.toString();
    }
}
