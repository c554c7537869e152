package io.redspace.ironsspellbooks.item;
// Stand-in for Iron's Spells 'n Spellbooks' UniqueSpellBook: a curio spell book with a rarity, preset spells, a number
// of spell slots and attribute modifiers given while worn.

import com.google.common.collect.Multimap;
import io.redspace.ironsspellbooks.api.registry.SpellDataRegistryHolder;
import io.redspace.ironsspellbooks.api.spells.IPresetSpellContainer;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.spells.ISpellContainerMutable;
import io.redspace.ironsspellbooks.api.spells.SpellData;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import java.util.UUID;
import java.util.function.Supplier;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public class UniqueSpellBook extends Item implements ICurioItem, IPresetSpellContainer {
    private final SpellRarity rarity;
    private final SpellDataRegistryHolder[] presetSpells;
    private final int spellSlots;
    private final Supplier<Multimap<Attribute, AttributeModifier>> attributes;

    public UniqueSpellBook(SpellRarity rarity, SpellDataRegistryHolder[] presetSpells, int spellSlots, Supplier<Multimap<Attribute, AttributeModifier>> attributes) {
        super(new Item.Properties().m_41487_(1));
        this.rarity = rarity;
        this.presetSpells = presetSpells;
        this.spellSlots = spellSlots;
        this.attributes = attributes;
    }

    @Override
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(SlotContext slotContext, UUID uuid, ItemStack stack) {
        return attributes.get();
    }

    /** A new book gets a spell-wheel container with its slots and preset spells (locked). */
    @Override
    public void initializeSpellContainer(ItemStack stack) {
        if (stack == null || ISpellContainer.isSpellContainer(stack)) {
            return;
        }
        ISpellContainerMutable container = ISpellContainer.create(spellSlots, true, true).mutableCopy();
        for (int i = 0; i < presetSpells.length && i < spellSlots; i++) {
            SpellData data = presetSpells[i].getSpellData();
            container.addSpellAtIndex(data.getSpell(), data.getLevel(), i, true);
        }
        container.save(stack);
    }
}
