package net.minecraftforge.network;
// Stand-in for Forge 1.20.1's NetworkDirection: which way a play packet travels.

public enum NetworkDirection {
    /**
     * Only the play directions exist here; Forge's NetworkDirection also has LOGIN_TO_SERVER and
     * LOGIN_TO_CLIENT.
     */
    PLAY_TO_SERVER,
    PLAY_TO_CLIENT
}
