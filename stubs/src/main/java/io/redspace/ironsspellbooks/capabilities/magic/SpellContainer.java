package io.redspace.ironsspellbooks.capabilities.magic;
// Stand-in for Iron's Spells 'n Spellbooks' SpellContainer: slots held in an array, saved under the stack tag "ISB_Spells".

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.spells.ISpellContainerMutable;
import io.redspace.ironsspellbooks.api.spells.SpellData;
import io.redspace.ironsspellbooks.api.spells.SpellSlot;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class SpellContainer implements ISpellContainerMutable {
    public static final String SPELL_DATA = "ISB_Spells";

    private final SpellSlot[] slots;
    private final boolean spellWheel;
    private final boolean mustEquip;

    public SpellContainer(int maxSpells, boolean spellWheel, boolean mustEquip) {
        this.slots = new SpellSlot[Math.max(0, maxSpells)];
        this.spellWheel = spellWheel;
        this.mustEquip = mustEquip;
    }

    @Override
    public SpellSlot[] getAllSpells() {
        return slots.clone();
    }

    @Override
    public List<SpellSlot> getActiveSpells() {
        List<SpellSlot> active = new ArrayList<>();
        for (SpellSlot slot : slots) {
            if (slot != null) {
                active.add(slot);
            }
        }
        return active;
    }

    @Override
    public int getMaxSpellCount() {
        return slots.length;
    }

    @Override
    public boolean isSpellWheel() {
        return spellWheel;
    }

    @Override
    public boolean mustEquip() {
        return mustEquip;
    }

    @Override
    public SpellData getSpellAtIndex(int index) {
        return index >= 0 && index < slots.length && slots[index] != null ? slots[index].spellData() : SpellData.EMPTY;
    }

    @Override
    public boolean addSpellAtIndex(AbstractSpell spell, int level, int index, boolean locked) {
        if (spell == null || index < 0 || index >= slots.length || (slots[index] != null && slots[index].isLocked())) {
            return false;
        }
        slots[index] = new SpellSlot(new SpellData(spell, level, locked), index);
        return true;
    }

    @Override
    public boolean removeSpellAtIndex(int index) {
        if (index < 0 || index >= slots.length || slots[index] == null || slots[index].isLocked()) {
            return false;
        }
        slots[index] = null;
        return true;
    }

    @Override
    public ISpellContainerMutable mutableCopy() {
        SpellContainer copy = new SpellContainer(slots.length, spellWheel, mustEquip);
        System.arraycopy(slots, 0, copy.slots, 0, slots.length);
        return copy;
    }

    @Override
    public ISpellContainer toImmutable() {
        return mutableCopy();
    }

    @Override
    public void save(ItemStack stack) {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("maxSpells", slots.length);
        tag.m_128379_("spellWheel", spellWheel);
        tag.m_128379_("mustEquip", mustEquip);
        for (SpellSlot slot : slots) {
            if (slot != null) {
                CompoundTag entry = new CompoundTag();
                entry.m_128359_("id", slot.getSpell().getSpellId());
                entry.m_128405_("level", slot.getLevel());
                entry.m_128379_("locked", slot.isLocked());
                tag.m_128365_("slot" + slot.index(), entry);
            }
        }
        stack.m_41784_().m_128365_(SPELL_DATA, tag);
    }

    public static boolean hasContainer(ItemStack stack) {
        return stack.m_41783_() != null && stack.m_41783_().m_128441_(SPELL_DATA);
    }

    public static SpellContainer read(ItemStack stack) {
        if (!hasContainer(stack)) {
            return new SpellContainer(0, false, false);
        }
        CompoundTag tag = stack.m_41783_().m_128469_(SPELL_DATA);
        SpellContainer container = new SpellContainer(tag.m_128451_("maxSpells"), tag.m_128471_("spellWheel"), tag.m_128471_("mustEquip"));
        for (int i = 0; i < container.slots.length; i++) {
            if (tag.m_128441_("slot" + i)) {
                CompoundTag entry = tag.m_128469_("slot" + i);
                AbstractSpell spell = SpellRegistry.getSpell(new ResourceLocation(entry.m_128461_("id")));
                container.slots[i] = new SpellSlot(new SpellData(spell, entry.m_128451_("level"), entry.m_128471_("locked")), i);
            }
        }
        return container;
    }
}
