/*
 * Registers three ring items as maid baubles and, on each living tick of an EntityMaid whose
 * m_9236_().f_46443_ flag is unset, copies the attribute modifiers of the best bauble ring onto
 * the maid. findRing chooses the ring by a fixed priority, and tick turns that ring into a set of
 * wanted modifiers keyed by UUID. tick then removes modifiers recorded on earlier ticks that are
 * no longer wanted and adds new or changed ones. It saves the applied UUIDs with their attribute
 * keys in the maid's persistent data, so a later tick can undo them. The static helpers answer
 * maid-related checks for code elsewhere.
 */
package com.zaldator.barrier_spell.compat.touhoulittlemaid;

import com.github.tartaricacid.touhoulittlemaid.api.ILittleMaid;
import com.github.tartaricacid.touhoulittlemaid.api.LittleMaidExtension;
import com.github.tartaricacid.touhoulittlemaid.api.bauble.IMaidBauble;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.inventory.handler.BaubleItemHandler;
import com.github.tartaricacid.touhoulittlemaid.item.bauble.BaubleManager;
import com.zaldator.barrier_spell.item.RisingInoliaRingHelper;
import com.zaldator.barrier_spell.item.RisingInoliaRingItem;
import com.zaldator.barrier_spell.registries.BSItemRegistry;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

import top.theillusivec4.curios.api.SlotContext;

@LittleMaidExtension
public final class RisingRingMaidBaubleExtension implements ILittleMaid {
    @Override
    public void bindMaidBauble(BaubleManager baubleManager) {
        // One anonymous IMaidBauble that overrides nothing is shared by all three ring items; the
        // ring's attribute effect is applied separately in tick.
        IMaidBauble ring = new IMaidBauble() {
        };
        baubleManager.bind(BSItemRegistry.RISING_INOLIA_RING.get(), ring);
        baubleManager.bind(BSItemRegistry.RISING_ARCANE_RING.get(), ring);
        baubleManager.bind(BSItemRegistry.RISING_ZEROING_RING.get(), ring);
    }

    /**
     * A non-maid gives empty. The callback returns false for every stack and keeps its pick in an
     * AtomicReference, because a lambda can only capture effectively final locals. Strict < keeps
     * the first stack seen on a tie, and ARCANE beats INOLIA (0 < 1).
     */
    public static Optional<ItemStack> findRing(LivingEntity entity) {
        if (!(entity instanceof EntityMaid maid)) {
            return Optional.empty();
        }

        AtomicReference<ItemStack> ring = new AtomicReference<>();
        maid.getMaidBauble().fireEvent((bauble, stack) -> {
            if (!RisingInoliaRingHelper.isRing(stack)) {
                return false;
            }
            if (ring.get() == null || ringPriority(stack) < ringPriority(ring.get())) {
                ring.set(stack);
            }
            return false;
        });
        return Optional.ofNullable(ring.get());
    }

    /**
     * Casts without a check, so it must only get stacks that passed RisingInoliaRingHelper.isRing;
     * a lower number means higher priority.
     */
    private static int ringPriority(ItemStack stack) {
        RisingInoliaRingItem ring = (RisingInoliaRingItem) stack.m_41720_();
        return switch (ring.getMode()) {
            case ARCANE -> 0;
            case INOLIA -> 1;
            case ZEROING -> 2;
        };
    }

