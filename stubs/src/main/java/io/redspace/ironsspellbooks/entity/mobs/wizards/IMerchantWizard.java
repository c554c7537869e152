package io.redspace.ironsspellbooks.entity.mobs.wizards;
// Stand-in for Iron's Spells 'n Spellbooks' IMerchantWizard: a trading wizard's restock counters and the saving of its
// offers; the Merchant members a wizard does not trade with (xp, progress bar) have plain defaults.

import java.util.function.Consumer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffers;

public interface IMerchantWizard extends Merchant {
    int getRestocksToday();

    void setRestocksToday(int value);

    long getLastRestockGameTime();

    void setLastRestockGameTime(long value);

    long getLastRestockCheckDayTime();

    void setLastRestockCheckDayTime(long value);

    /** Writes the offers and restock state under "Offers", "LastRestock" and "RestocksToday". */
    default void serializeMerchant(CompoundTag tag, MerchantOffers offers, long lastRestockGameTime, int restocksToday) {
        if (offers != null) {
            tag.m_128365_("Offers", offers.m_45388_());
        }
        tag.m_128356_("LastRestock", lastRestockGameTime);
        tag.m_128405_("RestocksToday", restocksToday);
    }

    /** Reads what serializeMerchant wrote; the offers go to the consumer when present. */
    default void deserializeMerchant(CompoundTag tag, Consumer<MerchantOffers> offersConsumer) {
        if (tag.m_128441_("Offers")) {
            offersConsumer.accept(new MerchantOffers(tag.m_128469_("Offers")));
        }
        setLastRestockGameTime(tag.m_128454_("LastRestock"));
        setRestocksToday(tag.m_128451_("RestocksToday"));
    }

    @Override
    default int m_7809_() {
        return 0;
    }

    @Override
    default void m_6621_(int xp) {
    }

    @Override
    default boolean m_7826_() {
        return false;
    }

    @Override
    default boolean m_183595_() {
        return this instanceof Entity entity && entity.m_9236_().f_46443_;
    }
}
