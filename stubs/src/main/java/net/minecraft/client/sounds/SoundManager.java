package net.minecraft.client.sounds;
// Stand-in for Minecraft 1.20.1's SoundManager: only the members this mod calls; keeps the playing instances, ticks
// the tickable ones each client tick, and logs play/stop.

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

public class SoundManager {
    private final List<SoundInstance> playing = new ArrayList<>();

    /** play */
    public void m_120367_(SoundInstance sound) {
        if (!sound.m_7767_() || (!sound.m_7784_() && sound.m_7769_() <= 0.0F)) {
            return;
        }
        playing.add(sound);
        Minecraft.sound("play " + sound.m_7904_() + " volume " + sound.m_7769_());
    }

    /** stop */
    public void m_120399_(SoundInstance sound) {
        if (playing.remove(sound)) {
            Minecraft.sound("stop " + sound.m_7904_());
        }
    }

    /** tick: ticks tickable sounds, drops the stopped ones and those that may no longer play */
    public void m_120389_(boolean paused) {
        for (SoundInstance sound : new ArrayList<>(playing)) {
            if (sound instanceof TickableSoundInstance tickable) {
                if (!tickable.m_7767_()) {
                    m_120399_(sound);
                    continue;
                }
                tickable.m_7788_();
                if (tickable.m_7801_()) {
                    m_120399_(sound);
                }
            } else if (!sound.m_7775_()) {
                playing.remove(sound);
            }
        }
    }

    /** The instances playing now, as "location volume v". */
    public List<String> describe() {
        List<String> lines = new ArrayList<>();
        for (SoundInstance sound : playing) {
            lines.add(sound.m_7904_() + " volume " + String.format("%.2f", sound.m_7769_()));
        }
        return lines;
    }
}
