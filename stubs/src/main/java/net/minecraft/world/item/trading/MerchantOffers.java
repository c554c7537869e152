package net.minecraft.world.item.trading;
// Stand-in for Minecraft 1.20.1's MerchantOffers: a list of offers, saved as "Recipes".

import java.util.ArrayList;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

public class MerchantOffers extends ArrayList<MerchantOffer> {
    public MerchantOffers() {
    }

    public MerchantOffers(CompoundTag tag) {
        ListTag list = tag.m_128437_("Recipes", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            add(new MerchantOffer(list.m_128728_(i)));
        }
    }

    /** createTag */
    public CompoundTag m_45388_() {
        CompoundTag tag = new CompoundTag();
        ListTag list = new ListTag();
        for (MerchantOffer offer : this) {
            list.add(offer.m_45384_());
        }
        tag.m_128365_("Recipes", list);
        return tag;
    }
}
