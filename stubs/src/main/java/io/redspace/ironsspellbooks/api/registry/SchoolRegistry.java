package io.redspace.ironsspellbooks.api.registry;
// Stand-in for Iron's Spells 'n Spellbooks' SchoolRegistry: the school registry (key irons_spellbooks:schools), looked
// up by id, with ISS's ender school (its counterspell's).

import io.redspace.ironsspellbooks.api.spells.SchoolType;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegistryObject;

public class SchoolRegistry {
    public static final ResourceKey<Registry<SchoolType>> SCHOOL_REGISTRY_KEY = ResourceKey.m_135788_(new ResourceLocation("irons_spellbooks", "schools"));
    private static final DeferredRegister<SchoolType> SCHOOLS = DeferredRegister.create(SCHOOL_REGISTRY_KEY, "irons_spellbooks");

    public static final ResourceLocation ENDER_RESOURCE = new ResourceLocation("irons_spellbooks", "ender");
    /**
     * Only the ender school is registered here, with no power or resist attribute and no cast
     * sound, so getPowerFor gives 1 and the finish sound is empty. Iron's Spells registers its
     * other schools too and gives ender all three.
     */
    public static final RegistryObject<SchoolType> ENDER = SCHOOLS.register("ender", () -> new SchoolType(ENDER_RESOURCE,
            ItemTags.create(new ResourceLocation("irons_spellbooks", "ender_focus")),
            Component.m_237115_("school.irons_spellbooks.ender").m_130948_(Style.f_131099_.m_178520_(0xA64EE3)),
            LazyOptional.empty(), LazyOptional.empty(), LazyOptional.empty(),
            ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("irons_spellbooks", "ender_magic"))));

    public static IForgeRegistry<SchoolType> registry() {
        return ForgeRegistry.of(SCHOOL_REGISTRY_KEY);
    }

    public static void registerSchools(IEventBus modBus) {
        SCHOOLS.register(modBus);
    }

    /** The school with that id, or null. */
    public static SchoolType getSchool(ResourceLocation id) {
        return id == null ? null : registry().getValue(id);
    }
}
