/*
 * Starts or stops trial music on the client for a given sorcerer entity. The entity ID is written
 * as a var-int followed by two booleans, and the action is dispatched to TrialMusicManager on the
 * main thread.
 */
package com.zaldator.barrier_spell.network;

import com.zaldator.barrier_spell.client.sound.TrialMusicManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * 試練 BGM の再生/停止をクライアントへ通知する S->C パケット。
 * 停止時に負の ID が渡された場合は、どの BGM でも停止する。
 */
public record ClientboundTrialMusicPacket(int sorcererEntityId, boolean originTrial, boolean play) {

    public void encode(FriendlyByteBuf buffer) {
        buffer.m_130130_(sorcererEntityId);
        buffer.writeBoolean(originTrial);
        buffer.writeBoolean(play);
    }

    public static ClientboundTrialMusicPacket decode(FriendlyByteBuf buffer) {
        return new ClientboundTrialMusicPacket(buffer.m_130242_(), buffer.readBoolean(), buffer.readBoolean());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            // play is checked first, so a play packet with a negative ID still goes to play. For
            // stop packets, ID -1 calls stopAny and ID 42 calls stop(42).
            if (play) {
                TrialMusicManager.play(sorcererEntityId, originTrial);
            } else if (sorcererEntityId < 0) {
                TrialMusicManager.stopAny();
            } else {
                TrialMusicManager.stop(sorcererEntityId);
            }
        });
        context.setPacketHandled(true);
    }
}
