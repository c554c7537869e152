/*
 * Owns the mod's single SimpleChannel. It registers every packet type with its encoder, decoder
 * and main-thread handler, and offers static send helpers that choose each packet's audience.
 * Clientbound packets go either to one player or to an entity plus every client tracking it.
 * register must run during setup before any helper sends a message.
 */
package com.zaldator.barrier_spell.network;

import com.zaldator.barrier_spell.BarrierSpell;
import com.zaldator.barrier_spell.item.RisingInoliaRingHelper;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class BSNetwork {
    /**
     * The same string is the channel's version and is compared by both acceptance predicates
     * below. A peer reporting any other version string is rejected, so this value must change
     * whenever a packet's wire format changes.
     */
    private static final String PROTOCOL_VERSION = "1";
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            BarrierSpell.prefix("main"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals
    );

    /**
     * This is a static-only holder, and the private constructor keeps it from being instantiated.
     */
    private BSNetwork() {
    }

    /**
     * Holds the next discriminator to hand out. Each messageBuilder call takes the current value
     * and then increments it, so the nine packets get IDs 0 through 8 in registration order.
     */
    private static int packetId = 0;

    /**
     * Each packet's ID depends only on the order of these calls. Inserting, removing or reordering
     * a registration shifts the ID of every later packet and breaks compatibility with peers built
     * on the old order.
     */
    public static void register() {
        CHANNEL.messageBuilder(ClientboundCannonMagicSyncPacket.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(ClientboundCannonMagicSyncPacket::encode)
                .decoder(ClientboundCannonMagicSyncPacket::decode)
                .consumerMainThread(ClientboundCannonMagicSyncPacket::handle)
                .add();
        CHANNEL.messageBuilder(ClientboundNamesisMagicSyncPacket.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(ClientboundNamesisMagicSyncPacket::encode)
                .decoder(ClientboundNamesisMagicSyncPacket::decode)
                .consumerMainThread(ClientboundNamesisMagicSyncPacket::handle)
                .add();
        // This is the only serverbound message, and it takes its ID from the same shared sequence
        // as the clientbound ones.
        CHANNEL.messageBuilder(ServerboundToggleHiddenRingPacket.class, packetId++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(ServerboundToggleHiddenRingPacket::encode)
                .decoder(ServerboundToggleHiddenRingPacket::decode)
                .consumerMainThread(ServerboundToggleHiddenRingPacket::handle)
                .add();
        CHANNEL.messageBuilder(ClientboundInstantTargetingPacket.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(ClientboundInstantTargetingPacket::encode)
                .decoder(ClientboundInstantTargetingPacket::decode)
                .consumerMainThread(ClientboundInstantTargetingPacket::handle)
                .add();
        CHANNEL.messageBuilder(ClientboundHiddenRingSyncPacket.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(ClientboundHiddenRingSyncPacket::encode)
                .decoder(ClientboundHiddenRingSyncPacket::decode)
                .consumerMainThread(ClientboundHiddenRingSyncPacket::handle)
                .add();
        CHANNEL.messageBuilder(ClientboundRisingRingCastPacket.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(ClientboundRisingRingCastPacket::encode)
                .decoder(ClientboundRisingRingCastPacket::decode)
                .consumerMainThread(ClientboundRisingRingCastPacket::handle)
                .add();
        CHANNEL.messageBuilder(ClientboundRisingRingManaPacket.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(ClientboundRisingRingManaPacket::encode)
                .decoder(ClientboundRisingRingManaPacket::decode)
                .consumerMainThread(ClientboundRisingRingManaPacket::handle)
                .add();
        CHANNEL.messageBuilder(ClientboundRisingRingDeathSavePacket.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(ClientboundRisingRingDeathSavePacket::encode)
                .decoder(ClientboundRisingRingDeathSavePacket::decode)
                .consumerMainThread(ClientboundRisingRingDeathSavePacket::handle)
                .add();
        CHANNEL.messageBuilder(ClientboundTrialMusicPacket.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(ClientboundTrialMusicPacket::encode)
                .decoder(ClientboundTrialMusicPacket::decode)
                .consumerMainThread(ClientboundTrialMusicPacket::handle)
                .add();
    }

    // ---- 試練 BGM ----
    public static void sendTrialMusic(ServerPlayer viewer, int sorcererEntityId, boolean originTrial, boolean play) {
        // The packet goes only to this viewer. Other players hear the music only if they are sent
        // their own packet.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer),
                new ClientboundTrialMusicPacket(sorcererEntityId, originTrial, play));
    }

    // ---- 螺旋神の砲弾 魔力バー ----
    /** 砲弾の魔力状態を装着者本人へ同期する。 */
    public static void sendCannonMagicState(ServerPlayer player, boolean active, float progress, float cap) {
        // progress and cap are forwarded as floats without change. Whether the bar is shown at all
        // is decided on the client from active.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new ClientboundCannonMagicSyncPacket(active, progress, cap));
    }

    // ---- 終焉神の審判 魔力バー ----
    /** 終焉神の審判(namesis) の進捗状態を装着者本人へ同期する。 */
    public static void sendNamesisMagicState(ServerPlayer player, boolean active, float progress) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new ClientboundNamesisMagicSyncPacket(active, progress));
    }

    // ---- 即時照射 ロックオンUI ----
    /** 撃ち手本人へ対象のロックオンUIを表示させる。 */
    public static void sendInstantTargeting(ServerPlayer player, LivingEntity target, AbstractSpell spell, int durationTicks) {
        // The target is identified by UUID rather than numeric entity ID, and the spell by its
        // string ID. The client resolves both on its own side.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new ClientboundInstantTargetingPacket(target.m_20148_(), spell.getSpellId(), durationTicks));
    }

    // ---- 外付け指輪スロット ----
    public static void syncHiddenRing(ServerPlayer player) {
        // With no hidden ring, the empty stack is sent instead. This lets receiving clients clear
        // a ring they stored earlier for this player rather than keep a stale one.
        ItemStack stack = RisingInoliaRingHelper.getHiddenRing(player).orElse(ItemStack.f_41583_);
        // The packet reaches the player and every client tracking them, so others see the ring
        // change too.
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new ClientboundHiddenRingSyncPacket(player.m_19879_(), stack));
    }

    /**
     * Sends the target's hidden ring state to a single viewer only, using the same empty-stack
     * fallback, without broadcasting it to anyone else.
     */
    public static void syncHiddenRingTo(ServerPlayer viewer, ServerPlayer target) {
        ItemStack stack = RisingInoliaRingHelper.getHiddenRing(target).orElse(ItemStack.f_41583_);
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer),
                new ClientboundHiddenRingSyncPacket(target.m_19879_(), stack));
    }

    public static void sendRisingRingCast(ServerPlayer player, String spellId, int spellLevel) {
        // Carries the caster's numeric entity ID plus the spell ID and level to the caster and
        // every client tracking them.
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new ClientboundRisingRingCastPacket(player.m_19879_(), spellId, spellLevel));
    }

    public static void sendRisingRingMana(LivingEntity entity, float manaRatio) {
        // Unlike the other per-entity packets here, this one identifies the entity by UUID.
        // manaRatio is forwarded exactly as given.
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> entity),
                new ClientboundRisingRingManaPacket(entity.m_20148_(), manaRatio));
    }

    public static void sendRisingRingDeathSave(LivingEntity entity, ItemStack ring) {
        // The ring is copied into the packet, so later changes to the caller's stack before
        // encoding cannot alter what is sent.
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> entity),
                new ClientboundRisingRingDeathSavePacket(entity.m_19879_(), ring.m_41777_()));
    }
}
