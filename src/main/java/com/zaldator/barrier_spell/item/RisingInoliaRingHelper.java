/*
 * Locates a rising ring on an entity: in the hands, in the main inventory, in Curios slots, or as
 * a hidden copy serialized into persistent data. It also keeps stat modifiers in step with that
 * hidden copy. findAnyRing tries the hands, then equipped rings (Curios before hidden), then the
 * inventory. The hidden ring is stored as a one-count stack under HIDDEN_RING_TAG, and its
 * modifiers are re-added under deterministic UUIDs. Each attribute|uuid pair is recorded in a
 * second tag so removeHiddenRingAttributes can undo it. A static map keyed by entity UUID caches
 * equipped-ring presence and must be invalidated whenever the ring state changes.
 */
package com.zaldator.barrier_spell.item;

import com.google.common.collect.Multimap;
import com.zaldator.barrier_spell.compat.touhoulittlemaid.RisingRingMaidBaubleExtension;
import com.zaldator.barrier_spell.config.BSCommonConfig;
import com.zaldator.barrier_spell.registries.BSItemRegistry;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.SlotResult;

public final class RisingInoliaRingHelper {
    public static final String HIDDEN_RING_TAG = "esoteric_spell:hidden_rising_ring";
    /**
     * Holds "attributeId|uuid" strings naming exactly the modifiers that applyHiddenRingAttributes
     * added.
     */
    private static final String HIDDEN_RING_ATTRIBUTE_UUIDS_TAG = "esoteric_spell:hidden_rising_ring_attribute_uuids";
    /**
     * Slot id and UUID handed to the ring's own getAttributeModifiers, as if the hidden ring sat
     * in a real Curios slot.
     */
    private static final String HIDDEN_RING_SLOT = "esoteric_spell_hidden_rising_ring";
    private static final UUID HIDDEN_RING_SLOT_UUID = UUID.fromString("0f9aa2f9-7d46-4740-8da6-a8a5b1f59651");

    private RisingInoliaRingHelper() {
    }

    public static boolean isRing(ItemStack stack) {
        // The item's type decides, so any RisingInoliaRingItem subclass counts; the m_41619_ test
        // is checked first.
        return !stack.m_41619_() && stack.m_41720_() instanceof RisingInoliaRingItem;
    }

    /**
     * The main hand wins when both hands hold a ring.
     */
    public static Optional<ItemStack> findHeldRing(Player player) {
        ItemStack mainHand = player.m_21205_();
        if (isRing(mainHand)) {
            return Optional.of(mainHand);
        }

        ItemStack offHand = player.m_21206_();
        if (isRing(offHand)) {
            return Optional.of(offHand);
        }

        return Optional.empty();
    }

    public static Optional<ItemStack> findCarriedRing(Player player) {
        Optional<ItemStack> held = findHeldRing(player);
        if (held.isPresent()) {
            return held;
        }

        Inventory inventory = player.m_150109_();
        // Only f_35974_ is scanned, in slot order, and the first ring found is returned.
        for (ItemStack stack : inventory.f_35974_) {
            if (isRing(stack)) {
                return Optional.of(stack);
            }
        }
        return Optional.empty();
    }

    public static Optional<ItemStack> findCurioRing(LivingEntity entity) {
        if (entity == null) {
            return Optional.empty();
        }
        // Empty when the entity has no Curios inventory; otherwise the first matching stack across
        // its curio slots.
        return CuriosApi.getCuriosInventory(entity)
                .resolve()
                .flatMap(handler -> handler.findFirstCurio(RisingInoliaRingHelper::isRing))
                .map(SlotResult::stack);
    }

    /**
     * A Curios ring takes precedence, and the hidden ring is only the fallback.
     */
    public static Optional<ItemStack> findEquippedRing(LivingEntity entity) {
        Optional<ItemStack> curio = findCurioRing(entity);
        if (curio.isPresent()) {
            return curio;
        }
        return getHiddenRing(entity);
    }

    // ── Cached ring checks (avoid per-call Curios lookups in hot paths) ──

    private static final Map<UUID, Boolean> RING_PRESENCE_CACHE = new HashMap<>();
    private static final int RING_RECHECK_TICKS = 40;
    private static final int RING_PRESENCE_CACHE_LIMIT = 16384;

