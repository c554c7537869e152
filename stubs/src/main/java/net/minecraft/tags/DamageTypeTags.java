package net.minecraft.tags;
// Stand-in for Minecraft 1.20.1's DamageTypeTags: the vanilla damage type tags this mod names (contents in TagKey).

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

public interface DamageTypeTags {
    /** IS_EXPLOSION */
    TagKey<DamageType> f_268415_ = TagKey.m_203882_(Registries.f_268580_, new ResourceLocation("is_explosion"));
    /** IS_FIRE */
    TagKey<DamageType> f_268745_ = TagKey.m_203882_(Registries.f_268580_, new ResourceLocation("is_fire"));
    /** WITCH_RESISTANT_TO */
    TagKey<DamageType> f_268731_ = TagKey.m_203882_(Registries.f_268580_, new ResourceLocation("witch_resistant_to"));
}