    @SubscribeEvent
    public static void tick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof EntityMaid maid) || maid.m_9236_().f_46443_) {
            return;
        }

        Optional<ItemStack> helperRing = findRing(maid);
        HashMap<UUID, AttributeModifier> desired = new HashMap<>();
        HashMap<UUID, Attribute> attributes = new HashMap<>();

        // Modifiers are gathered only when a bauble ring exists and findCurioRing finds none;
        // otherwise desired stays empty and the loop below strips every recorded modifier.
        if (helperRing.isPresent() && RisingInoliaRingHelper.findCurioRing(maid).isEmpty()) {
            ItemStack ringStack = helperRing.get();
            RisingInoliaRingItem ring = (RisingInoliaRingItem) ringStack.m_41720_();
            ring.initializeSpellContainer(ringStack);

            SlotContext context = new SlotContext("maid_bauble", maid, 0, false, true);
            // A name-based UUID from a fixed string is the same on every tick and after restarts.
            // Entries that share a modifier UUID overwrite each other in both maps.
            UUID syntheticSlot = UUID.nameUUIDFromBytes("esoteric_spell:maid_ring".getBytes(StandardCharsets.UTF_8));
            for (var entry : ring.getAttributeModifiers(context, syntheticSlot, ringStack).entries()) {
                UUID uuid = entry.getValue().m_22209_();
                desired.put(uuid, entry.getValue());
                attributes.put(uuid, entry.getKey());
            }
        }

        String persistentKey = "esoteric_spell:maid_ring_modifiers";
        ListTag old = maid.getPersistentData().m_128437_(persistentKey, 10);
        // Skips records whose attribute no longer resolves or that lack an id. It removes a
        // recorded modifier when it is no longer wanted or is now wanted on a different attribute.
        for (int i = 0; i < old.size(); i++) {
            CompoundTag tag = old.m_128728_(i);
            Attribute attribute = ForgeRegistries.ATTRIBUTES.getValue(ResourceLocation.m_135820_(tag.m_128461_("attribute")));
            if (attribute == null || !tag.m_128403_("id")) {
                continue;
            }

            AttributeInstance instance = maid.m_21051_(attribute);
            UUID uuid = tag.m_128342_("id");
            if (instance != null && (!desired.containsKey(uuid) || attributes.get(uuid) != attribute)) {
                instance.m_22120_(uuid);
            }
        }

        ListTag saved = new ListTag();
        for (var entry : desired.entrySet()) {
            Attribute attribute = attributes.get(entry.getKey());
            AttributeInstance instance = maid.m_21051_(attribute);
            if (instance == null) {
                continue;
            }

            AttributeModifier existing = instance.m_22111_(entry.getKey());
            AttributeModifier modifier = entry.getValue();
            // Replaces a modifier only when it is missing or one of the two compared values
            // differs, so an unchanged modifier is not removed and re-added every tick.
            if (existing == null ||
                    existing.m_22218_() != modifier.m_22218_() ||
                    existing.m_22217_() != modifier.m_22217_()) {
                instance.m_22120_(entry.getKey());
                instance.m_22118_(modifier);
            }

            // Every wanted modifier whose attribute exists on the maid is recorded, including
            // unchanged ones, so the next tick can still find it for cleanup.
            CompoundTag tag = new CompoundTag();
            tag.m_128359_("attribute", ForgeRegistries.ATTRIBUTES.getKey(attribute).toString());
            tag.m_128362_("id", entry.getKey());
            saved.add(tag);
        }

        // An empty list deletes the key instead of storing an empty list, so a maid without a ring
        // keeps no leftover entry.
        if (saved.isEmpty()) {
            maid.getPersistentData().m_128473_(persistentKey);
        } else {
            maid.getPersistentData().m_128365_(persistentKey, saved);
        }
    }

    public static boolean hasItem(LivingEntity entity, Item item) {
        return entity instanceof EntityMaid maid && containsItem(maid.getMaidBauble(), item);
    }

    public static boolean isMaid(LivingEntity entity) {
        return entity instanceof EntityMaid;
    }

    public static boolean isYsmMaid(LivingEntity entity) {
        return entity instanceof EntityMaid maid && maid.isYsmModel();
    }

    /**
     * Returns the fireEvent result for a callback that is true when a stack matches item.
     */
    private static boolean containsItem(BaubleItemHandler baubles, Item item) {
        return baubles.fireEvent((bauble, stack) -> stack.m_150930_(item));
    }
}
