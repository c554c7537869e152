package io.redspace.ironsspellbooks;
// Stand-in for Iron's Spells 'n Spellbooks' mod class, constructed by the mod loading like any @Mod: hooks its registers
// and the magic attributes (on every living entity) to the mod bus, the cast flow and tooltip listeners to the game bus,
// and its server and client config files.

import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.capabilities.magic.MagicManager;
import io.redspace.ironsspellbooks.config.ClientConfigs;
import io.redspace.ironsspellbooks.config.ServerConfigs;
import io.redspace.ironsspellbooks.registries.EntityRegistry;
import io.redspace.ironsspellbooks.registries.ItemRegistry;
import io.redspace.ironsspellbooks.registries.MobEffectRegistry;
import io.redspace.ironsspellbooks.registries.SoundRegistry;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(IronsSpellbooks.MODID)
public class IronsSpellbooks {
    public static final String MODID = "irons_spellbooks";

    public IronsSpellbooks() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        AttributeRegistry.register(modBus);
        SchoolRegistry.registerSchools(modBus);
        SpellRegistry.register(modBus);
        SoundRegistry.register(modBus);
        MobEffectRegistry.register(modBus);
        ItemRegistry.register(modBus);
        EntityRegistry.register(modBus);
        MagicManager.init();
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.addListener(net.minecraftforge.eventbus.api.EventPriority.NORMAL, false,
                net.minecraftforge.event.entity.player.ItemTooltipEvent.class, io.redspace.ironsspellbooks.player.ClientPlayerEvents::onTooltip);
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, ServerConfigs.SPEC);
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, ClientConfigs.SPEC);
    }
}
