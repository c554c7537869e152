package net.minecraft.world.inventory;
// Stand-in for Minecraft 1.20.1's MerchantMenu: the trading menu of a merchant; button n picks offer n.

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;

public class MerchantMenu extends AbstractContainerMenu {
    public static final MenuType<MerchantMenu> TYPE = new MenuType<>((id, inventory) -> null);
    private final Merchant trader;
    private final Inventory inventory;

    public MerchantMenu(int containerId, Inventory inventory, Merchant trader) {
        super(TYPE, containerId);
        this.trader = trader;
        this.inventory = inventory;
    }

    /** Trades the chosen offer once when the player holds its costs. */
    @Override
    public boolean m_6366_(Player player, int id) {
        // The game has no such button: a trade completes when the player takes the result slot
        // after the costs are placed in the menu's payment slots.
        if (id < 0 || id >= trader.m_6616_().size()) {
            return false;
        }
        MerchantOffer offer = trader.m_6616_().get(id);
        if (offer.m_45380_() || !take(offer.m_45352_(), true) || !take(offer.m_45364_(), true)) {
            return false;
        }
        take(offer.m_45352_(), false);
        take(offer.m_45364_(), false);
        player.m_36356_(offer.m_45368_().m_41777_());
        trader.m_6996_(offer);
        return true;
    }

    private boolean take(ItemStack cost, boolean simulate) {
        int need = cost.m_41613_();
        for (int i = 0; i < inventory.m_6643_() && need > 0; i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (!stack.m_41619_() && stack.m_41720_() == cost.m_41720_()) {
                int n = Math.min(need, stack.m_41613_());
                if (!simulate) {
                    stack.m_41774_(n);
                }
                need -= n;
            }
        }
        return need <= 0;
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        // Moves nothing here, while the game shifts the clicked stack between the menu and the
        // inventory.
        return ItemStack.f_41583_;
    }

    @Override
    public boolean m_6875_(Player player) {
        return trader.m_7962_() == player;
    }

    @Override
    public void m_6877_(Player player) {
        trader.m_7189_(null);
    }
}
