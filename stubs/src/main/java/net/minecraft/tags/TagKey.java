package net.minecraft.tags;
// Stand-in for Minecraft 1.20.1's TagKey: a named tag of a registry. Members are read once from
// data/<ns>/tags/<registry>/<name>.json on the classpath ("#tag" entries included) plus, for the vanilla tags
// this mod names, their vanilla contents; only the members this mod calls.

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
    /** The vanilla contents of the vanilla tags this mod names, by "registry/tag". */
    private static final Map<String, List<String>> VANILLA = Map.of(
            "damage_type/minecraft:is_explosion", List.of("explosion", "player_explosion", "fireworks", "bad_respawn_point"),
            "damage_type/minecraft:is_fire", List.of("in_fire", "on_fire", "lava", "hot_floor", "unattributed_fireball", "fireball"),
            "damage_type/minecraft:witch_resistant_to", List.of("magic", "indirect_magic", "sonic_boom", "thorns"));
    private static final Map<TagKey<?>, Set<ResourceLocation>> LOADED = new HashMap<>();
    private static final Set<String> PLURAL = Set.of("block", "item", "entity_type", "fluid", "game_event");

    /** create */
    public static <T> TagKey<T> m_203882_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new TagKey<>(registry, location);
    }

    /** Whether the entry with this id is in the tag. */
    public boolean contains(ResourceLocation id) {
        // The game's TagKey has no such lookup; there an entry answers through its registry
        // holder's is(tag).
        return members().contains(id);
    }

    private synchronized Set<ResourceLocation> members() {
        Set<ResourceLocation> set = LOADED.get(this);
        if (set == null) {
            String dir = registry.m_135782_().m_135815_();
            set = new HashSet<>();
            for (String id : VANILLA.getOrDefault(dir + "/" + location, List.of())) {
                set.add(new ResourceLocation(id));
            }
            LOADED.put(this, set);
            // Only the first file with this path on the classpath is read, while the game merges
            // the tag from every data pack and fails on a missing entry not marked optional;
            // entries here are not checked.
            String file = "data/" + location.m_135827_() + "/tags/" + (PLURAL.contains(dir) ? dir + "s" : dir) + "/"
                    + location.m_135815_() + ".json";
            try (InputStream in = TagKey.class.getClassLoader().getResourceAsStream(file)) {
                if (in != null) {
                    JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    if (json.has("replace") && json.get("replace").getAsBoolean()) {
                        set.clear();
                    }
                    for (JsonElement value : json.getAsJsonArray("values")) {
                        String entry = value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString();
                        if (entry.startsWith("#")) {
                            set.addAll(new TagKey<>(registry, new ResourceLocation(entry.substring(1))).members());
                        } else {
                            set.add(new ResourceLocation(entry));
                        }
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("Couldn't read tag " + file, e);
            }
        }
        return set;
    }

    @Override
    public String toString() {
        return "TagKey[" + registry.m_135782_() + " / " + location + "]";
    }
}
