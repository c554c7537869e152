/*
 * Carries the cannon's magic state from the server to the wearer's client for the mana bar. encode
 * and decode write and read an active flag and two floats in the same order. The handler then
 * applies the result to CannonMagicClientState on the client main thread.
 */
package com.zaldator.barrier_spell.network;

import com.zaldator.barrier_spell.client.CannonMagicClientState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * サーバー -> 装着者本人 : 螺旋神の砲弾の魔力状態を同期する（魔力バー描画用）。
 */
public class ClientboundCannonMagicSyncPacket {
    private final boolean active;
    private final float progress;
    private final float cap;

    public ClientboundCannonMagicSyncPacket(boolean active, float progress, float cap) {
        this.active = active;
        this.progress = progress;
        this.cap = cap;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(this.active);
        buf.writeFloat(this.progress);
        buf.writeFloat(this.cap);
    }

    public static ClientboundCannonMagicSyncPacket decode(FriendlyByteBuf buf) {
        // Java evaluates the arguments left to right, so these reads match the write order:
        // active, progress, cap.
        return new ClientboundCannonMagicSyncPacket(buf.readBoolean(), buf.readFloat(), buf.readFloat());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            // An inactive packet clears the client state, and its progress and cap values are
            // ignored.
            if (this.active) {
                CannonMagicClientState.set(this.progress, this.cap);
            } else {
                CannonMagicClientState.clear();
            }
        });
        // The packet is marked handled immediately, while the state update itself runs later on
        // the main thread through enqueueWork.
        context.setPacketHandled(true);
    }
}
