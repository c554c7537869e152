/*
 * Keeps at most one TrialMusicInstance in the static field current and decides when to start,
 * replace or end it. play picks a track by originTrial and keeps a running instance that has the
 * same sound and sorcerer id. Otherwise it stops the old instance and queues a new one, with fade
 * lengths taken from client config. stop and stopAny start a fade, stopNow cuts the track off, and
 * a finished instance clears current itself through onFinished.
 */
package com.zaldator.barrier_spell.client.sound;

import com.zaldator.barrier_spell.config.BSClientConfig;
import com.zaldator.barrier_spell.registries.BSSoundRegistry;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundEvent;

import org.jetbrains.annotations.Nullable;

public final class TrialMusicManager {
    @Nullable
    private static TrialMusicInstance current;

    private TrialMusicManager() {
    }

    public static void play(int sorcererEntityId, boolean originTrial) {
        if (!BSClientConfig.TRIAL_MUSIC_ENABLED.get() || Minecraft.m_91087_().f_91073_ == null) {
            return;
        }

        SoundEvent event = (originTrial ? BSSoundRegistry.ORIGIN_STRONGEST_MAGICIAN : BSSoundRegistry.ESOTERIC_AWAKENING).get();
        if (current != null
                && !current.m_7801_()
                && current.getSoundEvent() == event
                && current.getSorcererEntityId() == sorcererEntityId) {
            return;
        }

        TrialMusicInstance old = current;
        // current is cleared before the old sound is stopped, so the old instance no longer passes
        // isCurrent.
        current = null;
        if (old != null && !old.m_7801_()) {
            Minecraft.m_91087_().m_91106_().m_120399_(old);
        }

        TrialMusicInstance instance = new TrialMusicInstance(
                event,
                sorcererEntityId,
                toTicks(BSClientConfig.TRIAL_MUSIC_FADE_IN_SECONDS.get()),
                toTicks(BSClientConfig.TRIAL_MUSIC_FADE_OUT_SECONDS.get()));
        current = instance;
        Minecraft.m_91087_().m_91106_().m_120367_(instance);
    }

    public static void stop(int sorcererEntityId) {
        if (current != null && current.getSorcererEntityId() == sorcererEntityId) {
            current.beginFadeOut();
        }
    }

    public static void stopAny() {
        if (current != null) {
            current.beginFadeOut();
        }
    }

    public static void stopNow() {
        TrialMusicInstance old = current;
        current = null;
        if (old != null && !old.m_7801_()) {
            Minecraft.m_91087_().m_91106_().m_120399_(old);
        }
    }

    static boolean isCurrent(TrialMusicInstance instance) {
        return current == instance;
    }

    static void onFinished(TrialMusicInstance instance) {
        // A finished instance that has already been replaced is ignored, so it cannot clear its
        // successor.
        if (current == instance) {
            current = null;
        }
    }

    private static int toTicks(double seconds) {
        // Converts at 20 ticks per second and keeps at least 1: 2.5 seconds gives 50 ticks, and 0
        // gives 1.
        return Math.max(1, (int) Math.round(seconds * 20.0D));
    }
}
