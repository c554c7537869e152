package net.minecraft.world.item;
// Stand-in for Minecraft 1.20.1's ItemStack: an item, a count and an optional tag; only the members this mod calls.

import com.google.common.collect.Multimap;

import java.util.Objects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;

public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack((Item) null);

    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
    }

    /** of(tag): reads "id", "Count" and "tag" as save writes them. */
    public static ItemStack m_41712_(CompoundTag tag) {
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(tag.m_128461_("id")));
        // A missing Count gives 1 here, while the game reads 0 and so makes an empty stack.
        ItemStack stack = new ItemStack(item, tag.m_128441_("Count") ? tag.m_128451_("Count") : 1);
        if (tag.m_128441_("tag")) {
            stack.tag = tag.m_128469_("tag");
        }
        return stack;
    }

    /** save */
    public CompoundTag m_41739_(CompoundTag out) {
        ResourceLocation id = item == null ? null : ForgeRegistries.ITEMS.getKey(item);
        out.m_128359_("id", id == null ? "minecraft:air" : id.toString());
        // Written as an int, while the game stores Count as a byte.
        out.m_128405_("Count", count);
        if (tag != null) {
            out.m_128365_("tag", tag);
        }
        return out;
    }

    public boolean m_41619_() {
        return item == null || item == Items.f_41852_ || count <= 0;
    }

    public Item m_41720_() {
        return m_41619_() ? Items.f_41852_ : item;
    }

    /** useOn: Forge places the item into the world through its hook on the server (block place events). */
    public net.minecraft.world.InteractionResult m_41661_(net.minecraft.world.item.context.UseOnContext context) {
        return context.m_43725_().f_46443_ ? m_41720_().m_6225_(context) : net.minecraftforge.common.ForgeHooks.onPlaceItemIntoWorld(context);
    }

    public boolean m_150930_(Item item) {
        return m_41720_() == item;
    }

    public int m_41613_() {
        return m_41619_() ? 0 : count;
    }

    public void m_41764_(int count) {
        this.count = count;
    }

    public void m_41769_(int by) {
        m_41764_(count + by);
    }

    public void m_41774_(int by) {
        m_41769_(-by);
    }

    /** split */
    public ItemStack m_41620_(int amount) {
        int taken = Math.min(amount, count);
        ItemStack part = m_41777_();
        part.m_41764_(taken);
        m_41774_(taken);
        return part;
    }

    public int m_41741_() {
        return m_41619_() ? 64 : item.m_41459_();
    }

    public ItemStack m_41777_() {
        if (m_41619_()) {
            return f_41583_;
        }
        ItemStack copy = new ItemStack(item, count);
        if (tag != null) {
            copy.tag = tag.m_6426_();
        }
        return copy;
    }

    public boolean m_41782_() {
        return !m_41619_() && tag != null && !tag.m_128456_();
    }

    public CompoundTag m_41783_() {
        return tag;
    }

    public CompoundTag m_41784_() {
        if (tag == null) {
            tag = new CompoundTag();
        }
        return tag;
    }

    /** isSameItemSameTags */
    public static boolean m_150942_(ItemStack a, ItemStack b) {
        return a.m_41720_() == b.m_41720_() && Objects.equals(a.tag, b.tag);
    }

    public Component m_41786_() {
        if (tag != null && tag.m_128441_("display") && tag.m_128469_("display").m_128441_("Name")) {
            // The Name string is shown as literal text, while the game parses it as a JSON text
            // component.
            return Component.m_237113_(tag.m_128469_("display").m_128461_("Name"));
        }
        return m_41720_().m_7626_(this);
    }

    /** getTooltipLines: the name, the item's lines, then ItemTooltipEvent (Forge) so listeners can edit them. */
    public java.util.List<Component> m_41651_(Player player, TooltipFlag flag) {
        java.util.List<Component> lines = new java.util.ArrayList<>();
        // The name is not coloured by rarity here, and the game's enchantment, attribute and
        // advanced lines are left out.
        lines.add(m_41786_());
        m_41720_().m_7373_(this, player == null ? null : player.m_9236_(), lines, flag);
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.ItemTooltipEvent(this, player, lines, flag));
        return lines;
    }

    /** getAttributeModifiers: Forge asks the item with the stack. */
    public Multimap<Attribute, AttributeModifier> m_41638_(EquipmentSlot slot) {
        return m_41720_().getAttributeModifiers(slot, this);
    }

    /** hurtEnemy: the item's hurtEnemy, as a weapon hit ends. */
    public void m_41640_(LivingEntity target, Player attacker) {
        // The game also counts a use statistic when hurtEnemy returns true, which is skipped here.
        m_41720_().m_7579_(this, target, attacker);
    }

    @Override
    public String toString() {
        return m_41613_() + " " + m_41720_();
    }
}
