package io.redspace.ironsspellbooks.registries;
// Stand-in for Iron's Spells 'n Spellbooks' SoundRegistry: the ISS sounds the mod plays.

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class SoundRegistry {
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "irons_spellbooks");

    public static final RegistryObject<SoundEvent> HOLY_CAST = register("cast.generic.holy");
    public static final RegistryObject<SoundEvent> ELDRITCH_BLAST = register("cast.eldritch_blast");
    public static final RegistryObject<SoundEvent> SHADOW_SLASH = register("cast.shadow_slash");
    public static final RegistryObject<SoundEvent> FLAMING_STRIKE_UPSWING = register("cast.flaming_strike_upswing");
    public static final RegistryObject<SoundEvent> FLAMING_STRIKE_SWING = register("cast.flaming_strike_swing");
    public static final RegistryObject<SoundEvent> CLOUD_OF_REGEN_LOOP = register("spell.cloud_of_regen.loop");
    public static final RegistryObject<SoundEvent> EQUIP_SPELL_BOOK = register("item.equip_spell_book");

    private static RegistryObject<SoundEvent> register(String name) {
        return SOUND_EVENTS.register(name, () -> SoundEvent.m_262824_(new ResourceLocation("irons_spellbooks", name)));
    }

    public static void register(IEventBus modBus) {
        SOUND_EVENTS.register(modBus);
    }
}
