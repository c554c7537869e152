/*
 * Tells clients that an entity cast a spell of a given id and level, so RisingRingCurioRenderer
 * can start the ring's cast spin for it. The fields go out and come back in the same order: entity
 * id, spell id, level.
 */
package com.zaldator.barrier_spell.network;

import com.zaldator.barrier_spell.client.ring.RisingRingCurioRenderer;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.network.NetworkEvent;

/**
 * 指輪装着者の詠唱をクライアントへ通知し、光環の詠唱回転を始めさせる S->C パケット。
 */
public record ClientboundRisingRingCastPacket(int entityId, String spellId, int spellLevel) {

    public void encode(FriendlyByteBuf buffer) {
        buffer.m_130130_(entityId);
        buffer.m_130070_(spellId);
        buffer.m_130130_(spellLevel);
    }

    public static ClientboundRisingRingCastPacket decode(FriendlyByteBuf buffer) {
        return new ClientboundRisingRingCastPacket(buffer.m_130242_(), buffer.m_130277_(), buffer.m_130242_());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            Minecraft minecraft = Minecraft.m_91087_();
            // Ids that resolve to nothing, or to a non-living entity, are ignored.
            if (minecraft.f_91073_ != null && minecraft.f_91073_.m_6815_(entityId) instanceof LivingEntity entity) {
                RisingRingCurioRenderer.beginCast(entity, spellId, spellLevel);
            }
        });
        context.setPacketHandled(true);
    }
}
