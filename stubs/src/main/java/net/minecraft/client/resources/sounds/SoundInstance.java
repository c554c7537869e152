package net.minecraft.client.resources.sounds;
// Stand-in for Minecraft 1.20.1's SoundInstance: only the members this mod calls or overrides.

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

public interface SoundInstance {
    /** createUnseededRandom */
    static RandomSource m_235150_() {
        return RandomSource.m_216327_();
    }

    /** getLocation */
    ResourceLocation m_7904_();

    /** getVolume */
    float m_7769_();

    /** isLooping */
    boolean m_7775_();

    /** canStartSilent */
    default boolean m_7784_() {
        return false;
    }

    /** canPlaySound */
    default boolean m_7767_() {
        return true;
    }

    enum Attenuation {
        NONE,
        LINEAR
    }
}
