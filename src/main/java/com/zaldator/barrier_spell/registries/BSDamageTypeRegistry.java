/*
 * Holds keys, not damage types: two tag keys and three resource keys, all in the esoteric_spell
 * namespace and typed for DamageType.
 */
package com.zaldator.barrier_spell.registries;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;

public class BSDamageTypeRegistry {

    public static final TagKey<DamageType> BARRIER_MAGIC_TAG = TagKey.m_203882_(
            Registries.f_268580_, new ResourceLocation("esoteric_spell", "esoteric_magic")
    );

    public static final TagKey<DamageType> MAGIC_DAMAGE_TAG = TagKey.m_203882_(Registries.f_268580_,
            new ResourceLocation("esoteric_spell", "magic_damage"));

    public static final ResourceKey<DamageType> BARRIER_MAGIC = create("esoteric_magic");
    public static final ResourceKey<DamageType> MANA_OVERLOAD = create("mana_overload");
    public static final ResourceKey<DamageType> ORIGIN_MAGIC = create("origin_magic");

    /**
     * Joins the fixed namespace with the given path, so "mana_overload" becomes
     * esoteric_spell:mana_overload. A key only names an entry; it says nothing about whether such
     * a damage type exists until it is looked up.
     */
    private static ResourceKey<DamageType> create(String name) {
        return ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("esoteric_spell", name));
    }

}