    /**
     * Cached ring check with a staggered refresh interval.
     * A cached "not equipped" result is only re-checked once per {@value RING_RECHECK_TICKS} ticks;
     * otherwise the full Curios traversal runs and the cache is updated.
     */
    public static boolean hasEquippedRingCached(LivingEntity entity) {
        if (entity == null) return false;
        UUID id = entity.m_20148_();

        // Only a cached false is throttled; a cached true or a missing entry always runs the full
        // check.
        Boolean cached = RING_PRESENCE_CACHE.get(id);
        if (cached != null && !cached) {
            // For "not equipped" results: only re-check every ~2 s
            if ((entity.f_19797_ + entity.m_19879_()) % RING_RECHECK_TICKS != 0) {
                return false;
            }
        }

        boolean present = hasEquippedRing(entity);
        // Past 16384 entries the whole map is dropped instead of evicting single entries; the
        // current result is stored again right after.
        if (RING_PRESENCE_CACHE.size() > RING_PRESENCE_CACHE_LIMIT) {
            RING_PRESENCE_CACHE.clear();
        }
        RING_PRESENCE_CACHE.put(id, present);
        return present;
    }

    /** Called when ring state changes — forces next check to run immediately. */
    public static void invalidateRingPresence(LivingEntity entity) {
        if (entity != null) RING_PRESENCE_CACHE.remove(entity.m_20148_());
    }

    /** Clear all entries. */
    public static void clearRingPresenceCache() {
        if (!RING_PRESENCE_CACHE.isEmpty()) RING_PRESENCE_CACHE.clear();
    }

    public static boolean isMaidWithRing(LivingEntity entity) {
        // Short-circuiting means RisingRingMaidBaubleExtension is called only when
        // touhou_little_maid is loaded.
        return ModList.get().isLoaded("touhou_little_maid")
                && RisingRingMaidBaubleExtension.isMaid(entity)
                && findCurioRing(entity).isPresent();
    }

    public static boolean hasMaidBaubleItem(LivingEntity entity, Item item) {
        return ModList.get().isLoaded("touhou_little_maid")
                && RisingRingMaidBaubleExtension.hasItem(entity, item);
    }

    /**
     * Order: hands, then Curios, then the hidden ring, then the main inventory.
     */
    public static Optional<ItemStack> findAnyRing(Player player) {
        Optional<ItemStack> held = findHeldRing(player);
        if (held.isPresent()) {
            return held;
        }
        Optional<ItemStack> equipped = findEquippedRing(player);
        if (equipped.isPresent()) {
            return equipped;
        }
        return findCarriedRing(player);
    }

    public static boolean hasEquippedRing(LivingEntity entity) {
        return findEquippedRing(entity).isPresent();
    }

    /**
     * Only INOLIA mode counts here, whatever the zeroing config says.
     */
    public static boolean hasInoliaRingEquipped(LivingEntity entity) {
        return findEquippedRing(entity)
                .map(stack -> stack.m_41720_() instanceof RisingInoliaRingItem ring
                        && ring.getMode() == RisingInoliaRingItem.Mode.INOLIA)
                .orElse(false);
    }

    // ── Hidden ring ────────────────────────────────────────────────────

    public static boolean hasHiddenRing(LivingEntity entity) {
        return getHiddenRing(entity).isPresent();
    }

    public static Optional<ItemStack> getHiddenRing(LivingEntity entity) {
        if (entity == null) return Optional.empty();
        CompoundTag data = entity.getPersistentData();
        // 10 = compound tag type
        if (!data.m_128425_(HIDDEN_RING_TAG, 10)) {
            return Optional.empty();
        }
        // A stored compound that no longer decodes to a ring is deleted, so this getter can change
        // persistent data.
        ItemStack stack = ItemStack.m_41712_(data.m_128469_(HIDDEN_RING_TAG));
        if (!isRing(stack)) {
            data.m_128473_(HIDDEN_RING_TAG);
            return Optional.empty();
        }
        return Optional.of(stack);
    }

    /**
     * Recorded modifiers are removed before the new stack's are applied, so repeated calls replace
     * the bonuses instead of stacking them; a non-ring stack changes nothing.
     */
    public static void setHiddenRing(Player player, ItemStack stack) {
        setHiddenRing((LivingEntity) player, stack);
        if (isRing(stack)) {
            removeHiddenRingAttributes(player);
            applyHiddenRingAttributes(player, stack);
        }
    }

    public static void setHiddenRing(LivingEntity entity, ItemStack stack) {
        if (!isRing(stack)) {
            return;
        }
        // A one-count copy is stored, so the caller's stack stays unchanged; the spell container
        // is initialized before serializing.
        ItemStack copy = stack.m_41777_();
        copy.m_41764_(1);
        if (copy.m_41720_() instanceof RisingInoliaRingItem ring) {
            ring.initializeSpellContainer(copy);
        }
        entity.getPersistentData().m_128365_(HIDDEN_RING_TAG, copy.m_41739_(new CompoundTag()));
        // Invalidation makes the next hasEquippedRingCached call see the change at once instead of
        // waiting for the throttle.
        invalidateRingPresence(entity);
    }

