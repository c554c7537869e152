package top.theillusivec4.curios.common;
// Stand-in for Curios 5's curio inventory (1.20.1): an entity's slots (ring x2, necklace, spellbook, curio), items
// placed by the curios item tags; equip and unequip run the ICurioItem hooks, post CurioChangeEvent and apply/remove
// the curio's attribute modifiers.

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import com.google.common.collect.Multimap;
import com.google.gson.JsonParser;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.registries.ForgeRegistries;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.event.CurioChangeEvent;
import top.theillusivec4.curios.api.type.capability.ICurioItem;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

public class CuriosInventory implements ICuriosItemHandler {
    private static final Map<String, Set<String>> TAGS = new HashMap<>();
    private final LivingEntity entity;
    private final Map<String, ItemStack[]> slots = new LinkedHashMap<>();

    public CuriosInventory(LivingEntity entity) {
        this.entity = entity;
        // Every entity gets the same fixed slots, in ring, necklace, spellbook, curio order;
        // Curios builds an entity's slots from its slot data instead.
        slots.put("ring", new ItemStack[] {ItemStack.f_41583_, ItemStack.f_41583_});
        slots.put("necklace", new ItemStack[] {ItemStack.f_41583_});
        slots.put("spellbook", new ItemStack[] {ItemStack.f_41583_});
        slots.put("curio", new ItemStack[] {ItemStack.f_41583_});
    }

    /** The slot an item goes in: the first slot whose item tag (data/curios/tags/items/<slot>.json) lists it, else curio. */
    public static String slotFor(Item item) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
        for (String slot : List.of("ring", "necklace", "spellbook")) {
            if (id != null && TAGS.computeIfAbsent(slot, CuriosInventory::readTag).contains(id.toString())) {
                return slot;
            }
        }
        return "curio";
    }

    /**
     * Only tag files on the class path are read, and read once per slot; all their values lists
     * merge, replace is ignored, and '#' tag references stay literal strings that never match an
     * item id. The game's tag loading, by contrast, also takes data packs and expands references.
     */
    private static Set<String> readTag(String slot) {
        Set<String> ids = new HashSet<>();
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            Enumeration<URL> files = (loader != null ? loader : CuriosInventory.class.getClassLoader())
                    .getResources("data/curios/tags/items/" + slot + ".json");
            while (files.hasMoreElements()) {
                try (Reader in = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("values").forEach(value -> ids.add(value.getAsString()));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return ids;
    }

    @Override
    public Map<String, ItemStack[]> getSlots() {
        return slots;
    }

    @Override
    public Optional<SlotResult> findFirstCurio(Predicate<ItemStack> filter) {
        List<SlotResult> found = findCurios(filter);
        return found.isEmpty() ? Optional.empty() : Optional.of(found.get(0));
    }

    @Override
    public List<SlotResult> findCurios(Predicate<ItemStack> filter) {
        List<SlotResult> found = new ArrayList<>();
        slots.forEach((id, stacks) -> {
            for (int i = 0; i < stacks.length; i++) {
                if (!stacks[i].m_41619_() && filter.test(stacks[i])) {
                    found.add(new SlotResult(new SlotContext(id, entity, i, false, true), stacks[i]));
                }
            }
        });
        return found;
    }

    /** Puts the stack in the first free slot of its type; an error text, or null when equipped. */
    public String equip(ItemStack stack) {
        String id = slotFor(stack.m_41720_());
        if (!(stack.m_41720_() instanceof ICurioItem) && id.equals("curio")) {
            return "not a curio";
        }
        ItemStack[] stacks = slots.get(id);
        for (int i = 0; i < stacks.length; i++) {
            if (stacks[i].m_41619_()) {
                SlotContext context = new SlotContext(id, entity, i, false, true);
                if (stack.m_41720_() instanceof ICurioItem curio && !curio.canEquip(context, stack)) {
                    return "cannot equip";
                }
                set(context, stack);
                return null;
            }
        }
        return "no free " + id + " slot";
    }

    /** Takes the first worn stack of the item out of its slot; the stack, or empty when none is worn or it may not leave. */
    public ItemStack unequip(Item item) {
        Optional<SlotResult> worn = findFirstCurio(stack -> stack.m_41720_() == item);
        if (worn.isEmpty() || item instanceof ICurioItem curio && !curio.canUnequip(worn.get().slotContext(), worn.get().stack())) {
            return ItemStack.f_41583_;
        }
        set(worn.get().slotContext(), ItemStack.f_41583_);
        return worn.get().stack();
    }

    /** Replaces a slot's stack: CurioChangeEvent, old modifiers off, new ones on, onUnequip (old) then onEquip (new). */
    public void set(SlotContext context, ItemStack stack) {
        ItemStack[] stacks = slots.get(context.identifier());
        ItemStack previous = stacks[context.index()];
        stacks[context.index()] = stack;
        // Fires at once on every set, even when the stack is unchanged, and modifiers and hooks
        // follow immediately; Curios notices changes in its entity tick and acts only when the old
        // and new stacks differ.
        MinecraftForge.EVENT_BUS.post(new CurioChangeEvent(entity, context.identifier(), context.index(), previous, stack));
        UUID uuid = slotUuid(context);
        if (previous.m_41720_() instanceof ICurioItem old) {
            for (Map.Entry<Attribute, AttributeModifier> entry : old.getAttributeModifiers(context, uuid, previous).entries()) {
                AttributeInstance instance = entity.m_21051_(entry.getKey());
                if (instance != null) {
                    instance.m_22120_(entry.getValue().m_22209_());
                }
            }
            old.onUnequip(context, stack, previous);
        }
        if (stack.m_41720_() instanceof ICurioItem curio) {
            Multimap<Attribute, AttributeModifier> modifiers = curio.getAttributeModifiers(context, uuid, stack);
            modifiers.forEach((attribute, modifier) -> {
                AttributeInstance instance = entity.m_21051_(attribute);
                if (instance != null && !instance.m_22109_(modifier)) {
                    instance.m_22118_(modifier);
                }
            });
            curio.onEquip(context, previous, stack);
        }
    }

    /** curioTick for each worn curio. */
    public void tick() {
        for (SlotResult result : findCurios(stack -> stack.m_41720_() instanceof ICurioItem)) {
            ((ICurioItem) result.stack().m_41720_()).curioTick(result.slotContext(), result.stack());
        }
    }

    /** The modifier UUID of a slot, as Curios derives it from the slot id and index. */
    public static UUID slotUuid(SlotContext context) {
        return UUID.nameUUIDFromBytes((context.identifier() + context.index()).getBytes());
    }
}
