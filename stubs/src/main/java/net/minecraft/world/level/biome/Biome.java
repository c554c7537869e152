package net.minecraft.world.level.biome;
// Stand-in for Minecraft 1.20.1's Biome: only its identity matters here (it is looked up by key).

import net.minecraft.resources.ResourceLocation;

public class Biome {
    /** The biome with this id: vanilla ones this stand-in names, or one shipped as data/<ns>/worldgen/biome/<name>.json. */
    public static Biome load(ResourceLocation id) {
        boolean known = "minecraft".equals(id.m_135827_()) && (id.m_135815_().equals("plains") || id.m_135815_().equals("cherry_grove"))
                || Biome.class.getClassLoader().getResource("data/" + id.m_135827_() + "/worldgen/biome/" + id.m_135815_() + ".json") != null;
        return known ? new Biome() : null;
    }
}
