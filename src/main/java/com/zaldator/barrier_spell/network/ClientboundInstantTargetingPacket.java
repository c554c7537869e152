/*
 * Tells the client to show a lock-on indicator over a target for a given spell and number of
 * ticks. The fields are decoded in the same order they are written and passed to
 * InstantTargetingClientState on the main thread.
 */
package com.zaldator.barrier_spell.network;

import com.zaldator.barrier_spell.client.InstantTargetingClientState;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * 対象へのロックオンUIを表示させる S->C パケット。
 */
public record ClientboundInstantTargetingPacket(UUID targetId, String spellId, int durationTicks) {

    public static void encode(ClientboundInstantTargetingPacket packet, FriendlyByteBuf buffer) {
        // The wire order is target UUID, then spell ID string, then duration as a variable-length
        // int. decode must read in exactly this order, and any new field needs matching changes on
        // both ends.
        buffer.m_130077_(packet.targetId);
        buffer.m_130070_(packet.spellId);
        buffer.m_130130_(packet.durationTicks);
    }

    public static ClientboundInstantTargetingPacket decode(FriendlyByteBuf buffer) {
        return new ClientboundInstantTargetingPacket(
                buffer.m_130259_(),
                buffer.m_130277_(),
                buffer.m_130242_()
        );
    }

    public static void handle(ClientboundInstantTargetingPacket packet, Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() ->
                InstantTargetingClientState.show(packet.targetId, packet.spellId, packet.durationTicks));
        context.get().setPacketHandled(true);
    }
}
