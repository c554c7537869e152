package io.redspace.ironsspellbooks.setup;
// Stand-in for Iron's Spells 'n Spellbooks' PacketDistributor: sends its packets to a player's client, in process
// (encoded into a FriendlyByteBuf, decoded and handled on the client side).

import io.redspace.ironsspellbooks.network.casting.SyncTargetingDataPacket;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

public class PacketDistributor {
    public static void sendToPlayer(ServerPlayer player, SyncTargetingDataPacket packet) {
        FriendlyByteBuf buf = new FriendlyByteBuf();
        packet.toBytes(buf);
        SyncTargetingDataPacket.fromBytes(buf).handle();
    }
}
