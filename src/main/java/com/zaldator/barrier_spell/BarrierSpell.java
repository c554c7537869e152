/*
 * Mod entry point: the loader builds this class once, and its constructor does all the setup. It
 * attaches each registry to the mod event bus and sets up networking. It then adds a buffLevelCap
 * setting for each effect spell before it hands the common and client config specs to the loader.
 * Last, it subscribes the gameplay event handler on the global Forge bus and turns on each
 * optional integration only when the mod id it checks is loaded. prefix builds resource ids under
 * this mod's namespace.
 */
package com.zaldator.barrier_spell;

import com.zaldator.barrier_spell.compat.alexsmobs.AlexsMobsRealmCompat;
import com.zaldator.barrier_spell.compat.carryon.CarryOnCompat;
import com.zaldator.barrier_spell.compat.touhoulittlemaid.RisingRingMaidBaubleExtension;
import com.zaldator.barrier_spell.config.BSClientConfig;
import com.zaldator.barrier_spell.config.BSCommonConfig;
import com.zaldator.barrier_spell.config.BSSpellData;
import com.zaldator.barrier_spell.coremod.EsotericInstrumentationBootstrap;
import com.zaldator.barrier_spell.event.BarrierEventHandler;
import com.zaldator.barrier_spell.network.BSNetwork;
import com.zaldator.barrier_spell.registries.BSAttributeRegistry;
import com.zaldator.barrier_spell.registries.BSCreativeTabRegistry;
import com.zaldator.barrier_spell.registries.BSEntityRegistry;
import com.zaldator.barrier_spell.registries.BSItemRegistry;
import com.zaldator.barrier_spell.registries.BSLootModifierRegistry;
import com.zaldator.barrier_spell.registries.BSMenuRegistry;
import com.zaldator.barrier_spell.registries.BSMobEffectRegistry;
import com.zaldator.barrier_spell.registries.BSSchoolRegistry;
import com.zaldator.barrier_spell.registries.BSSoundRegistry;
import com.zaldator.barrier_spell.registries.BSSpellRegistry;
import com.mojang.logging.LogUtils;

import java.util.Locale;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod(BarrierSpell.MODID)
public class BarrierSpell {
    public static final String MODID = "esoteric_spell";
    public static final Logger LOGGER = LogUtils.getLogger();

    public BarrierSpell() {
        // The mod bus comes from the loading context, so the registries must be attached here
        // during construction, before the loader fires its registration events.
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        BSSchoolRegistry.register(modEventBus);
        BSAttributeRegistry.ATTRIBUTES.register(modEventBus);
        BSEntityRegistry.ENTITIES.register(modEventBus);
        BSItemRegistry.ITEMS.register(modEventBus);
        BSMenuRegistry.MENUS.register(modEventBus);
        BSLootModifierRegistry.LOOT_MODIFIERS.register(modEventBus);
        BSCreativeTabRegistry.register(modEventBus);
        BSMobEffectRegistry.MOB_EFFECTS.register(modEventBus);
        BSSoundRegistry.SOUNDS.register(modEventBus);
        BSSpellRegistry.register(modEventBus);
        BSNetwork.register();
        // The buffLevelCap entries are registered before the two config specs are handed to the
        // loader.
        registerBuffCapConfigs();
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, BSCommonConfig.SPEC);
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, BSClientConfig.SPEC);
        // Passing a Class rather than an instance subscribes its static @SubscribeEvent methods.
        MinecraftForge.EVENT_BUS.register(BarrierEventHandler.class);
        EsotericInstrumentationBootstrap.init();
        // Each compat class is touched only inside its ModList check, so a class that refers to
        // another mod's API is not loaded when that mod is absent.
        if (ModList.get().isLoaded("carryon")) {
            CarryOnCompat.register();
        }
        if (ModList.get().isLoaded("alexsmobs")) {
            AlexsMobsRealmCompat.register();
        }
        if (ModList.get().isLoaded("touhou_little_maid")) {
            MinecraftForge.EVENT_BUS.register(RisingRingMaidBaubleExtension.class);
        }
    }

    /**
     * The path is lower-cased with Locale.ROOT, so "Limit_Break" gives esoteric_spell:limit_break
     * whatever the system locale is. Resource paths do not allow upper-case letters.
     */
    public static ResourceLocation prefix(String path) {
        return new ResourceLocation(MODID, path.toLowerCase(Locale.ROOT));
    }

    /**
     * 为各效果类法术注册 buffLevelCap 配置项（效果等效等级上限），默认 20 级。
     */
    private static void registerBuffCapConfigs() {
        // The 31 names are used as they stand, each as the key of its own entry; a spell left off
        // this list gets no buffLevelCap entry from this method.
        String[] effectSpells = {
                "limit_break", "magic_skin", "flowing_barrier", "spell_calibration",
                "qadal_magic", "magic_blade_conversion", "magic_blade_enchanting", "magic_blade_absorb",
                "echanted_spell", "echanted_burst", "esoteric_missile", "familia_research",
                "cast_barrier", "guardian_barrier", "gloria_barrier", "ether_barrier",
                "prayer_barrier", "aspis_soul_barrier", "brave_aura", "cycle_aura",
                "quick_motion_aura", "barrier_aura", "familia_symphony", "finale_guide",
                "finale_mana_regan", "maximizer_change_barrier", "auto_javelin_magic",
                "auto_lances_magic", "familia_meteor", "resurrection", "familia_cat_summon"
        };
        for (String spell : effectSpells) {
            // Each spell gets the same key and a default of 20.0. The description text, which
            // names what the cap means for particular spells, is shared by all of them.
            BSSpellData.register(spell, "buffLevelCap", 20.0,
                    "[法术] 该法术施加效果的等效等级上限（复苏=最高复活次数、黑猫加护=随级成长上限）；默认 20 级。");
        }
    }
}
