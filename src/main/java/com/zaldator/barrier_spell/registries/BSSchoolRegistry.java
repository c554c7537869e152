/*
 * Registers one spell school with the Iron's Spellbooks school registry under the esoteric_spell
 * namespace. The school bundles its id, a focus item tag, a styled display name, power and resist
 * attributes, a cast sound and a damage type. register must be given the mod event bus so the
 * deferred entry is added. The attribute and sound arguments are LazyOptionals, so those registry
 * objects are resolved only when the school reads them, after their own registration.
 */
package com.zaldator.barrier_spell.registries;

import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import io.redspace.ironsspellbooks.api.spells.SchoolType;
import io.redspace.ironsspellbooks.registries.SoundRegistry;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public class BSSchoolRegistry extends SchoolRegistry {
    public final static DeferredRegister<SchoolType> BARRIER_SCHOOLS = DeferredRegister.create(SchoolRegistry.SCHOOL_REGISTRY_KEY, "esoteric_spell");

    public static void register(IEventBus eventBus) {
       BARRIER_SCHOOLS.register(eventBus);
    }

    private static RegistryObject<SchoolType> registerSchool(SchoolType school) {
        // The supplier returns a school that already exists, so the SchoolType is built during
        // class initialisation rather than when Forge fires the registry event.
        return BARRIER_SCHOOLS.register(school.getId().m_135815_(), () -> school);
    }

    public static final ResourceLocation BARRIER_RESOURCE = new ResourceLocation("esoteric_spell", "esoteric");
    /**
     * This focus tag lives in the irons_spellbooks namespace, not in this mod's own namespace.
     */
    public final static TagKey<Item> BARRIER_FOCUS = ItemTags.create(new ResourceLocation("irons_spellbooks", "esoteric_focus"));

    /**
     * Java runs static initializers top to bottom, and BARRIER_RESOURCE and BARRIER_FOCUS are
     * declared above this line. Moving either one below it would pass null into the SchoolType.
     */
    public static final RegistryObject<SchoolType> BARRIER = registerSchool(new SchoolType(
        BARRIER_RESOURCE, BARRIER_FOCUS,
        Component.m_237115_("school." + BARRIER_RESOURCE.m_135827_() + "." + BARRIER_RESOURCE.m_135815_()).m_130948_(Style.f_131099_.m_178520_(0x00E0E0E0)),
        LazyOptional.of(BSAttributeRegistry.BARRIER_SPELL_POWER::get),
        LazyOptional.of(BSAttributeRegistry.BARRIER_MAGIC_RESIST::get),
        LazyOptional.of(SoundRegistry.HOLY_CAST::get),
        BSDamageTypeRegistry.BARRIER_MAGIC));
}
