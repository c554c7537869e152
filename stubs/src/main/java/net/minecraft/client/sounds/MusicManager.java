package net.minecraft.client.sounds;
// Stand-in for Minecraft 1.20.1's MusicManager: only the members this mod calls; background music is a flag.

import net.minecraft.client.Minecraft;

public class MusicManager {
    public boolean playing = true;

    /** stopPlaying */
    public void m_120186_() {
        if (playing) {
            Minecraft.sound("music stopped");
        }
        playing = false;
    }
}
