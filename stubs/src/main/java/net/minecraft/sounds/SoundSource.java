package net.minecraft.sounds;
// Stand-in for Minecraft 1.20.1's SoundSource: the sound categories.

public enum SoundSource {
    /**
     * The game's constants also carry a lowercase name, absent here.
     */
    MASTER, MUSIC, RECORDS, WEATHER, BLOCKS, HOSTILE, NEUTRAL, PLAYERS, AMBIENT, VOICE
}
