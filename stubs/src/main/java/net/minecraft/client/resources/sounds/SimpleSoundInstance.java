package net.minecraft.client.resources.sounds;
// Stand-in for Minecraft 1.20.1's SimpleSoundInstance: only the members this mod calls.

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public class SimpleSoundInstance extends AbstractSoundInstance {
    public SimpleSoundInstance(SoundEvent sound, SoundSource source, float volume, float pitch) {
        super(sound, source, SoundInstance.m_235150_());
        this.f_119573_ = volume;
        this.f_119574_ = pitch;
    }

    /** forUI(sound, pitch) */
    public static SimpleSoundInstance m_119752_(SoundEvent sound, float pitch) {
        SimpleSoundInstance instance = new SimpleSoundInstance(sound, SoundSource.MASTER, 0.25F, pitch);
        instance.f_119580_ = SoundInstance.Attenuation.NONE;
        return instance;
    }
}