    /**
     * Replaces an existing hidden ring only; it never creates one.
     */
    public static void updateHiddenRing(Player player, ItemStack stack) {
        if (hasHiddenRing(player) && isRing(stack)) {
            setHiddenRing(player, stack);
        }
    }

    public static Optional<ItemStack> removeHiddenRing(Player player) {
        // The copy is taken before clearing. When nothing valid was stored the result is empty,
        // but the tag and modifiers are still cleared.
        Optional<ItemStack> stack = getHiddenRing(player).map(ItemStack::m_41777_);
        clearHiddenRing(player);
        return stack;
    }

    public static void clearHiddenRing(Player player) {
        player.getPersistentData().m_128473_(HIDDEN_RING_TAG);
        removeHiddenRingAttributes(player);
        invalidateRingPresence(player);
    }

    /**
     * The stored stack moves, and the Player overload of setHiddenRing applies its attributes to
     * newPlayer.
     */
    public static void copyHiddenRing(Player oldPlayer, Player newPlayer) {
        getHiddenRing(oldPlayer).ifPresent(stack -> setHiddenRing(newPlayer, stack));
    }

    // ── Zeroing ────────────────────────────────────────────────────────

    public static boolean isZeroingEquipped(LivingEntity entity) {
        return findEquippedRing(entity)
                .map(RisingInoliaRingHelper::isZeroingMode)
                .orElse(false);
    }

    public static boolean hasAnyRing(LivingEntity entity) {
        // Players also count a ring held or in the main inventory; other entities count only
        // Curios or hidden rings.
        if (entity instanceof Player player && findCarriedRing(player).isPresent()) {
            return true;
        }
        return hasEquippedRing(entity);
    }

    public static boolean isZeroingMode(ItemStack stack) {
        if (stack.m_41720_() instanceof RisingInoliaRingItem ring) {
            return switch (ring.getMode()) {
                case ARCANE -> false;
                case ZEROING -> true;
                // INOLIA follows the common config value read at call time.
                case INOLIA -> BSCommonConfig.RISING_INOLIA_RING_ZEROING_MODE.get();
            };
        }
        return false;
    }

    public static boolean isRisingRingItem(ItemStack stack) {
        // Matches exactly three registered items, unlike isRing, which accepts any
        // RisingInoliaRingItem by type.
        return stack.m_150930_(BSItemRegistry.RISING_INOLIA_RING.get())
                || stack.m_150930_(BSItemRegistry.RISING_ARCANE_RING.get())
                || stack.m_150930_(BSItemRegistry.RISING_ZEROING_RING.get());
    }

    // ── Hidden ring ticking ────────────────────────────────────────────

    public static void tickHiddenRing(Player player) {
        Optional<ItemStack> hidden = getHiddenRing(player);
        if (hidden.isEmpty()) {
            // With no hidden ring, any leftover recorded modifiers are removed on each tick.
            removeHiddenRingAttributes(player);
            return;
        }

        ItemStack stack = hidden.get();
        if (stack.m_41720_() instanceof RisingInoliaRingItem ring) {
            // Re-serializes after the container check so the stored tag matches the initialized
            // stack.
            ring.initializeSpellContainer(stack);
            player.getPersistentData().m_128365_(HIDDEN_RING_TAG, stack.m_41739_(new CompoundTag()));
        }

        // m_6885_ is called only when the f_35936_ flag actually changes, not on every tick.
        if (!player.m_150110_().f_35936_) {
            player.m_150110_().f_35936_ = true;
            player.m_6885_();
        }
        // Removing and re-applying on every tick picks up changed ring stats within one tick, and
        // the deterministic UUIDs keep this from stacking.
        removeHiddenRingAttributes(player);
        applyHiddenRingAttributes(player, stack);
    }

    public static void refreshFlightAfterHiddenRingRemoved(Player player) {
        // The flags are cleared only when no Curios or hidden ring remains and neither m_7500_ nor
        // f_35937_ holds.
        if (!findCurioRing(player).isPresent()
                && !getHiddenRing(player).isPresent()
                && !player.m_7500_()
                && !player.m_150110_().f_35937_) {
            player.m_150110_().f_35935_ = false;
            player.m_150110_().f_35936_ = false;
            player.m_6885_();
        }
    }

    // ── Hidden ring attributes ─────────────────────────────────────────

