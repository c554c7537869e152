package io.redspace.ironsspellbooks.api.registry;
// Stand-in for Iron's Spells 'n Spellbooks' SpellRegistry: the spell registry (key irons_spellbooks:spells) and lookups;
// unknown ids give the "none" spell.

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastType;
import java.util.ArrayList;
import java.util.List;
import io.redspace.ironsspellbooks.spells.CounterspellSpell;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegistryObject;

public class SpellRegistry {
    public static final ResourceKey<Registry<AbstractSpell>> SPELL_REGISTRY_KEY = ResourceKey.m_135788_(new ResourceLocation("irons_spellbooks", "spells"));
    public static final Supplier<IForgeRegistry<AbstractSpell>> REGISTRY = () -> ForgeRegistry.of(SPELL_REGISTRY_KEY);
    /** ISS's own spells (the mod's spells go in through their own DeferredRegister on this key). */
    public static final DeferredRegister<AbstractSpell> SPELLS = DeferredRegister.create(SPELL_REGISTRY_KEY, "irons_spellbooks");
    /**
     * Only counterspell is registered here, so getSpell on any other Iron's Spells id gives the
     * unregistered none spell. Iron's Spells registers its full spell list, none included.
     */
    public static final RegistryObject<AbstractSpell> COUNTERSPELL = SPELLS.register("counterspell", CounterspellSpell::new);

    private static final AbstractSpell NONE = new AbstractSpell() {
        private final DefaultConfig config = new DefaultConfig().setMaxLevel(0).build();

        @Override
        public ResourceLocation getSpellResource() {
            return new ResourceLocation("irons_spellbooks", "none");
        }

        @Override
        public DefaultConfig getDefaultConfig() {
            return config;
        }

        @Override
        public CastType getCastType() {
            return CastType.NONE;
        }
    };

    public static void register(IEventBus modBus) {
        SPELLS.register(modBus);
    }

    public static AbstractSpell none() {
        return NONE;
    }

    public static AbstractSpell getSpell(ResourceLocation id) {
        AbstractSpell spell = id == null ? null : REGISTRY.get().getValue(id);
        return spell == null ? NONE : spell;
    }

    public static AbstractSpell getSpell(String id) {
        ResourceLocation location = ResourceLocation.m_135820_(id);
        return location == null ? NONE : getSpell(location);
    }

    public static List<AbstractSpell> getEnabledSpells() {
        List<AbstractSpell> spells = new ArrayList<>();
        for (AbstractSpell spell : REGISTRY.get()) {
            if (spell.isEnabled()) {
                spells.add(spell);
            }
        }
        return spells;
    }
}
