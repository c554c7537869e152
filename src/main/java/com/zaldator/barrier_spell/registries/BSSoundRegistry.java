/*
 * Registers two sound events under the esoteric_spell namespace, each building its SoundEvent from
 * an id made by BarrierSpell.prefix. SOUNDS has to be added to the mod event bus for these sounds
 * to exist.
 */
package com.zaldator.barrier_spell.registries;

import com.zaldator.barrier_spell.BarrierSpell;

import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class BSSoundRegistry {

    /**
     * Private so the class cannot be instantiated; it holds only static registrations.
     */
    private BSSoundRegistry() {
    }

    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "esoteric_spell");


    public static final RegistryObject<SoundEvent> ESOTERIC_AWAKENING = SOUNDS.register("esoteric_awakening",
            () -> SoundEvent.m_262824_(BarrierSpell.prefix("esoteric_awakening")));

    public static final RegistryObject<SoundEvent> ORIGIN_STRONGEST_MAGICIAN = SOUNDS.register("origin_strongest_magician",
            () -> SoundEvent.m_262824_(BarrierSpell.prefix("origin_strongest_magician")));
}