    public static void removeHiddenRingAttributes(Player player) {
        CompoundTag data = player.getPersistentData();
        // 9 = list tag type
        if (!data.m_128425_(HIDDEN_RING_ATTRIBUTE_UUIDS_TAG, 9)) {
            return;
        }

        // 8 = string tag type
        ListTag list = data.m_128437_(HIDDEN_RING_ATTRIBUTE_UUIDS_TAG, 8);
        for (int i = 0; i < list.size(); ++i) {
            String encoded = list.m_128778_(i);
            int split = encoded.indexOf('|');
            // An entry needs text on both sides of its first '|': "|x" gives split 0 and "x|"
            // gives split length-1, and both are skipped.
            if (split <= 0 || split >= encoded.length() - 1) {
                continue;
            }
            ResourceLocation id = ResourceLocation.m_135820_(encoded.substring(0, split));
            if (id == null) {
                continue;
            }
            Attribute attribute = ForgeRegistries.ATTRIBUTES.getValue(id);
            if (attribute == null || !player.m_21204_().m_22171_(attribute)) {
                continue;
            }
            AttributeInstance instance = player.m_21051_(attribute);
            if (instance == null) {
                continue;
            }
            // A malformed UUID text is ignored, so one bad entry does not stop the rest from being
            // removed.
            try {
                instance.m_22120_(UUID.fromString(encoded.substring(split + 1)));
            } catch (IllegalArgumentException ignored) {
            }
        }

        // The whole list tag is removed after the loop, skipped entries included.
        data.m_128473_(HIDDEN_RING_ATTRIBUTE_UUIDS_TAG);
    }

    private static void applyHiddenRingAttributes(Player player, ItemStack stack) {
        // The list is written only when non-empty, so a ring with no effective modifiers leaves no
        // tag.
        ListTag applied = new ListTag();

        if (stack.m_41720_() instanceof RisingInoliaRingItem ring) {
            // Queries the ring as though worn at index 0 of the hidden slot, and groups the
            // results under "curios".
            SlotContext slotContext = new SlotContext(HIDDEN_RING_SLOT, player, 0, false, true);
            applyHiddenModifiers(player, applied, "curios",
                    ring.getAttributeModifiers(slotContext, HIDDEN_RING_SLOT_UUID, stack));
        }

        // Each equipment slot gets its own group, so an identical modifier reported for two slots
        // still gets two distinct UUIDs.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            applyHiddenModifiers(player, applied, "item_" + slot.m_20751_(), stack.m_41638_(slot));
        }

        if (!applied.isEmpty()) {
            player.getPersistentData().m_128365_(HIDDEN_RING_ATTRIBUTE_UUIDS_TAG, applied);
        }
    }

    private static void applyHiddenModifiers(Player player, ListTag applied, String group,
            Multimap<Attribute, AttributeModifier> modifiers) {
        for (Map.Entry<Attribute, AttributeModifier> entry : modifiers.entries()) {
            Attribute attribute = entry.getKey();
            AttributeModifier modifier = entry.getValue();
            // Zero-amount modifiers and attributes the player lacks are skipped, so they are
            // neither applied nor recorded.
            if (attribute == null || modifier.m_22218_() == 0.0D || !player.m_21204_().m_22171_(attribute)) {
                continue;
            }
            ResourceLocation attributeId = ForgeRegistries.ATTRIBUTES.getKey(attribute);
            if (attributeId == null) {
                continue;
            }
            AttributeInstance instance = player.m_21051_(attribute);
            if (instance == null) {
                continue;
            }
            UUID uuid = hiddenModifierUuid(group, attributeId, modifier);
            // Removing first keeps the re-add from colliding with the copy left by the previous
            // call.
            instance.m_22120_(uuid);
            // The copy keeps the source modifier's values but swaps in the derived UUID, so it
            // cannot clash with the same modifier applied from a real slot.
            instance.m_22118_(new AttributeModifier(uuid, modifier.m_22214_(), modifier.m_22218_(), modifier.m_22217_()));
            applied.add(StringTag.m_129297_(attributeId + "|" + uuid));
        }
    }

    private static UUID hiddenModifierUuid(String group, ResourceLocation attributeId, AttributeModifier modifier) {
        // The seed includes the group, the attribute id and every modifier field, so equal inputs
        // always yield the same name-based (version 3) UUID across ticks and reloads, while any
        // difference changes it.
        String seed = "esoteric_spell:hidden_ring:" + group + ":" + attributeId + ":" + modifier.m_22209_()
                + ":" + modifier.m_22214_() + ":" + modifier.m_22218_() + ":" + modifier.m_22217_();
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8));
    }
}
