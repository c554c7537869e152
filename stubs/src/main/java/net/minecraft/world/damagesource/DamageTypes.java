package net.minecraft.world.damagesource;
// Stand-in for Minecraft 1.20.1's DamageTypes: the vanilla damage type keys this mod names.

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface DamageTypes {
    /** MAGIC */
    ResourceKey<DamageType> f_268515_ = key("magic");
    /** IN_WALL */
    ResourceKey<DamageType> f_268612_ = key("in_wall");
    /** DROWN */
    ResourceKey<DamageType> f_268722_ = key("drown");
    /** FELL_OUT_OF_WORLD */
    ResourceKey<DamageType> f_268724_ = key("fell_out_of_world");
    /** DRAGON_BREATH */
    ResourceKey<DamageType> f_268482_ = key("dragon_breath");
    /** GENERIC_KILL */
    ResourceKey<DamageType> f_286979_ = key("generic_kill");

    private static ResourceKey<DamageType> key(String name) {
        return ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation(name));
    }
}
