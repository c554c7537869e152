package net.minecraft.world.level.biome;
// Stand-in for Minecraft 1.20.1's Biome: it is looked up by key; of its spawn settings only the monster entries are
// kept (the natural spawner picks among them).

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceLocation;

public class Biome {
    private final List<ResourceLocation> monsters;

    private Biome(List<ResourceLocation> monsters) {
        this.monsters = monsters;
    }

    /** The biome with this id: vanilla ones this stand-in names (their monster here: the zombie), or one shipped as
     * data/<ns>/worldgen/biome/<name>.json with the types of its "spawners" "monster" entries. */
    public static Biome load(ResourceLocation id) {
        if ("minecraft".equals(id.m_135827_()) && (id.m_135815_().equals("plains") || id.m_135815_().equals("cherry_grove"))) {
            // Minecraft's plains lists more monsters, such as skeletons and creepers.
            return new Biome(List.of(new ResourceLocation("zombie")));
        }
        try (InputStream in = Biome.class.getClassLoader().getResourceAsStream("data/" + id.m_135827_() + "/worldgen/biome/" + id.m_135815_() + ".json")) {
            if (in == null) {
                return null;
            }
            JsonObject spawners = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("spawners");
            List<ResourceLocation> monsters = new ArrayList<>();
            if (spawners != null && spawners.has("monster")) {
                for (JsonElement entry : spawners.getAsJsonArray("monster")) {
                    // Only each entry's type is kept; its weight and group size, used by
                    // Minecraft, are dropped.
                    monsters.add(new ResourceLocation(entry.getAsJsonObject().get("type").getAsString()));
                }
            }
            return new Biome(monsters);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The entity types of its monster spawn entries. */
    public List<ResourceLocation> monsters() {
        return monsters;
    }
}
