/*
 * Syncs one entity's mana ratio, keyed by UUID, to RisingRingRenderState on the client thread. No
 * world lookup happens here, so the value is stored even for an entity that is not loaded. The
 * UUID and the float are read back in the order they are written.
 */
package com.zaldator.barrier_spell.network;

import com.zaldator.barrier_spell.client.ring.RisingRingRenderState;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * 指輪装着者の魔力割合をクライアントへ同期する S->C パケット。
 */
public record ClientboundRisingRingManaPacket(UUID entity, float manaRatio) {

    public void encode(FriendlyByteBuf buffer) {
        buffer.m_130077_(entity);
        buffer.writeFloat(manaRatio);
    }

    public static ClientboundRisingRingManaPacket decode(FriendlyByteBuf buffer) {
        return new ClientboundRisingRingManaPacket(buffer.m_130259_(), buffer.readFloat());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> RisingRingRenderState.setSyncedManaRatio(entity, manaRatio));
        context.setPacketHandled(true);
    }
}
