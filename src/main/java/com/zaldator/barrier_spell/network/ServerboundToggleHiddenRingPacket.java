/*
 * Lets a player move a Rising Inolia Ring between the main hand and a hidden ring slot managed by
 * RisingInoliaRingHelper. The packet carries no payload; the server inspects the sender's main
 * hand to decide whether to store or extract. The result is then synced to the player and their
 * trackers through BSNetwork.
 */
package com.zaldator.barrier_spell.network;

import com.zaldator.barrier_spell.item.RisingInoliaRingHelper;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public class ServerboundToggleHiddenRingPacket {
    public ServerboundToggleHiddenRingPacket() {
    }

    /**
     * Nothing is written, because the request carries no data; decode likewise reads nothing.
     */
    public void encode(FriendlyByteBuf buf) {
    }

    public static ServerboundToggleHiddenRingPacket decode(FriendlyByteBuf buf) {
        return new ServerboundToggleHiddenRingPacket();
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // A context with no sender player is ignored.
            if (player != null) {
                toggleHiddenRing(player);
            }
        });
        context.setPacketHandled(true);
    }

    private static void toggleHiddenRing(ServerPlayer player) {
        ItemStack mainHand = player.m_21205_();
        // An empty hand means extract. The hidden ring, if any, goes into the main hand and flight
        // is refreshed for its removal. The sync runs even when nothing was hidden.
        if (mainHand.m_41619_()) {
            Optional<ItemStack> hidden = RisingInoliaRingHelper.removeHiddenRing(player);
            hidden.ifPresent(stack -> {
                player.m_21008_(InteractionHand.MAIN_HAND, stack);
                RisingInoliaRingHelper.refreshFlightAfterHiddenRingRemoved(player);
                player.m_5661_(Component.m_237115_("item.esoteric_spell.rising_inolia_ring.hidden_extract"), true);
            });
            BSNetwork.syncHiddenRing(player);
            return;
        }

        // Any other held item that is not a ring is ignored with no message.
        if (!RisingInoliaRingHelper.isRing(mainHand)) {
            return;
        }

        // Only one ring may be worn, in either the curio slot or the hidden slot, so a second ring
        // is refused with a message.
        if (RisingInoliaRingHelper.findCurioRing(player).isPresent() || RisingInoliaRingHelper.hasHiddenRing(player)) {
            player.m_5661_(Component.m_237115_("item.esoteric_spell.rising_inolia_ring.already_equipped"), true);
            return;
        }

        // A single ring is taken from the held stack. For example, holding three rings stores one
        // copy with count 1 and leaves two in the hand.
        ItemStack stored = mainHand.m_41777_();
        stored.m_41764_(1);
        RisingInoliaRingHelper.setHiddenRing(player, stored);
        mainHand.m_41774_(1);
        if (mainHand.m_41619_()) {
            // Once the hand count reaches zero, the slot is set explicitly to the shared empty
            // stack.
            player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        }
        // tickHiddenRing runs once right away, before the sync is sent, rather than waiting for
        // the next tick.
        RisingInoliaRingHelper.tickHiddenRing(player);
        BSNetwork.syncHiddenRing(player);
        player.m_5661_(Component.m_237115_("item.esoteric_spell.rising_inolia_ring.hidden_store"), true);
    }
}
