/*
 * Tells clients that an entity was saved from death by its ring. Every client that knows the
 * entity spawns totem particles on it. Only the saved player's own client also shows the ring
 * stack in the on-screen item activation.
 */
package com.zaldator.barrier_spell.network;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

/**
 * 指輪の死亡回避をクライアントへ通知する S->C パケット。不死のトーテムと同じ演出を指輪で行う。
 */
public record ClientboundRisingRingDeathSavePacket(int entityId, ItemStack ring) {

    public void encode(FriendlyByteBuf buffer) {
        buffer.m_130130_(entityId);
        buffer.m_130055_(ring);
    }

    public static ClientboundRisingRingDeathSavePacket decode(FriendlyByteBuf buffer) {
        return new ClientboundRisingRingDeathSavePacket(buffer.m_130242_(), buffer.m_130267_());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            Minecraft minecraft = Minecraft.m_91087_();
            // With the entity missing, or no level loaded, neither effect is shown.
            Entity entity = minecraft.f_91073_ == null ? null : minecraft.f_91073_.m_6815_(entityId);
            if (entity == null) {
                return;
            }
            // Runs on every client that resolves the entity, not only the saved player's.
            minecraft.f_91061_.m_107329_(entity, ParticleTypes.f_123767_, 30);
            // Only the saved player sees the ring rise on screen.
            if (entity == minecraft.f_91074_) {
                minecraft.f_91063_.m_109113_(ring);
            }
        });
        context.setPacketHandled(true);
    }
}
