package net.minecraftforge.common;
// Stand-in for Forge 1.20.1's ForgeHooks: modifyLoot, which the host calls after rolling a loot table, and
// onPlaceItemIntoWorld, which ItemStack's useOn calls on the server. The loot modifiers are those listed in
// data/forge/loot_modifiers/global_loot_modifiers.json on the class path, each read from
// data/<ns>/loot_modifiers/<path>.json with the codec its "type" names.

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.ForgeRegistries;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ForgeHooks {
    private static List<IGlobalLootModifier> lootModifiers;

    public static ObjectArrayList<ItemStack> modifyLoot(ResourceLocation lootTableId, ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        // lootTableId goes unused here; Forge first stores it on the context with
        // setQueriedLootTableId.
        for (IGlobalLootModifier modifier : getLootModifiers()) {
            generatedLoot = modifier.apply(generatedLoot, context);
        }
        return generatedLoot;
    }

    /** The item's useOn with the level capturing the blocks it sets; then BlockEvent.EntityPlaceEvent for one block or
     * EntityMultiPlaceEvent for more. Cancelled: the blocks are restored, the stack keeps its count and the use fails. */
    public static InteractionResult onPlaceItemIntoWorld(UseOnContext context) {
        ItemStack stack = context.m_43722_();
        Level level = context.m_43725_();
        int count = stack.m_41613_();
        level.captureBlockSnapshots = true;
        InteractionResult result = stack.m_41720_().m_6225_(context);
        level.captureBlockSnapshots = false;
        List<BlockSnapshot> snapshots = new ArrayList<>(level.capturedBlockSnapshots);
        level.capturedBlockSnapshots.clear();
        if (snapshots.isEmpty()) {
            return result;
        }
        BlockState against = level.m_8055_(context.m_8083_());
        BlockEvent.EntityPlaceEvent event = snapshots.size() > 1
                ? new BlockEvent.EntityMultiPlaceEvent(snapshots, against, context.m_43723_())
                : new BlockEvent.EntityPlaceEvent(snapshots.get(0), against, context.m_43723_());
        // Forge, on an uncancelled place, also updates and notifies each placed block and awards
        // the item-used stat; this stub returns at once.
        if (!MinecraftForge.EVENT_BUS.post(event)) {
            return result;
        }
        for (int i = snapshots.size() - 1; i >= 0; i--) {
            snapshots.get(i).restore();
        }
        // Only the count is restored; Forge also restores the stack's tag.
        stack.m_41764_(count);
        return InteractionResult.FAIL;
    }

    private static synchronized List<IGlobalLootModifier> getLootModifiers() {
        if (lootModifiers == null) {
            Set<ResourceLocation> ids = new LinkedHashSet<>();
            ClassLoader loader = ForgeHooks.class.getClassLoader();
            try {
                // Read once from the class path and kept; Forge loads modifiers from data packs on
                // each reload.
                for (URL url : Collections.list(loader.getResources("data/forge/loot_modifiers/global_loot_modifiers.json"))) {
                    JsonObject list = read(url.openStream()).getAsJsonObject();
                    if (list.has("replace") && list.get("replace").getAsBoolean()) {
                        ids.clear();
                    }
                    for (JsonElement entry : list.getAsJsonArray("entries")) {
                        ids.add(new ResourceLocation(entry.getAsString()));
                    }
                }
                List<IGlobalLootModifier> modifiers = new ArrayList<>();
                ForgeRegistry<Codec<? extends IGlobalLootModifier>> codecs = ForgeRegistry.of(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS);
                for (ResourceLocation id : ids) {
                    String file = "data/" + id.m_135827_() + "/loot_modifiers/" + id.m_135815_() + ".json";
                    InputStream in = loader.getResourceAsStream(file);
                    if (in == null) {
                        // Forge logs and skips a modifier that fails to load; this stub throws.
                        throw new IllegalStateException("Missing loot modifier " + file);
                    }
                    JsonObject json = read(in).getAsJsonObject();
                    Codec<? extends IGlobalLootModifier> codec = codecs.getValue(new ResourceLocation(json.get("type").getAsString()));
                    if (codec == null) {
                        throw new IllegalStateException("Unknown loot modifier type in " + file);
                    }
                    modifiers.add(codec.read(json));
                }
                lootModifiers = modifiers;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return lootModifiers;
    }

    private static JsonElement read(InputStream in) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        }
    }
}
