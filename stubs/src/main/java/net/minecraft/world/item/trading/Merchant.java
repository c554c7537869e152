package net.minecraft.world.item.trading;
// Stand-in for Minecraft 1.20.1's Merchant: something that trades offers with a player.

import java.util.OptionalInt;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;

public interface Merchant {
    void m_7189_(Player player);

    Player m_7962_();

    MerchantOffers m_6616_();

    void m_6255_(MerchantOffers offers);

    void m_6996_(MerchantOffer offer);

    void m_7713_(ItemStack stack);

    int m_7809_();

    void m_6621_(int xp);

    boolean m_7826_();

    SoundEvent m_7596_();

    boolean m_183595_();

    /** openTradingScreen: opens the trading menu on the player and lists the offers on the console. */
    default void m_45301_(Player player, Component name, int level) {
        OptionalInt id = player.m_5893_(new SimpleMenuProvider((containerId, inventory, p) -> new MerchantMenu(containerId, inventory, this), name));
        if (id.isPresent()) {
            // The game sends the offers to the client instead, and only when there are any, while
            // these are printed even when there are none.
            MerchantOffers offers = m_6616_();
            System.out.println(name.getString() + ": " + offers.size() + " offers");
            for (int i = 0; i < offers.size(); i++) {
                MerchantOffer o = offers.get(i);
                System.out.println("  [" + i + "] " + o.m_45352_() + (o.m_45364_().m_41619_() ? "" : " + " + o.m_45364_())
                        + " -> " + o.m_45368_() + (o.m_45380_() ? " (out of stock)" : ""));
            }
        }
    }
}
