package net.minecraftforge.common;
// Stand-in for Forge 1.20.1's ForgeHooks: only modifyLoot, which the host calls after rolling a loot table. The
// modifiers are those listed in data/forge/loot_modifiers/global_loot_modifiers.json on the class path, each read
// from data/<ns>/loot_modifiers/<path>.json with the codec its "type" names.

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraftforge.common.loot.IGlobalLootModifier;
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
        for (IGlobalLootModifier modifier : getLootModifiers()) {
            generatedLoot = modifier.apply(generatedLoot, context);
        }
        return generatedLoot;
    }

    private static synchronized List<IGlobalLootModifier> getLootModifiers() {
        if (lootModifiers == null) {
            Set<ResourceLocation> ids = new LinkedHashSet<>();
            ClassLoader loader = ForgeHooks.class.getClassLoader();
            try {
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
