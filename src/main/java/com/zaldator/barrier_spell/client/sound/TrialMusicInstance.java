/*
 * A music-source track with no distance attenuation, tied to one sorcerer entity id, whose
 * f_119573_ mirrors fraction at the end of each tick. While the sorcerer is found, fraction climbs
 * by 1/fadeInTicks up to 1. Once beginFadeOut runs, or the sorcerer goes missing, fraction falls
 * to zero. At zero the instance calls m_119609_ and reports to TrialMusicManager.onFinished, and
 * m_7767_ asks the manager whether it is still the current track.
 */
package com.zaldator.barrier_spell.client.sound;

import com.zaldator.barrier_spell.registries.BSEntityRegistry;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;

public class TrialMusicInstance extends AbstractTickableSoundInstance {
    private final SoundEvent soundEvent;
    private final int sorcererEntityId;
    private final int fadeInTicks;
    private final int fadeOutTicks;
    private float fraction;
    private boolean fadingOut;
    private int fadeOutRemaining;
    private int ticks;

    public TrialMusicInstance(SoundEvent soundEvent, int sorcererEntityId, int fadeInTicks, int fadeOutTicks) {
        super(soundEvent, SoundSource.MUSIC, SoundInstance.m_235150_());
        this.soundEvent = soundEvent;
        this.sorcererEntityId = sorcererEntityId;
        // Clamped to at least 1 so that the per-tick steps 1/fadeInTicks and 1/fadeOutRemaining
        // never divide by zero.
        this.fadeInTicks = Math.max(1, fadeInTicks);
        this.fadeOutTicks = Math.max(1, fadeOutTicks);
        this.fadeOutRemaining = this.fadeOutTicks;
        this.f_119580_ = SoundInstance.Attenuation.NONE;
        this.f_119578_ = true;
        this.f_119579_ = 0;
        this.fraction = 0.0F;
        this.f_119573_ = 0.0F;
    }

    public SoundEvent getSoundEvent() {
        return soundEvent;
    }

    public int getSorcererEntityId() {
        return sorcererEntityId;
    }

    public void beginFadeOut() {
        if (fadingOut) {
            return;
        }
        fadingOut = true;
        // Scales the fade to the current level. With fadeOutTicks 40 and fraction 0.5,
        // fadeOutRemaining is 20, so fraction drops 0.05 a tick and hits zero after 10 ticks; from
        // fraction 1 it takes all 40.
        fadeOutRemaining = Math.max(1, (int) Math.ceil(fadeOutTicks * fraction));
    }

    @Override
    public void m_7788_() {
        if (!fadingOut && !sorcererPresent()) {
            beginFadeOut();
        }
        if (fadingOut) {
            fraction -= 1.0F / fadeOutRemaining;
            if (fraction <= 0.0F) {
                this.f_119573_ = 0.0F;
                m_119609_();
                TrialMusicManager.onFinished(this);
                return;
            }
        } else {
            fraction = Math.min(1.0F, fraction + 1.0F / fadeInTicks);
            if (ticks % 20 == 0) {
                // Keep the vanilla background music silenced while the trial theme plays
                Minecraft.m_91087_().m_91397_().m_120186_();
            }
        }

        this.f_119573_ = fraction;
        ticks++;
    }

    private boolean sorcererPresent() {
        // With no client level the sorcerer counts as absent, so the fade-out begins.
        if (Minecraft.m_91087_().f_91073_ == null) {
            return false;
        }
        Entity entity = Minecraft.m_91087_().f_91073_.m_6815_(sorcererEntityId);
        // The entity must exist, pass m_6084_ and be of the ESOTERIC_SORCERER type, so an id that
        // now belongs to another entity type also ends the track.
        return entity != null
                && entity.m_6084_()
                && entity.m_6095_() == BSEntityRegistry.ESOTERIC_SORCERER.get();
    }

    @Override
    public boolean m_7767_() {
        return TrialMusicManager.isCurrent(this);
    }

    @Override
    public boolean m_7784_() {
        return true;
    }
}
