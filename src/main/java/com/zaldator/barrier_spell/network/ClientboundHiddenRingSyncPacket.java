/*
 * Carries an entity id and a ring stack from server to client, and decode reads the fields in the
 * order encode writes them. On the client, the handler finds the entity in the current level. It
 * then either clears the ring's tag in the entity's persistent data or writes the ring's saved tag
 * there.
 */
package com.zaldator.barrier_spell.network;

import com.zaldator.barrier_spell.item.RisingInoliaRingHelper;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

/**
 * 外付け指輪の状態をクライアントへ同期する S->C パケット。空のスタックは指輪なしを表す。
 */
public record ClientboundHiddenRingSyncPacket(int entityId, ItemStack ring) {

    public void encode(FriendlyByteBuf buffer) {
        buffer.m_130130_(entityId);
        buffer.m_130055_(ring);
    }

    public static ClientboundHiddenRingSyncPacket decode(FriendlyByteBuf buffer) {
        return new ClientboundHiddenRingSyncPacket(buffer.m_130242_(), buffer.m_130267_());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The work is queued to run on the client's main thread, where the level and the entity
        // data are read and changed.
        context.enqueueWork(() -> {
            Minecraft minecraft = Minecraft.m_91087_();
            Entity entity = minecraft.f_91073_ == null ? null : minecraft.f_91073_.m_6815_(entityId);
            // An unknown id, or no loaded level, drops the update; it is not retried.
            if (entity == null) {
                return;
            }
            // Stored under the same key the server uses, where RisingRingHiddenRenderer reads it.
            if (ring.m_41619_()) {
                entity.getPersistentData().m_128473_(RisingInoliaRingHelper.HIDDEN_RING_TAG);
            } else {
                entity.getPersistentData().m_128365_(RisingInoliaRingHelper.HIDDEN_RING_TAG, ring.m_41739_(new CompoundTag()));
            }
        });
        // Marked handled at once; the queued work runs later.
        context.setPacketHandled(true);
    }
}
