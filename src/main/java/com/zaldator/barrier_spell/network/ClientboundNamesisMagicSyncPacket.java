/*
 * Syncs the namesis progress bar state to the wearer. One boolean and one float are written and
 * read in that order. On the client main thread, an active packet sets the progress and an
 * inactive one clears it.
 */
package com.zaldator.barrier_spell.network;

import com.zaldator.barrier_spell.client.NamesisMagicClientState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * サーバー -> 装着者本人 : 終焉神の審判(namesis) の進捗状態を同期する（魔力バー描画用）。
 */
public class ClientboundNamesisMagicSyncPacket {
    private final boolean active;
    private final float progress;

    public ClientboundNamesisMagicSyncPacket(boolean active, float progress) {
        this.active = active;
        this.progress = progress;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(this.active);
        buf.writeFloat(this.progress);
    }

    public static ClientboundNamesisMagicSyncPacket decode(FriendlyByteBuf buf) {
        // Reads the boolean and then the float, matching the write order. Adding a field requires
        // matching changes in encode and here.
        return new ClientboundNamesisMagicSyncPacket(buf.readBoolean(), buf.readFloat());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            // When active is false, the progress value is still carried but goes unused.
            if (this.active) {
                NamesisMagicClientState.set(this.progress);
            } else {
                NamesisMagicClientState.clear();
            }
        });
        context.setPacketHandled(true);
    }
}
