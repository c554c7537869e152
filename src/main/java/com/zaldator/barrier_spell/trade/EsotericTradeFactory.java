/*
 * Builds the trade list for a sorcerer merchant. It adds a few fixed offers, then one scroll offer
 * per qualifying spell taken from the enabled spell registry, then more fixed offers. Items are
 * looked up by string id through the Forge item registry or an item tag, and an id that does not
 * resolve yields ItemStack.f_41583_ instead of throwing. A final removeIf drops offers whose
 * m_45368_ or m_45352_ stack reports m_41619_. OFFERS_VERSION is compared against saved data to
 * decide when a stored list must be rebuilt.
 */
package com.zaldator.barrier_spell.trade;

import com.zaldator.barrier_spell.config.BSCommonConfig;
import com.zaldator.barrier_spell.registries.BSItemRegistry;
import com.zaldator.barrier_spell.registries.BSSchoolRegistry;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.registries.ItemRegistry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraftforge.registries.ForgeRegistries;

public final class EsotericTradeFactory {

    /**
     * A saved list whose version differs from this number is rebuilt on the next open, so if the
     * trades change without this changing, existing saves keep their old list until their refresh
     * time arrives.
     */
    public static final int OFFERS_VERSION = 4;

    private EsotericTradeFactory() {}

    /**
     * The order of the add calls is the order of the offers. addTrade checks its stacks before
     * adding, but the direct oList.add calls do not; for those, the removeIf at the end does the
     * filtering.
     */
    public static MerchantOffers createOffers() {
        MerchantOffers oList = new MerchantOffers();

        addTrade(oList, new ItemStack(Items.f_42616_, 8),  item("irons_spellbooks:arcane_essence", 1));

        addTrade(oList, new ItemStack(Items.f_42616_, 16),  item("irons_spellbooks:common_ink", 1));

        // Direct offers pass 8 as the uses argument, while addTrade passes 12; both use 1 and
        // 0.05f.
        oList.add(new MerchantOffer(new ItemStack(Items.f_42616_, 64), ItemStack.f_41583_, new ItemStack(Items.f_220224_), 8, 1, 0.05f));

        oList.add(new MerchantOffer(new ItemStack(Items.f_220224_, 4), item("irons_spellbooks:legendary_ink", 2), item("irons_spellbooks:ruined_book", 1),  8, 1, 0.05f));

        addSpellTrades(oList);

        oList.add(new MerchantOffer(item("irons_spellbooks:lesser_spell_slot_upgrade", 6), item("irons_spellbooks:blank_rune", 3), new ItemStack(BSItemRegistry.ESOTERIC_SPELL_SLOT_UPGRADE.get()), 8, 1, 0.05f));

        oList.add(new MerchantOffer(new ItemStack(Items.f_42388_), new ItemStack(Items.f_42616_, 20), item("irons_spellbooks:magehunter", 1), 8, 1, 0.05f));

        oList.add(new MerchantOffer( new ItemStack(Items.f_42415_, 6), new ItemStack(Items.f_42419_, 3), item("irons_spellbooks:raw_mithril", 1), 8, 1, 0.05f));

        // Takes whichever item comes first in the tag, 64 of it; an empty tag makes this offer
        // removable below.
        oList.add(new MerchantOffer( findTaggedItem("irons_spellbooks:ice_focus", 64), new ItemStack(Items.f_42616_, 32), item("irons_spellbooks:permafrost_shard", 1), 8, 1, 0.05f));

        oList.add(new MerchantOffer( new ItemStack(Items.f_42584_, 16), new ItemStack(Items.f_42616_, 64), item("irons_spellbooks:hither_thither_wand", 1), 8, 1, 0.05f));

        // Catches directly added offers whose looked-up stacks fell back to ItemStack.f_41583_,
        // since those never went through addTrade's check.
        oList.removeIf(o -> o.m_45368_().m_41619_() || o.m_45352_().m_41619_());
        return oList;
    }

    /**
     * Walks enabled spells in registry order and adds a scroll for each one that passes
     * isEsotericSpell and whose rarity value at max level is within the configured cap. It stops
     * once the configured count is used up, and a count of 0 or less adds nothing.
     */
    private static void addSpellTrades(MerchantOffers oList) {
        int maxSpellTrades = BSCommonConfig.ESOTERIC_SORCERER_SPELL_TRADE_COUNT.get();

        for (AbstractSpell spell : SpellRegistry.getEnabledSpells()) {
            // Checked at the top of the loop, so the spell that brings the count to 0 is still
            // added and the next iteration returns.
            if (maxSpellTrades <= 0) {
                return;
            }
            if (!isEsotericSpell(spell)
                    || spell.getRarity(spell.getMaxLevel()).getValue() > BSCommonConfig.ESOTERIC_SORCERER_MAX_TRADE_RARITY.get()) {
                continue;
            }
            ItemStack scroll = new ItemStack(ItemRegistry.SCROLL.get());
            // The scroll always holds the spell at its max level, the same level whose rarity sets
            // the price.
            ISpellContainer.createScrollContainer(spell, spell.getMaxLevel(), scroll).save(scroll);
            // The price is 8 plus 8 per rarity value; for example, a rarity value of 2 gives 8 + 2
            // * 8 = 24 of Items.f_42616_.
            oList.add(new MerchantOffer(new ItemStack(Items.f_42616_, 8 + spell.getRarity(spell.getMaxLevel()).getValue() * 8), ItemStack.f_41583_, scroll, 8, 1, 0.05f));
            maxSpellTrades--;
        }
    }

    /**
     * A spell qualifies when m_135827_ of its resource equals "esoteric_spell", or when its school
     * id equals BSSchoolRegistry.BARRIER_RESOURCE. A null spell or a null school fails that
     * branch.
     */
    private static boolean isEsotericSpell(AbstractSpell spell) {
        return spell != null && ("esoteric_spell".equals(spell.getSpellResource().m_135827_()) || spell.getSchoolType() != null && BSSchoolRegistry.BARRIER_RESOURCE.equals(spell.getSchoolType().getId()));
    }

    private static void addTrade(MerchantOffers oList, ItemStack costStack, ItemStack resultStack) {
        if (costStack.m_41619_() || resultStack.m_41619_()) {
            return;
        }
        oList.add(new MerchantOffer(costStack, ItemStack.f_41583_, resultStack, 12, 1, 0.05f));
    }

    /**
     * A null registry lookup returns ItemStack.f_41583_, so callers can filter the result out
     * instead of crashing.
     */
    private static ItemStack item(String id, int count) {
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
        return item == null ? ItemStack.f_41583_ : new ItemStack(item, count);
    }

    /**
     * Returns the first entry of the tag's stream, or ItemStack.f_41583_ when the tag is empty.
     */
    private static ItemStack findTaggedItem(String id, int count) {
        TagKey<Item> tag = TagKey.m_203882_(Registries.f_256913_, new ResourceLocation(id));
        return ForgeRegistries.ITEMS.tags().getTag(tag).stream().findFirst().map(value -> new ItemStack(value, count)).orElse(ItemStack.f_41583_);
    }
}
