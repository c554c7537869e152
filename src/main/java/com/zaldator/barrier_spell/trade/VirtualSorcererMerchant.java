/*
 * Lets a server player trade with a sorcerer that has no entity. open fetches one Store from the
 * level's saved data under a fixed key, rebuilds its offers when they are due, and wraps it in a
 * merchant bound to that player. It then calls m_45301_ with a translatable title. Every merchant
 * built by open shares that Store, so offers and their use counts persist across openings and
 * players, and changes to offers call m_77762_ on it. The remaining Merchant methods return fixed
 * values or do nothing.
 */
package com.zaldator.barrier_spell.trade;

import com.zaldator.barrier_spell.config.BSCommonConfig;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.saveddata.SavedData;

public final class VirtualSorcererMerchant implements Merchant {
    private final Store data;
    /**
     * Returned by m_183595_; open always passes false.
     */
    private final boolean clientSide;
    private Player tradingPlayer;

    private VirtualSorcererMerchant(Store data, boolean clientSide) {
        this.data = data;
        this.clientSide = clientSide;
    }

    public static void open(ServerPlayer player) {
        // When trading is disabled, the player gets a translatable message through m_5661_ and no
        // Store is touched.
        if (!BSCommonConfig.ESOTERIC_SORCERER_TRADING_ENABLED.get()) {
            player.m_5661_(Component.m_237115_("message.esoteric_spell.trading_disabled"), true);
            return;
        }

        // m_164861_ receives Store::load and Store::new. A world with no saved entry therefore
        // gets a new Store whose empty offers force the refresh on the next line.
        Store store = player.f_8924_.m_129783_().m_8895_().m_164861_(Store::load, Store::new, "esoteric_spell_virtual_sorcerer_merchant");
        // The refresh is timed with m_46468_ from the same level the Store was taken from.
        store.refreshIfNeeded(player.f_8924_.m_129783_().m_46468_());

        VirtualSorcererMerchant m = new VirtualSorcererMerchant(store, false);
        m.m_7189_(player);
        m.m_45301_(player, Component.m_237115_("entity.esoteric_spell.esoteric_sorcerer"), 0);
    }

    @Override public void m_7189_(@Nullable Player player) { this.tradingPlayer = player; }
    @Override public Player m_7962_() { return this.tradingPlayer; }
    @Override public MerchantOffers m_6616_() { return this.data.offers; }
    /**
     * Replacing the list marks the Store so the new offers are written out.
     */
    @Override public void m_6255_(MerchantOffers offers) { this.data.offers = offers; this.data.m_77762_(); }

    @Override
    public void m_6996_(MerchantOffer offer) {
        // m_45374_ changes the offer held inside the shared Store, so the Store is marked after
        // it.
        offer.m_45374_();
        this.data.m_77762_();
    }

    @Override public void m_7713_(ItemStack stack) {}
    @Override public int m_7809_() { return 0; }
    @Override public void m_6621_(int amount) {}
    @Override public boolean m_7826_() { return false; }
    @Override public SoundEvent m_7596_() { return SoundEvents.f_12509_; }
    @Override public boolean m_183595_() { return this.clientSide; }

    public static final class Store extends SavedData {
        private MerchantOffers offers = new MerchantOffers();
        private long nextRefreshDayTime;
        private int version;

        /**
         * Offers are read only when the tag holds "Offers" with type 10. Otherwise the empty list
         * remains, and refreshIfNeeded rebuilds it.
         */
        private static Store load(CompoundTag tag) {
            Store store = new Store();
            store.version = tag.m_128451_("Version");
            store.nextRefreshDayTime = tag.m_128454_("NextRefreshDayTime");
            if (tag.m_128425_("Offers", 10)) {
                store.offers = new MerchantOffers(tag.m_128469_("Offers"));
            }
            return store;
        }

        /**
         * Rebuilds when the list is empty, the version is stale, or the time has been reached; a
         * rebuild also resets use counts. Example: with the next refresh at 54000, opening at
         * 53999 keeps the offers, while opening at 54000 rebuilds them and schedules 78000. If
         * m_46468_ is moved back, the old threshold still applies.
         */
        private void refreshIfNeeded(long dayTime) {
            if (this.offers.isEmpty() || this.version != EsotericTradeFactory.OFFERS_VERSION || dayTime >= this.nextRefreshDayTime) {
                this.offers = EsotericTradeFactory.createOffers();
                this.version = EsotericTradeFactory.OFFERS_VERSION;
                this.nextRefreshDayTime = dayTime + 24000L;
                this.m_77762_();
            }
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            tag.m_128405_("Version", this.version);
            tag.m_128356_("NextRefreshDayTime", this.nextRefreshDayTime);
            tag.m_128365_("Offers", this.offers.m_45388_());
            return tag;
        }
    }
}
