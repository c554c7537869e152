/*
 * Defines a curio ring item whose stack carries a 15-slot spell container. It opens a ring menu on
 * use, grants attribute modifiers built from common config values, and builds three tooltip views:
 * lore, shift details and paged alt details. initializeSpellContainer runs on use, on equip, on
 * every curio tick and on each tooltip build, so any stack reaching those paths is resized to 15
 * slots before it is read. The mode field only picks the rarity. Attribute amounts and tooltip
 * numbers instead ask RisingInoliaRingHelper.isZeroingMode(stack), and in zeroing mode they scale
 * base config values by the zeroing multiplier and add zeroing extras. Equipping is limited to one
 * ring per entity through the helper's equipped-ring lookup.
 */
package com.zaldator.barrier_spell.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import com.zaldator.barrier_spell.client.RisingRingTooltipPageManager;
import com.zaldator.barrier_spell.config.BSCommonConfig;
import com.zaldator.barrier_spell.menu.RisingInoliaRingMenu;
import com.zaldator.barrier_spell.registries.BSAttributeRegistry;

import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.spells.IPresetSpellContainer;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.spells.ISpellContainerMutable;
import io.redspace.ironsspellbooks.api.spells.SpellSlot;
import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.registries.SoundRegistry;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuConstructor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.ForgeRegistries;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurio;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public class RisingInoliaRingItem extends Item implements ICurioItem, IPresetSpellContainer {
    /**
     * Slot count every stack's spell container is forced to; it also bounds the index clamp when
     * old spells are carried over.
     */
    public static final int SPELL_SLOT_COUNT = 15;
    private static final int ALT_LINE_COUNT = 35;
    /**
     * Sixteen colours, cycled by line index modulo 16, so the seventeenth gradient line reuses the
     * first colour.
     */
    private static final int[] TOOLTIP_GRADIENT = new int[]{
            0xFF0000, 0xFF6F00, 0xFFFF00, 0xBCFF00, 0x4DFF00,
            0x00FF3C, 0x00FFAB, 0x00FFF7, 0x00D5FF, 0x0077FF,
            0x0022FF, 0x5500FF, 0x8900FF, 0xCD00FF, 0xFF00F7, 0xFF009A
    };
    /**
     * Shared base style for every generated line; the gradient colour replaces its colour
     * afterwards on shift and alt lines.
     */
    private static final Style TOOLTIP_STYLE = Style.f_131099_.m_178520_(0xE0E0E0);
    /**
     * Set once in the constructor; read here only for rarity, while stat logic asks the helper
     * about the stack instead.
     */
    private final Mode mode;

    public RisingInoliaRingItem(Properties properties, Mode mode) {
        // The rarity passed here is chosen by the same mode test as m_41460_, so both report the
        // same rarity.
        super(properties
                .m_41487_(1)
                .m_41486_()
                .m_41497_(mode == Mode.ZEROING ? Rarity.EPIC : Rarity.RARE));
        this.mode = mode;
    }

    public Mode getMode() {
        return mode;
    }

    @Override
    public Rarity m_41460_(ItemStack stack) {
        return mode == Mode.ZEROING ? Rarity.EPIC : Rarity.RARE;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // The container is normalised before the menu opens, so the menu works on a 15-slot
        // container.
        ItemStack stack = player.m_21120_(hand);
        initializeSpellContainer(stack);
        // Only a ServerPlayer opens the menu; the hand is captured by the menu constructor and
        // also written into the extra open data for the other side.
        if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer) {
            MenuConstructor constructor = (containerId, inventory, menuPlayer) ->
                    new RisingInoliaRingMenu(containerId, inventory, hand);
            NetworkHooks.openScreen(serverPlayer,
                    new SimpleMenuProvider(constructor, stack.m_41786_()),
                    data -> data.m_130068_(hand));
        }
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    /**
     * Rebuilds the container only when it is missing, unreadable or not exactly 15 slots, so a
     * correctly sized stack is not rewritten on every call. Carried-over spells keep their level
     * and lock state. An index beyond the end is clamped to 14, so spells from a 20-slot container
     * at indices 17 and 19 both target slot 14. Empty or spell-less slots are dropped.
     */
    public void initializeSpellContainer(ItemStack stack) {
        ISpellContainer container = readSpellContainer(stack);
        if (container == null || container.getMaxSpellCount() != SPELL_SLOT_COUNT) {
            // Starts from a fresh 15-slot container and copies old spells into it, rather than
            // editing the old container in place.
            ISpellContainerMutable mutable = ISpellContainer.create(SPELL_SLOT_COUNT, true, true).mutableCopy();
            if (container != null) {
                for (SpellSlot spellSlot : container.getAllSpells()) {
                    if (spellSlot != null && spellSlot.spellData() != null && spellSlot.spellData().getSpell() != null) {
                        mutable.addSpellAtIndex(spellSlot.getSpell(), spellSlot.getLevel(),
                                Math.min(spellSlot.index(), SPELL_SLOT_COUNT - 1), spellSlot.isLocked());
                    }
                }
            }
            // Writes the rebuilt container back onto the stack, replacing whatever was there.
            ISpellContainer.set(stack, mutable.toImmutable());
        }
    }

    /**
     * Returns null both for stacks without a container and for containers whose read throws a
     * RuntimeException, so initializeSpellContainer treats broken data as absent and builds an
     * empty 15-slot container.
     */
    private static ISpellContainer readSpellContainer(ItemStack stack) {
        if (!ISpellContainer.isSpellContainer(stack)) {
            return null;
        }
        try {
            return ISpellContainer.get(stack);
        } catch (RuntimeException exception) {
            return null;
        }
    }

    @Override
    public boolean canEquipFromUse(SlotContext slotContext, ItemStack stack) {
        // Returning false keeps right-click bound to opening the menu instead of equipping the
        // ring.
        return false;
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        // Allows equipping only while the helper finds no ring already equipped on the entity, so
        // a second ring is refused.
        return RisingInoliaRingHelper.findEquippedRing(slotContext.entity()).isEmpty();
    }

    @Override
    public void onEquip(SlotContext slotContext, ItemStack prevStack, ItemStack stack) {
        ICurioItem.super.onEquip(slotContext, prevStack, stack);
        // Normalises the container and invalidates the helper's presence state before the player
        // flag is changed. This lets later helper queries see the new ring.
        initializeSpellContainer(stack);
        RisingInoliaRingHelper.invalidateRingPresence(slotContext.entity());
        if (slotContext.entity() instanceof Player player) {
            // Raises the f_35936_ ability flag and calls m_6885_ right after, as every flag change
            // in this class does.
            player.m_150110_().f_35936_ = true;
            player.m_6885_();
        }
    }

    @Override
    public void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
        ICurioItem.super.onUnequip(slotContext, newStack, stack);
        // Clears both ability flags only when m_7500_ is false, f_35937_ is clear and the helper
        // finds no remaining ring. Removing one ring while another is still found leaves the flags
        // untouched.
        if (slotContext.entity() instanceof Player player
                && !player.m_7500_()
                && !player.m_150110_().f_35937_
                && !RisingInoliaRingHelper.hasEquippedRing(player)) {
            player.m_150110_().f_35935_ = false;
            player.m_150110_().f_35936_ = false;
            player.m_6885_();
        }
        // Presence is invalidated after the remaining-ring check, so that check runs before the
        // helper state is reset.
        RisingInoliaRingHelper.invalidateRingPresence(slotContext.entity());
    }

    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {
        // Runs every tick, so a container altered elsewhere is brought back to 15 slots while the
        // ring is worn.
        initializeSpellContainer(stack);
        // Writes the flag and calls m_6885_ only when the flag is found clear, so an already set
        // flag causes no update each tick.
        if (slotContext.entity() instanceof Player player && !player.m_150110_().f_35936_) {
            player.m_150110_().f_35936_ = true;
            player.m_6885_();
        }
    }

    @Override
    public ICurio.SoundInfo getEquipSound(SlotContext slotContext, ItemStack stack) {
        SoundEvent sound = SoundRegistry.EQUIP_SPELL_BOOK.get();
        return new ICurio.SoundInfo(sound, 1f, 1f);
    }

    @Override
    public ICurio.DropRule getDropRule(SlotContext slotContext, DamageSource source, int lootingLevel, boolean recentlyHit, ItemStack stack) {
        // The ring is never dropped by Curios on death, whatever the damage source or looting
        // level.
        return ICurio.DropRule.ALWAYS_KEEP;
    }

    @Override
    public List<Component> getAttributesTooltip(List<Component> tooltips, ItemStack stack) {
        // Returns an empty list, so the Curios attribute section shows nothing. The shift view
        // lists the ring's stats instead.
        return Collections.emptyList();
    }

    @Override
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(SlotContext slotContext, UUID uuid, ItemStack stack) {
        // Each modifier name yields its own UUID through modifierUuid, so the two max-health
        // entries (flat and percent) stay separate on the same attribute. Every amount passes
        // through effective, except mana regen, so zeroing mode scales all of them. Any amount
        // that works out to zero adds no modifier.
        ImmutableMultimap.Builder<Attribute, AttributeModifier> builder = ImmutableMultimap.builder();
        addVanilla(builder, Attributes.f_22276_, uuid, "rising_inolia_ring_max_health",
                effective(BSCommonConfig.RISING_RING_BASE_FLAT_MAX_HEALTH.get(), stack), AttributeModifier.Operation.ADDITION);
        addVanilla(builder, Attributes.f_22276_, uuid, "rising_inolia_ring_max_health_percent",
                effective(BSCommonConfig.RISING_RING_BASE_PERCENT_MAX_HEALTH.get(), stack), AttributeModifier.Operation.MULTIPLY_TOTAL);
        addVanilla(builder, Attributes.f_22284_, uuid, "rising_inolia_ring_armor",
                effective(BSCommonConfig.RISING_RING_BASE_FLAT_ARMOR.get(), stack), AttributeModifier.Operation.ADDITION);
        addVanilla(builder, Attributes.f_22284_, uuid, "rising_inolia_ring_armor_percent",
                effective(BSCommonConfig.RISING_RING_BASE_PERCENT_ARMOR.get(), stack), AttributeModifier.Operation.MULTIPLY_TOTAL);
        addVanilla(builder, Attributes.f_22285_, uuid, "rising_inolia_ring_armor_toughness",
                effective(BSCommonConfig.RISING_RING_BASE_FLAT_ARMOR_TOUGHNESS.get(), stack), AttributeModifier.Operation.ADDITION);
        addVanilla(builder, Attributes.f_22285_, uuid, "rising_inolia_ring_armor_toughness_percent",
                effective(BSCommonConfig.RISING_RING_BASE_PERCENT_ARMOR_TOUGHNESS.get(), stack), AttributeModifier.Operation.MULTIPLY_TOTAL);
        addVanilla(builder, Attributes.f_22279_, uuid, "rising_inolia_ring_movement_speed",
                effective(BSCommonConfig.RISING_RING_BASE_MOVEMENT_SPEED.get(), stack), AttributeModifier.Operation.MULTIPLY_BASE);
        // Attributes from other mods arrive as suppliers and go through add, which resolves them.
        // Vanilla attributes are already objects and go through addVanilla.
        add(builder, AttributeRegistry.MAX_MANA, uuid, "rising_inolia_ring_max_mana",
                effective(BSCommonConfig.RISING_RING_BASE_FLAT_MAX_MANA.get(), stack), AttributeModifier.Operation.ADDITION);
        add(builder, AttributeRegistry.MAX_MANA, uuid, "rising_inolia_ring_max_mana_percent",
                effective(BSCommonConfig.RISING_RING_BASE_PERCENT_MAX_MANA.get(), stack), AttributeModifier.Operation.MULTIPLY_BASE);
        // Mana regen uses manaRegen, which adds the zeroing extra on top of the scaled base value.
        add(builder, AttributeRegistry.MANA_REGEN, uuid, "rising_inolia_ring_mana_regen", manaRegen(stack), AttributeModifier.Operation.MULTIPLY_BASE);
        add(builder, AttributeRegistry.CAST_TIME_REDUCTION, uuid, "rising_inolia_ring_cast_time",
                effective(BSCommonConfig.RISING_RING_BASE_CAST_TIME_REDUCTION.get(), stack), AttributeModifier.Operation.MULTIPLY_BASE);
        add(builder, AttributeRegistry.COOLDOWN_REDUCTION, uuid, "rising_inolia_ring_cooldown",
                effective(BSCommonConfig.RISING_RING_BASE_COOLDOWN_REDUCTION.get(), stack), AttributeModifier.Operation.MULTIPLY_BASE);
        add(builder, AttributeRegistry.SPELL_POWER, uuid, "rising_inolia_ring_spell_power",
                effective(BSCommonConfig.RISING_RING_BASE_SPELL_POWER.get(), stack), AttributeModifier.Operation.MULTIPLY_BASE);
        add(builder, BSAttributeRegistry.BARRIER_SPELL_POWER, uuid, "rising_inolia_ring_esoteric_power",
                effective(BSCommonConfig.RISING_RING_BASE_ESOTERIC_SPELL_POWER.get(), stack), AttributeModifier.Operation.MULTIPLY_BASE);
        add(builder, AttributeRegistry.SPELL_RESIST, uuid, "rising_inolia_ring_spell_resist",
                effective(BSCommonConfig.RISING_RING_BASE_SPELL_RESIST.get(), stack), AttributeModifier.Operation.MULTIPLY_BASE);
        add(builder, BSAttributeRegistry.BARRIER_MAGIC_RESIST, uuid, "rising_inolia_ring_esoteric_resist",
                effective(BSCommonConfig.RISING_RING_BASE_ESOTERIC_MAGIC_RESIST.get(), stack), AttributeModifier.Operation.MULTIPLY_BASE);
        addVanilla(builder, Attributes.f_22278_, uuid, "rising_inolia_ring_knockback",
                effective(BSCommonConfig.RISING_RING_BASE_KNOCKBACK_RESISTANCE.get(), stack), AttributeModifier.Operation.ADDITION);
        // Config-listed extra attributes are appended after the fixed ones, within the same
        // builder.
        addConfiguredAttributes(builder, uuid, stack);
        return builder.build();
    }

    /**
     * Returns the config value unchanged outside zeroing mode. In zeroing mode it multiplies: a
     * base of 0.2 with a multiplier of 2.0 gives 0.4.
     */
    private static double effective(double value, ItemStack stack) {
        if (!RisingInoliaRingHelper.isZeroingMode(stack)) {
            return value;
        }
        return value * BSCommonConfig.RISING_RING_ZEROING_BASE_VALUE_MULTIPLIER.get();
    }

    /**
     * Scales first, then adds the flat zeroing extra. Base 0.1, multiplier 2.0 and extra 0.25 give
     * 0.1 × 2.0 + 0.25 = 0.45 in zeroing mode, and 0.1 otherwise.
     */
    private static double manaRegen(ItemStack stack) {
        double value = effective(BSCommonConfig.RISING_RING_BASE_MANA_REGEN.get(), stack);
        if (RisingInoliaRingHelper.isZeroingMode(stack)) {
            value += BSCommonConfig.RISING_RING_ZEROING_MANA_REGEN_EXTRA.get();
        }
        return value;
    }

    /**
     * Skips zero amounts before resolving the supplier, so an attribute whose amount is zero is
     * never looked up.
     */
    private static void add(ImmutableMultimap.Builder<Attribute, AttributeModifier> builder, Supplier<? extends Attribute> attribute, UUID uuid, String name, double amount, AttributeModifier.Operation operation) {
        if (amount == 0) {
            return;
        }
        Attribute value = attribute.get();
        builder.put(value, new AttributeModifier(modifierUuid(uuid, name), name, amount, operation));
    }

    private static void addVanilla(ImmutableMultimap.Builder<Attribute, AttributeModifier> builder, Attribute attribute, UUID uuid, String name, double amount, AttributeModifier.Operation operation) {
        if (amount == 0) {
            return;
        }
        builder.put(attribute, new AttributeModifier(modifierUuid(uuid, name), name, amount, operation));
    }

    /**
     * Base entries use effective(1, stack), which is 1 normally and the zeroing multiplier in
     * zeroing mode. Zeroing entries are read only in zeroing mode and always use the multiplier.
     * Both lists are therefore scaled the same way when the ring is zeroing.
     */
    private static void addConfiguredAttributes(ImmutableMultimap.Builder<Attribute, AttributeModifier> builder, UUID uuid, ItemStack stack) {
        for (String entry : BSCommonConfig.RISING_RING_BASE_EXTRA_ATTRIBUTES.get()) {
            addConfiguredAttribute(builder, uuid, entry, effective(1, stack), "base");
        }
        if (RisingInoliaRingHelper.isZeroingMode(stack)) {
            for (String entry : BSCommonConfig.RISING_RING_ZEROING_EXTRA_ATTRIBUTES.get()) {
                addConfiguredAttribute(builder, uuid, entry, BSCommonConfig.RISING_RING_ZEROING_BASE_VALUE_MULTIPLIER.get(), "zeroing");
            }
        }
    }

    /**
     * Each entry is "id, amount, OPERATION" split on commas and trimmed, and anything past the
     * third part is ignored. With "minecraft:generic.luck, 2, ADDITION" and a multiplier of 1.5,
     * the modifier is ADDITION 3.0 named rising_inolia_ring_extra_base_minecraft:generic.luck. An
     * entry with fewer than three parts, a null id, an unloaded namespace, an unknown attribute,
     * an unparsable number, an unknown operation or a zero result is silently skipped.
     */
    private static void addConfiguredAttribute(ImmutableMultimap.Builder<Attribute, AttributeModifier> builder, UUID uuid, String entry, double multiplier, String group) {
        String[] parts = entry.split(",");
        if (parts.length < 3) {
            return;
        }
        ResourceLocation id = ResourceLocation.m_135820_(parts[0].trim());
        if (id == null
                || !("minecraft".equals(id.m_135827_()) || ModList.get().isLoaded(id.m_135827_()))) {
            return;
        }
        Attribute attribute = ForgeRegistries.ATTRIBUTES.getValue(id);
        if (attribute == null) {
            return;
        }
        final double amount;
        try {
            amount = Double.parseDouble(parts[1].trim()) * multiplier;
        } catch (NumberFormatException ignored) {
            return;
        }
        final AttributeModifier.Operation operation;
        try {
            // valueOf needs the exact enum constant name, so ADDITION, MULTIPLY_BASE or
            // MULTIPLY_TOTAL must match in case.
            operation = AttributeModifier.Operation.valueOf(parts[2].trim());
        } catch (IllegalArgumentException ignored) {
            return;
        }
        if (amount == 0) {
            return;
        }
        String name = "rising_inolia_ring_extra_" + group + "_" + id;
        // The UUID key includes the operation and the whole trimmed entry, so two entries for the
        // same attribute with different amounts get different UUIDs. Two identical entries get the
        // same UUID.
        UUID modifierUuid = modifierUuid(uuid, name + ":" + operation + ":" + entry.trim());
        builder.put(attribute, new AttributeModifier(modifierUuid, name, amount, operation));
    }

    // Stable modifier id derived from the curio slot id and the modifier key.
    private static UUID modifierUuid(UUID slotUuid, String key) {
        // nameUUIDFromBytes gives a name-based UUID, so the same slot UUID and key always produce
        // the same id across recomputations.
        return UUID.nameUUIDFromBytes((slotUuid + ":" + key).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Normalises the container even when only a tooltip is shown.
        initializeSpellContainer(stack);
        // The first key check picks the shift details. The second applies only to zeroing stacks
        // and picks the alt pages. Otherwise the lore lines and key hints are shown, and the alt
        // hint appears only for zeroing stacks.
        if (Screen.m_96638_()) {
            addShiftLines(tooltip, stack);
        } else if (RisingInoliaRingHelper.isZeroingMode(stack) && Screen.m_96639_()) {
            addAltLines(tooltip);
        } else {
            tooltip.add(Component.m_237115_("item.esoteric_spell.rising_inolia_ring.lore_1").m_130948_(TOOLTIP_STYLE));
            tooltip.add(Component.m_237115_("item.esoteric_spell.rising_inolia_ring.lore_2").m_130938_(style -> style.m_178520_(0xFFFF)));
            tooltip.add(Component.m_237115_("item.esoteric_spell.rising_inolia_ring.lore_3").m_130938_(style -> style.m_178520_(0xFF0000)));
            tooltip.add(Component.m_237115_("item.esoteric_spell.rising_inolia_ring.lore_4").m_130938_(style -> style.m_178520_(0xFFFF00)));
            tooltip.add(Component.m_237115_("item.esoteric_spell.rising_inolia_ring.lore_5").m_130938_(style -> style.m_178520_(0xFF00)));
            tooltip.add(Component.m_237110_("item.esoteric_spell.rising_inolia_ring.hold_shift",
                    Component.m_237113_("shift").m_130948_(TOOLTIP_STYLE)).m_130948_(TOOLTIP_STYLE));
            if (RisingInoliaRingHelper.isZeroingMode(stack)) {
                tooltip.add(Component.m_237110_("item.esoteric_spell.rising_inolia_ring.hold_alt",
                        Component.m_237113_("alt").m_130948_(TOOLTIP_STYLE)).m_130948_(TOOLTIP_STYLE));
            }
        }
    }

    private static void addShiftLines(List<Component> tooltip, ItemStack stack) {
        // Records where the shift lines begin, so applyGradient colours only the lines added here
        // and leaves earlier tooltip lines alone.
        int firstLine = tooltip.size();
        boolean zeroing = RisingInoliaRingHelper.isZeroingMode(stack);
        tooltip.add(line("shift.slots", SPELL_SLOT_COUNT));
        // Each shown stat is the scaled base value plus matching config extras. A spell-power base
        // of 0.1 and an extra spell_power MULTIPLY_BASE entry of 0.05, outside zeroing mode, shows
        // 15.0%.
        double spellPower = effective(BSCommonConfig.RISING_RING_BASE_SPELL_POWER.get(), stack)
                + configuredAttributeAmount(stack, "irons_spellbooks:spell_power", AttributeModifier.Operation.MULTIPLY_BASE);
        double cooldown = effective(BSCommonConfig.RISING_RING_BASE_COOLDOWN_REDUCTION.get(), stack)
                + configuredAttributeAmount(stack, "irons_spellbooks:cooldown_reduction", AttributeModifier.Operation.MULTIPLY_BASE);
        double castTime = effective(BSCommonConfig.RISING_RING_BASE_CAST_TIME_REDUCTION.get(), stack)
                + configuredAttributeAmount(stack, "irons_spellbooks:cast_time_reduction", AttributeModifier.Operation.MULTIPLY_BASE);
        // A grouped line is added only when at least one of its three values is non-zero.
        if (spellPower != 0 || cooldown != 0 || castTime != 0) {
            tooltip.add(line("shift.power", percent(spellPower), percent(cooldown), percent(castTime)));
        }
        double spellResist = effective(BSCommonConfig.RISING_RING_BASE_SPELL_RESIST.get(), stack)
                + configuredAttributeAmount(stack, "irons_spellbooks:spell_resist", AttributeModifier.Operation.MULTIPLY_BASE);
        double esotericPower = effective(BSCommonConfig.RISING_RING_BASE_ESOTERIC_SPELL_POWER.get(), stack)
                + configuredAttributeAmount(stack, "esoteric_spell:esoteric_spell_power", AttributeModifier.Operation.MULTIPLY_BASE);
        double esotericResist = effective(BSCommonConfig.RISING_RING_BASE_ESOTERIC_MAGIC_RESIST.get(), stack)
                + configuredAttributeAmount(stack, "esoteric_spell:esoteric_magic_resist", AttributeModifier.Operation.MULTIPLY_BASE);
        if (spellResist != 0 || esotericPower != 0 || esotericResist != 0) {
            tooltip.add(line("shift.resist", percent(spellResist), percent(esotericPower), percent(esotericResist)));
        }
        double flatMana = effective(BSCommonConfig.RISING_RING_BASE_FLAT_MAX_MANA.get(), stack)
                + configuredAttributeAmount(stack, "irons_spellbooks:max_mana", AttributeModifier.Operation.ADDITION);
        double percentMana = effective(BSCommonConfig.RISING_RING_BASE_PERCENT_MAX_MANA.get(), stack)
                + configuredAttributeAmount(stack, "irons_spellbooks:max_mana", AttributeModifier.Operation.MULTIPLY_BASE);
        double manaRegen = manaRegen(stack);
        if (flatMana != 0 || percentMana != 0 || manaRegen != 0) {
            // Flat mana is passed as a raw double, not through percent, so it is not scaled by
            // 100.
            tooltip.add(line("shift.mana", flatMana, percent(percentMana), percent(manaRegen)));
        }
        addCoreAttributeLines(tooltip, stack);

        double manaRefund = BSCommonConfig.RISING_RING_MANA_REFUND_RATIO.get();
        double followerAttributes = BSCommonConfig.RISING_RING_FOLLOWER_ATTRIBUTE_RATIO.get();
        double taggedReduction = BSCommonConfig.RISING_RING_DAMAGE_TAG_REDUCTION.get();
        double allReduction = BSCommonConfig.RISING_RING_ALL_DAMAGE_REDUCTION.get();
        double originDamage = BSCommonConfig.RISING_RING_ORIGIN_TRUE_DAMAGE_RATIO.get();
        int anchorDuration = BSCommonConfig.RISING_RING_ANCHOR_DURATION_TICKS.get();
        int anchorCooldown = BSCommonConfig.RISING_RING_ANCHOR_COOLDOWN_TICKS.get();
        int deathCooldown = BSCommonConfig.RISING_RING_DEATH_SAVE_COOLDOWN_TICKS.get();
        // Zeroing adds its extras to the ratios and anchor duration. Both cooldowns are reduced
        // but clamped at zero, so 100 ticks minus a 160-tick reduction shows 0s.
        if (zeroing) {
            manaRefund += BSCommonConfig.RISING_RING_ZEROING_MANA_REFUND_EXTRA.get();
            followerAttributes += BSCommonConfig.RISING_RING_ZEROING_FOLLOWER_ATTRIBUTE_EXTRA.get();
            taggedReduction += BSCommonConfig.RISING_RING_ZEROING_DAMAGE_TAG_REDUCTION_EXTRA.get();
            allReduction += BSCommonConfig.RISING_RING_ZEROING_ALL_DAMAGE_REDUCTION_EXTRA.get();
            originDamage += BSCommonConfig.RISING_RING_ZEROING_ORIGIN_TRUE_DAMAGE_RATIO_EXTRA.get();
            anchorDuration += BSCommonConfig.RISING_RING_ZEROING_ANCHOR_DURATION_EXTRA_TICKS.get();
            anchorCooldown = Math.max(0, anchorCooldown - BSCommonConfig.RISING_RING_ZEROING_ANCHOR_COOLDOWN_REDUCTION_TICKS.get());
            deathCooldown = Math.max(0, deathCooldown - BSCommonConfig.RISING_RING_ZEROING_DEATH_SAVE_COOLDOWN_REDUCTION_TICKS.get());
        }
        tooltip.add(line("shift.refund", percent(manaRefund), percent(followerAttributes)));
        tooltip.add(line("shift.reduction", percent(allReduction), percent(taggedReduction)));
        // The config decides between a fixed-amount cap line and a health-percent cap line, with
        // separate settings for zeroing and normal rings.
        boolean fixedCap = zeroing
                ? BSCommonConfig.RISING_RING_ZEROING_DAMAGE_CAP_FIXED_MODE.get()
                : BSCommonConfig.RISING_RING_DAMAGE_CAP_FIXED_MODE.get();
        if (fixedCap) {
            double cap = zeroing
                    ? BSCommonConfig.RISING_RING_ZEROING_DAMAGE_CAP_FIXED.get()
                    : BSCommonConfig.RISING_RING_DAMAGE_CAP_FIXED.get();
            tooltip.add(line("shift.cap_fixed", Utils.stringTruncation(cap, 1)));
        } else {
            double cap = zeroing
                    ? BSCommonConfig.RISING_RING_ZEROING_DAMAGE_CAP_HEALTH_PERCENT.get()
                    : BSCommonConfig.RISING_RING_DAMAGE_CAP_HEALTH_PERCENT.get();
            tooltip.add(line("shift.cap_percent", percent(cap)));
        }
        tooltip.add(line("shift.flight"));
        tooltip.add(line("shift.origin_damage", percent(originDamage)));
        tooltip.add(line("shift.anchor", seconds(anchorDuration), seconds(anchorCooldown)));
        // The third argument is the constant 0.9, so it always shows 90.0% regardless of config.
        tooltip.add(line("shift.death_save", seconds(deathCooldown),
                percent(BSCommonConfig.RISING_RING_DEATH_SAVE_HEALTH_RATIO.get()),
                percent(0.9D), seconds(BSCommonConfig.RISING_RING_DEATH_SAVE_INVULNERABLE_TICKS.get())));
        if (BSCommonConfig.RISING_RING_CLEANSE_NEGATIVE_EFFECTS.get()) {
            tooltip.add(line("shift.cleanse"));
        }
        tooltip.add(line("shift.heal", BSCommonConfig.RISING_RING_HEAL_RADIUS.get(),
                Utils.stringTruncation(healingFlat(zeroing), 1), percent(healingPercent(zeroing)),
                percent(followerReduction(zeroing))));
        int durationExtra = BSCommonConfig.RISING_RING_ESOTERIC_DURATION_EXTRA_TICKS.get();
        if (zeroing) {
            durationExtra += BSCommonConfig.RISING_RING_ZEROING_ESOTERIC_DURATION_EXTRA_TICKS.get();
        }
        tooltip.add(line("shift.duration", seconds(durationExtra)));
        tooltip.add(line("shift.familiar_parallel"));
        // Recolours every line added since firstLine, so the first shift line gets the first
        // gradient colour.
        applyGradient(tooltip, firstLine);
    }

    // Builds all alt lines, then shows the title plus one page of 16 lines.
    private static void addAltLines(List<Component> output) {
        List<Component> tooltip = new ArrayList<>();
        tooltip.add(line("alt.title"));
        tooltip.add(line("alt.1",
                seconds(BSCommonConfig.RISING_RING_ZEROING_ANCHOR_DURATION_EXTRA_TICKS.get()),
                seconds(BSCommonConfig.RISING_RING_ZEROING_ANCHOR_COOLDOWN_REDUCTION_TICKS.get())));
        tooltip.add(line("alt.2",
                percent(BSCommonConfig.RISING_RING_ZEROING_MANA_REFUND_EXTRA.get()),
                percent(BSCommonConfig.RISING_RING_ZEROING_FOLLOWER_ATTRIBUTE_EXTRA.get()),
                percent(BSCommonConfig.RISING_RING_ZEROING_DAMAGE_TAG_REDUCTION_EXTRA.get()),
                percent(BSCommonConfig.RISING_RING_ZEROING_ALL_DAMAGE_REDUCTION_EXTRA.get())));
        tooltip.add(line("alt.3",
                Utils.stringTruncation(BSCommonConfig.RISING_RING_ZEROING_HEAL_FLAT_EXTRA.get(), 1),
                percent(BSCommonConfig.RISING_RING_ZEROING_HEAL_PERCENT_EXTRA.get()),
                percent(BSCommonConfig.RISING_RING_ZEROING_FOLLOWER_DAMAGE_REDUCTION_EXTRA.get())));
        tooltip.add(line("alt.4",
                percent(BSCommonConfig.RISING_RING_ZEROING_ORIGIN_TRUE_DAMAGE_RATIO_EXTRA.get())));
        tooltip.add(line("alt.5",
                seconds(BSCommonConfig.RISING_RING_ZEROING_DEATH_SAVE_COOLDOWN_REDUCTION_TICKS.get()),
                percent(BSCommonConfig.RISING_RING_ZEROING_DEATH_SAVE_CHANCE.get()),
                percent(BSCommonConfig.RISING_RING_ZEROING_DEATH_SAVE_CHANCE_DECAY.get())));
        tooltip.add(line("alt.duration",
                seconds(BSCommonConfig.RISING_RING_ESOTERIC_DURATION_EXTRA_TICKS.get()
                        + BSCommonConfig.RISING_RING_ZEROING_ESOTERIC_DURATION_EXTRA_TICKS.get())));
        tooltip.add(line("alt.6", BSCommonConfig.RISING_RING_ZEROING_AUTO_MAGIC_CIRCLE_MULTIPLIER.get()));
        tooltip.add(line("alt.7",
                Utils.stringTruncation(BSCommonConfig.RISING_RING_ZEROING_BLAST_RADIUS_MULTIPLIER.get(), 1),
                Utils.stringTruncation(BSCommonConfig.RISING_RING_ZEROING_BLAST_PULL_STRENGTH.get(), 2)));
        tooltip.add(line("alt.8",
                Utils.stringTruncation(BSCommonConfig.RISING_RING_ZEROING_STORM_RADIUS_MULTIPLIER.get(), 1),
                Utils.stringTruncation(BSCommonConfig.RISING_RING_ZEROING_STORM_PULL_MULTIPLIER.get(), 1)));
        tooltip.add(line("alt.9",
                Utils.stringTruncation(BSCommonConfig.RISING_RING_ZEROING_CANNON_CHARGE_MULTIPLIER.get(), 1),
                Utils.stringTruncation(BSCommonConfig.RISING_RING_ZEROING_CANNON_CAP_MULTIPLIER.get(), 1)));
        tooltip.add(line("alt.10"));
        tooltip.add(line("alt.11", 2));
        tooltip.add(line("alt.12"));
        tooltip.add(line("alt.13", BSCommonConfig.RISING_RING_ZEROING_CRASH_COUNT_MULTIPLIER.get()));
        tooltip.add(line("alt.14",
                percent(BSCommonConfig.RISING_RING_ZEROING_QADAL_OVERLOAD_HEALTH_RATIO.get())));
        tooltip.add(line("alt.15",
                percent(BSCommonConfig.RISING_RING_ZEROING_FAMILIA_CAT_CAST_REDUCTION.get())));
        tooltip.add(line("alt.16",
                Utils.stringTruncation(BSCommonConfig.RISING_RING_ZEROING_SYMPHONY_CHANCE_MULTIPLIER.get(), 1)));
        tooltip.add(line("alt.17",
                seconds(BSCommonConfig.RISING_RING_ZEROING_GUIDE_COOLDOWN_TICKS.get())));
        tooltip.add(line("alt.18",
                Utils.stringTruncation(BSCommonConfig.RISING_RING_ZEROING_MANA_CHANGE_MULTIPLIER.get(), 1)));
        tooltip.add(line("alt.19"));
        tooltip.add(line("alt.20"));
        tooltip.add(line("alt.21",
                seconds(BSCommonConfig.RISING_RING_ZEROING_AURA_DURATION_EXTRA_TICKS.get())));
        tooltip.add(line("alt.22",
                Utils.stringTruncation(BSCommonConfig.RISING_RING_ZEROING_DEVICE_COMMAND_COOLDOWN_MULTIPLIER.get(), 2),
                BSCommonConfig.RISING_RING_ZEROING_VULCAN_EXTRA_ROUNDS.get()));
        tooltip.add(line("alt.23",
                seconds(BSCommonConfig.RISING_RING_ZEROING_FLOWING_BARRIER_DURATION_EXTRA_TICKS.get())));
        tooltip.add(line("alt.24",
                seconds(BSCommonConfig.RISING_RING_ZEROING_MAGIC_BLADE_CONVERSION_DURATION_EXTRA_TICKS.get()),
                Utils.stringTruncation(BSCommonConfig.RISING_RING_ZEROING_MAGIC_BLADE_CONVERSION_MANA_MULTIPLIER.get(), 2)));
        tooltip.add(line("alt.25",
                seconds(BSCommonConfig.RISING_RING_ZEROING_MAGIC_BLADE_ENCHANTING_DURATION_EXTRA_TICKS.get()),
                Utils.stringTruncation(BSCommonConfig.RISING_RING_ZEROING_MAGIC_BLADE_ENCHANTING_RATIO_MULTIPLIER.get(), 2)));
        tooltip.add(line("alt.26",
                Utils.stringTruncation(BSCommonConfig.RISING_RING_ZEROING_MAGIC_BLADE_ENCHANT_SLASH_RATIO_MULTIPLIER.get(), 2)));
        tooltip.add(line("alt.27",
                Utils.stringTruncation(BSCommonConfig.RISING_RING_ZEROING_MAGIC_BLADE_CONVERSION_COOLDOWN_MULTIPLIER.get(), 2),
                Utils.stringTruncation(BSCommonConfig.RISING_RING_ZEROING_MAGIC_BLADE_ENCHANTING_COOLDOWN_MULTIPLIER.get(), 2)));
        tooltip.add(line("alt.28",
                Utils.stringTruncation(BSCommonConfig.RISING_RING_ZEROING_MAGIC_BLADE_ABSORB_MANA_MULTIPLIER.get(), 2)));
        tooltip.add(line("alt.29",
                Utils.stringTruncation(BSCommonConfig.RISING_RING_ZEROING_ECHANTED_SPELL_LEVEL_MULTIPLIER.get(), 2),
                Utils.stringTruncation(BSCommonConfig.RISING_RING_ZEROING_ECHANTED_SPELL_COOLDOWN_MULTIPLIER.get(), 2)));
        tooltip.add(line("alt.30",
                Utils.stringTruncation(BSCommonConfig.RISING_RING_ZEROING_ELEMENT_SLASH_SPEED_MULTIPLIER.get(), 2),
                Utils.stringTruncation(BSCommonConfig.RISING_RING_ZEROING_ELEMENT_SLASH_RATIO_MULTIPLIER.get(), 2)));
        tooltip.add(line("alt.31",
                Utils.stringTruncation(BSCommonConfig.RISING_RING_ZEROING_ECHANTED_BURST_RANGE_MULTIPLIER.get(), 2),
                Utils.stringTruncation(BSCommonConfig.RISING_RING_ZEROING_ECHANTED_BURST_DURATION_MULTIPLIER.get(), 2)));
        tooltip.add(line("alt.32",
                Utils.stringTruncation(BSCommonConfig.RISING_RING_ZEROING_MAGIC_BLADE_ENHANCEMENT_DAMAGE_MULTIPLIER.get(), 2)));
        tooltip.add(line("alt.33",
                Utils.stringTruncation(BSCommonConfig.RISING_RING_ZEROING_MAGIC_SKIN_DURATION_MULTIPLIER.get(), 2),
                percent(BSCommonConfig.MAGIC_SKIN_REDUCTION_CAP.get())));
        tooltip.add(line("alt.34",
                Utils.stringTruncation(BSCommonConfig.RISING_RING_ZEROING_DUAL_BRINGER_CONVERSION_MULTIPLIER.get(), 2),
                Utils.stringTruncation(BSCommonConfig.RISING_RING_ZEROING_DUAL_BRINGER_CAP_MULTIPLIER.get(), 2),
                Utils.stringTruncation(BSCommonConfig.RISING_RING_ZEROING_DUAL_BRINGER_DURATION_MULTIPLIER.get(), 2)));
        // The title is copied and styled with the base colour only, not the gradient.
        output.add(tooltip.get(0).m_6881_().m_130948_(TOOLTIP_STYLE));
        // The page from the page manager is used zero-based; the footer adds one, so page 0 reads
        // as page 1 of 3.
        int page = RisingRingTooltipPageManager.getCurrentPage(getAltPageCount());
        int from = 1 + page * 16;
        int to = Math.min(from + 16, tooltip.size());
        for (int i = from; i < to; i++) {
            output.add(gradientLine(tooltip.get(i), i - from));
        }
        output.add(line("alt.page", page + 1, getAltPageCount()));
    }

    /**
     * Component arguments are copied and restyled, and any other value becomes a literal via
     * String.valueOf, so 15 shows as "15" and a String from percent shows as written. The key is
     * appended to the ring's translation prefix.
     */
    private static MutableComponent line(String key, Object... args) {
        Object[] styledArgs = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            styledArgs[i] = args[i] instanceof Component component
                    ? component.m_6881_().m_130948_(TOOLTIP_STYLE)
                    : Component.m_237113_(String.valueOf(args[i])).m_130948_(TOOLTIP_STYLE);
        }
        return Component.m_237110_("item.esoteric_spell.rising_inolia_ring." + key, styledArgs)
                .m_130948_(TOOLTIP_STYLE);
    }

    /**
     * Fixed at three pages, matching the 35 alt lines at 16 per page.
     */
    public static int getAltPageCount() {
        return 3;
    }

    private static void applyGradient(List<Component> tooltip, int firstLine) {
        for (int i = firstLine; i < tooltip.size(); i++) {
            tooltip.set(i, gradientLine(tooltip.get(i), i - firstLine));
        }
    }

    private static Component gradientLine(Component component, int lineIndex) {
        // floorMod keeps the index within the array even for a negative value; index 17 selects
        // the second colour.
        int color = TOOLTIP_GRADIENT[Math.floorMod(lineIndex, TOOLTIP_GRADIENT.length)];
        // Works on a copy of the component, so the caller's component keeps its own style.
        return component.m_6881_().m_130938_(style -> style.m_178520_(color));
    }

    private static void addCoreAttributeLines(List<Component> tooltip, ItemStack stack) {
        double flatHealth = effective(BSCommonConfig.RISING_RING_BASE_FLAT_MAX_HEALTH.get(), stack);
        double percentHealth = effective(BSCommonConfig.RISING_RING_BASE_PERCENT_MAX_HEALTH.get(), stack);
        double flatArmor = effective(BSCommonConfig.RISING_RING_BASE_FLAT_ARMOR.get(), stack);
        double percentArmor = effective(BSCommonConfig.RISING_RING_BASE_PERCENT_ARMOR.get(), stack);
        double flatToughness = effective(BSCommonConfig.RISING_RING_BASE_FLAT_ARMOR_TOUGHNESS.get(), stack);
        double percentToughness = effective(BSCommonConfig.RISING_RING_BASE_PERCENT_ARMOR_TOUGHNESS.get(), stack);
        // Health, armor and toughness share one line that is skipped only when all six values are
        // zero. This method reads no config extras, unlike the shift stats above.
        if (flatHealth != 0 || percentHealth != 0 || flatArmor != 0 || percentArmor != 0 || flatToughness != 0 || percentToughness != 0) {
            tooltip.add(line("shift.defense", Utils.stringTruncation(flatHealth, 1), percent(percentHealth),
                    Utils.stringTruncation(flatArmor, 1), percent(percentArmor),
                    Utils.stringTruncation(flatToughness, 1), percent(percentToughness)));
        }
        double movement = effective(BSCommonConfig.RISING_RING_BASE_MOVEMENT_SPEED.get(), stack);
        double knockback = effective(BSCommonConfig.RISING_RING_BASE_KNOCKBACK_RESISTANCE.get(), stack);
        if (movement != 0 || knockback != 0) {
            tooltip.add(line("shift.mobility", percent(movement), percent(knockback)));
        }
        double lowManaRegen = BSCommonConfig.RISING_RING_LOW_MANA_REGEN_MAX_BONUS.get();
        // This line is shown only for a strictly positive bonus, and the bonus is not scaled by
        // zeroing mode.
        if (lowManaRegen > 0) {
            tooltip.add(line("shift.low_mana_regen", percent(lowManaRegen)));
        }
    }

    /**
     * Uses the same multiplier for both lists, matching how getAttributeModifiers scales base and
     * zeroing entries. This keeps the tooltip sums in step with the granted modifiers.
     */
    private static double configuredAttributeAmount(ItemStack stack, String attributeId, AttributeModifier.Operation operation) {
        double multiplier = RisingInoliaRingHelper.isZeroingMode(stack)
                ? BSCommonConfig.RISING_RING_ZEROING_BASE_VALUE_MULTIPLIER.get()
                : 1.0D;
        double amount = configuredAttributeAmount(BSCommonConfig.RISING_RING_BASE_EXTRA_ATTRIBUTES.get(), attributeId, operation, multiplier);
        if (RisingInoliaRingHelper.isZeroingMode(stack)) {
            amount += configuredAttributeAmount(BSCommonConfig.RISING_RING_ZEROING_EXTRA_ATTRIBUTES.get(), attributeId, operation, multiplier);
        }
        return amount;
    }

    /**
     * Sums the amounts of entries whose trimmed id and operation text equal the requested ones
     * exactly. It skips bad numbers silently and does not check that the mod is loaded or the
     * attribute exists. An empty list returns 0.0.
     */
    private static double configuredAttributeAmount(List<? extends String> entries, String attributeId, AttributeModifier.Operation operation, double multiplier) {
        double amount = 0.0D;
        for (String entry : entries) {
            String[] parts = entry.split(",");
            if (parts.length >= 3
                    && parts[0].trim().equals(attributeId)
                    && parts[2].trim().equals(operation.name())) {
                try {
                    amount += Double.parseDouble(parts[1].trim()) * multiplier;
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return amount;
    }

    private static String percent(double value) {
        // Scales by 100 and truncates to one decimal, so 0.125 becomes "12.5%".
        return Utils.stringTruncation(value * 100.0D, 1) + "%";
    }

    private static String seconds(int ticks) {
        // Divides by 20 ticks per second and truncates to two decimals, so 30 ticks becomes
        // "1.5s".
        return Utils.stringTruncation(ticks / 20.0D, 2) + "s";
    }

    /**
     * Base healing plus the zeroing extra when zeroing; the other two helpers below combine their
     * values the same way.
     */
    private static double healingFlat(boolean zeroing) {
        double value = BSCommonConfig.RISING_RING_HEAL_FLAT.get();
        if (zeroing) {
            value += BSCommonConfig.RISING_RING_ZEROING_HEAL_FLAT_EXTRA.get();
        }
        return value;
    }

    private static double healingPercent(boolean zeroing) {
        double value = BSCommonConfig.RISING_RING_HEAL_PERCENT.get();
        if (zeroing) {
            value += BSCommonConfig.RISING_RING_ZEROING_HEAL_PERCENT_EXTRA.get();
        }
        return value;
    }

    private static double followerReduction(boolean zeroing) {
        double value = BSCommonConfig.RISING_RING_FOLLOWER_DAMAGE_REDUCTION.get();
        if (zeroing) {
            value += BSCommonConfig.RISING_RING_ZEROING_FOLLOWER_DAMAGE_REDUCTION_EXTRA.get();
        }
        return value;
    }

    /**
     * Only ZEROING changes anything here, by raising the rarity. INOLIA and ARCANE are both
     * treated as rare.
     */
    public enum Mode {
        INOLIA,
        ARCANE,
        ZEROING
    }
}
