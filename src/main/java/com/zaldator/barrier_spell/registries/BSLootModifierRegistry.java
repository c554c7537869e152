/*
 * Registers the codec of UniversalChestLootModifier as a global loot modifier serializer under
 * esoteric_spell:universal_chest_loot, the id a loot modifier JSON names as its type.
 */
package com.zaldator.barrier_spell.registries;

import com.zaldator.barrier_spell.loot.UniversalChestLootModifier;
import com.mojang.serialization.Codec;

import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class BSLootModifierRegistry {
    public static final DeferredRegister<Codec<? extends IGlobalLootModifier>> LOOT_MODIFIERS =
            DeferredRegister.create(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, "esoteric_spell");

    /**
     * UniversalChestLootModifier.CODEC goes straight in as the register supplier, so it must
     * itself be a Supplier of the codec.
     */
    public static final RegistryObject<Codec<? extends IGlobalLootModifier>> UNIVERSAL_CHEST_LOOT =
            LOOT_MODIFIERS.register("universal_chest_loot", UniversalChestLootModifier.CODEC);



}
