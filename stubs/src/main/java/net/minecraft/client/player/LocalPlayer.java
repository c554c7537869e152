package net.minecraft.client.player;
// Stand-in for Minecraft 1.20.1's LocalPlayer: only the members this mod calls. In process it mirrors the server
// player: same id and UUID, its position, rotation and tick count copied each client tick, its game mode answers.

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;

public class LocalPlayer extends AbstractClientPlayer {
    private final ServerPlayer mirrored;

    public LocalPlayer(ClientLevel level, ServerPlayer mirrored) {
        super(level, mirrored.m_6302_());
        this.mirrored = mirrored;
        m_20234_(mirrored.m_19879_());
        m_20084_(mirrored.m_20148_());
        follow();
    }

    /** Copies the server player's position, rotation and tick count. */
    public void follow() {
        f_19797_ = mirrored.f_19797_;
        m_6034_(mirrored.m_20185_(), mirrored.m_20186_(), mirrored.m_20189_());
        m_146922_(mirrored.m_146908_());
        m_146926_(mirrored.m_146909_());
    }

    /**
     * Game mode answers come from the mirrored server player, not from the client's player info as
     * in Minecraft.
     */
    @Override
    public boolean m_5833_() {
        return mirrored.m_5833_();
    }

    @Override
    public boolean m_7500_() {
        return mirrored.m_7500_();
    }
}
