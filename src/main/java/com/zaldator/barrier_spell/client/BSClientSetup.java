/*
 * Client-only registration on the mod event bus. Dist.CLIENT keeps the class unsubscribed on a
 * dedicated server, so the renderer, screen and overlay classes it names are never loaded there.
 * The loader calls each handler at its own stage. clientSetup queues main-thread work that binds
 * the ring inscription menu to its screen and attaches curio renderers to ring and tome items. The
 * other handlers register the hidden-ring key, the entity renderer factories, the model layer
 * definitions and two HUD overlays. Renderers that expose a MODEL_LAYER_LOCATION have that layer
 * registered in registerLayerDefinitions, so the two lists must be kept in step.
 */
package com.zaldator.barrier_spell.client;

import com.zaldator.barrier_spell.BarrierSpell;
import com.zaldator.barrier_spell.client.armor.EsotericMageArmorModel;
import com.zaldator.barrier_spell.client.armor.EsotericMageSkirtModel;
import com.zaldator.barrier_spell.client.entity.EsotericSorcererRenderer;
import com.zaldator.barrier_spell.client.ring.RisingRingCurioRenderer;
import com.zaldator.barrier_spell.compat.epicfight.RingEpicFightCompatClient;
import com.zaldator.barrier_spell.entity.barrier.AbstractDeviceShrinkingBeamRenderer;
import com.zaldator.barrier_spell.entity.barrier.AuraRenderer;
import com.zaldator.barrier_spell.entity.barrier.AutoArrowProjectileRenderer;
import com.zaldator.barrier_spell.entity.barrier.AutoDeviceRenderer;
import com.zaldator.barrier_spell.entity.barrier.AutoJavelinRenderer;
import com.zaldator.barrier_spell.entity.barrier.AutoLanceRenderer;
import com.zaldator.barrier_spell.entity.barrier.BarrierRenderer;
import com.zaldator.barrier_spell.entity.barrier.BlackCatFamiliarRenderer;
import com.zaldator.barrier_spell.entity.barrier.CannonMagicRenderer;
import com.zaldator.barrier_spell.entity.barrier.DeviceArrayBeamRenderer;
import com.zaldator.barrier_spell.entity.barrier.DeviceChaseBeamRenderer;
import com.zaldator.barrier_spell.entity.barrier.DeviceCounterRenderer;
import com.zaldator.barrier_spell.entity.barrier.DeviceMissileRenderer;
import com.zaldator.barrier_spell.entity.barrier.DeviceSuppressBeamRenderer;
import com.zaldator.barrier_spell.entity.barrier.DeviceVulcanBeamRenderer;
import com.zaldator.barrier_spell.entity.barrier.ElementSlashRenderer;
import com.zaldator.barrier_spell.entity.barrier.EsotericShackleCircleRenderer;
import com.zaldator.barrier_spell.entity.barrier.EsotericShackleRenderer;
import com.zaldator.barrier_spell.entity.barrier.EsotericTrialLockRenderer;
import com.zaldator.barrier_spell.entity.barrier.FamiliaBlizzardAoeRenderer;
import com.zaldator.barrier_spell.entity.barrier.FamiliaImperialRayRenderer;
import com.zaldator.barrier_spell.entity.barrier.FamiliaMeteorRenderer;
import com.zaldator.barrier_spell.entity.barrier.FinaleBeamRenderer;
import com.zaldator.barrier_spell.entity.barrier.FloatingCannonModel;
import com.zaldator.barrier_spell.entity.barrier.GuandianBeamRenderer;
import com.zaldator.barrier_spell.entity.barrier.ImpactRingRenderer;
import com.zaldator.barrier_spell.entity.barrier.LaserMagicRenderer;
import com.zaldator.barrier_spell.entity.barrier.MagicBladeSlashRenderer;
import com.zaldator.barrier_spell.entity.barrier.MagicCircleRenderer;
import com.zaldator.barrier_spell.entity.barrier.OriginDeviceRenderer;
import com.zaldator.barrier_spell.entity.barrier.ParticleOnlyRenderer;
import com.zaldator.barrier_spell.entity.barrier.ReunionSwordRenderer;
import com.zaldator.barrier_spell.entity.barrier.StormAoeRenderer;
import com.zaldator.barrier_spell.entity.barrier.UnionSwordRenderer;
import com.zaldator.barrier_spell.menu.RisingInoliaRingMenu;
import com.zaldator.barrier_spell.registries.BSEntityRegistry;
import com.zaldator.barrier_spell.registries.BSItemRegistry;
import com.zaldator.barrier_spell.registries.BSMenuRegistry;

import io.redspace.ironsspellbooks.entity.spells.magic_missile.MagicMissileRenderer;
import io.redspace.ironsspellbooks.render.SpellBookCurioRenderer;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

import org.lwjgl.glfw.GLFW;

import top.theillusivec4.curios.api.client.CuriosRendererRegistry;

/**
 * bus = MOD routes the lifecycle and registration events below to this class's static methods.
 */
@Mod.EventBusSubscriber(modid = BarrierSpell.MODID, bus = Mod.EventBusSubscriber.Bus.MOD, value = {Dist.CLIENT})
public class BSClientSetup {

    /**
     * 切换戒指隐藏状态的按键（默认 O）。
     */
    public static final KeyMapping TOGGLE_HIDDEN_RING_KEY = new KeyMapping(
            "key.esoteric_spell.toggle_hidden_ring",
            GLFW.GLFW_KEY_O,
            "key.categories.esoteric_spell");

    // Client setup handlers may run off the main thread, so each registration here is wrapped in
    // enqueueWork, which runs it on the main thread after parallel setup.
    @SubscribeEvent
    public static void clientSetup(FMLClientSetupEvent event) {
        // Passes the inscription menu type along with a factory that builds a
        // RisingInoliaRingScreen from the menu, the player inventory and the title.
        event.enqueueWork(() -> MenuScreens.m_96206_(
                BSMenuRegistry.RISING_INOLIA_RING_INSCRIPTION.get(),
                (menu, inventory, title) -> new RisingInoliaRingScreen(menu, inventory, title)
        ));
        event.enqueueWork(() -> {
            // The three ring items share RisingRingCurioRenderer; each registration takes a
            // constructor reference, so the registry creates the renderer instances.
            CuriosRendererRegistry.register(BSItemRegistry.RISING_INOLIA_RING.get(), RisingRingCurioRenderer::new);
            CuriosRendererRegistry.register(BSItemRegistry.RISING_ARCANE_RING.get(), RisingRingCurioRenderer::new);
            CuriosRendererRegistry.register(BSItemRegistry.RISING_ZEROING_RING.get(), RisingRingCurioRenderer::new);
            // 魔典类物品的 curio 渲染使用 SpellBookCurioRenderer。
            CuriosRendererRegistry.register(BSItemRegistry.ESOTERIC_CODEX.get(), SpellBookCurioRenderer::new);
            // The two tome items use the spell book curio renderer from the ironsspellbooks
            // library.
            CuriosRendererRegistry.register(BSItemRegistry.ORIGIN_TOME.get(), SpellBookCurioRenderer::new);
        });
        // The method reference is only evaluated inside this check, so the Epic Fight compat class
        // stays unloaded when that mod is absent.
        if (ModList.get().isLoaded("epicfight")) {
            event.enqueueWork(RingEpicFightCompatClient::register);
        }
    }

    @SubscribeEvent
    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        // TOGGLE_HIDDEN_RING_KEY is public and static, so other client code reads this same
        // instance. It is only listed in the controls screen and updated by the game once it is
        // registered here.
        event.register(TOGGLE_HIDDEN_RING_KEY);
    }

    // Each call maps an entity type to a factory that the game calls later with a renderer
    // context; a new entity type in BSEntityRegistry needs its own line here.
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(BSEntityRegistry.BARRIER.get(), BarrierRenderer::new);
        event.registerEntityRenderer(BSEntityRegistry.AURA.get(), AuraRenderer::new);
        event.registerEntityRenderer(BSEntityRegistry.IMPACT_RING.get(), ImpactRingRenderer::new);
        event.registerEntityRenderer(BSEntityRegistry.CANNON_MAGIC.get(), CannonMagicRenderer::new);
        event.registerEntityRenderer(BSEntityRegistry.LASER_MAGIC.get(), LaserMagicRenderer::new);
        event.registerEntityRenderer(BSEntityRegistry.MAGIC_BLADE_SLASH.get(), MagicBladeSlashRenderer::new);
        event.registerEntityRenderer(BSEntityRegistry.ELEMENT_SLASH.get(), ElementSlashRenderer::new);
        event.registerEntityRenderer(BSEntityRegistry.UNION_SWORD.get(), UnionSwordRenderer::new);
        event.registerEntityRenderer(BSEntityRegistry.REUNION_SWORD.get(), ReunionSwordRenderer::new);
        // The three magic circle entity types share one renderer class, so a change to
        // MagicCircleRenderer affects the auto arrow, auto javelin and auto lances circles alike.
        event.registerEntityRenderer(BSEntityRegistry.AUTO_ARROW_MAGIC_CIRCLE.get(), MagicCircleRenderer::new);
        event.registerEntityRenderer(BSEntityRegistry.AUTO_ARROW_PROJECTILE.get(), AutoArrowProjectileRenderer::new);
        event.registerEntityRenderer(BSEntityRegistry.AUTO_JAVELIN_MAGIC_CIRCLE.get(), MagicCircleRenderer::new);
        event.registerEntityRenderer(BSEntityRegistry.AUTO_JAVELIN_PROJECTILE.get(), AutoJavelinRenderer::new);
        event.registerEntityRenderer(BSEntityRegistry.AUTO_LANCES_MAGIC_CIRCLE.get(), MagicCircleRenderer::new);
        event.registerEntityRenderer(BSEntityRegistry.AUTO_LANCE_PROJECTILE.get(), AutoLanceRenderer::new);
        event.registerEntityRenderer(BSEntityRegistry.STORM_AOE.get(), StormAoeRenderer::new);
        event.registerEntityRenderer(BSEntityRegistry.GUANDIAN_BEAM_PROJECTILE.get(), GuandianBeamRenderer::new);
        event.registerEntityRenderer(BSEntityRegistry.BLACK_CAT_FAMILIAR.get(), BlackCatFamiliarRenderer::new);
        event.registerEntityRenderer(BSEntityRegistry.FAMILIA_BLIZZARD_AOE.get(), FamiliaBlizzardAoeRenderer::new);
        event.registerEntityRenderer(BSEntityRegistry.FAMILIA_METEOR.get(), FamiliaMeteorRenderer::new);
        event.registerEntityRenderer(BSEntityRegistry.FAMILIA_IMPERIAL_RAY.get(), FamiliaImperialRayRenderer::new);
        // 闪电实体使用仅粒子的渲染器。
        event.registerEntityRenderer(BSEntityRegistry.FAMILIA_LIGHTNING.get(), ParticleOnlyRenderer::new);
        event.registerEntityRenderer(BSEntityRegistry.FINALE_BEAM.get(), FinaleBeamRenderer::new);
        event.registerEntityRenderer(BSEntityRegistry.AUTO_DEVICE.get(), AutoDeviceRenderer::new);
        event.registerEntityRenderer(BSEntityRegistry.ORIGIN_DEVICE.get(), OriginDeviceRenderer::new);
        event.registerEntityRenderer(BSEntityRegistry.DEVICE_MISSILE_PROJECTILE.get(), DeviceMissileRenderer::new);
        // This missile entity reuses the ironsspellbooks library's MagicMissileRenderer instead of
        // a renderer of its own.
        event.registerEntityRenderer(BSEntityRegistry.ESOTERIC_MISSILE.get(), MagicMissileRenderer::new);
        event.registerEntityRenderer(BSEntityRegistry.ESOTERIC_SHACKLE.get(), EsotericShackleRenderer::new);
        event.registerEntityRenderer(BSEntityRegistry.ESOTERIC_SHACKLE_CIRCLE.get(), EsotericShackleCircleRenderer::new);
        event.registerEntityRenderer(BSEntityRegistry.ESOTERIC_TRIAL_LOCK.get(), EsotericTrialLockRenderer::new);
        event.registerEntityRenderer(BSEntityRegistry.DEVICE_CHASE_BEAM.get(), DeviceChaseBeamRenderer::new);
        event.registerEntityRenderer(BSEntityRegistry.DEVICE_COUNTER_PROJECTILE.get(), DeviceCounterRenderer::new);
        event.registerEntityRenderer(BSEntityRegistry.DEVICE_VULCAN_BEAM.get(), DeviceVulcanBeamRenderer::new);
        event.registerEntityRenderer(BSEntityRegistry.DEVICE_SUPPRESS_BEAM.get(), DeviceSuppressBeamRenderer::new);
        event.registerEntityRenderer(BSEntityRegistry.DEVICE_ARRAY_BEAM.get(), DeviceArrayBeamRenderer::new);
        event.registerEntityRenderer(BSEntityRegistry.ESOTERIC_SORCERER.get(), EsotericSorcererRenderer::new);
    }

    // Each call pairs a layer location with a static factory that builds the mesh. A renderer or
    // model that bakes a location missing from this list has no definition to bake from.
    @SubscribeEvent
    public static void registerLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // The armor and skirt models register their layers here; the floating cannon model follows
        // the same pattern.
        event.registerLayerDefinition(EsotericMageArmorModel.LAYER_LOCATION, EsotericMageArmorModel::createBodyLayer);
        event.registerLayerDefinition(EsotericMageSkirtModel.LAYER_LOCATION, EsotericMageSkirtModel::createBodyLayer);
        event.registerLayerDefinition(FloatingCannonModel.LAYER_LOCATION, FloatingCannonModel::createBodyLayer);
        // From here on, the renderer classes declare their own layer location and createBodyLayer
        // factory.
        event.registerLayerDefinition(CannonMagicRenderer.MODEL_LAYER_LOCATION, CannonMagicRenderer::createBodyLayer);
        event.registerLayerDefinition(LaserMagicRenderer.MODEL_LAYER_LOCATION, LaserMagicRenderer::createBodyLayer);
        event.registerLayerDefinition(GuandianBeamRenderer.MODEL_LAYER_LOCATION, GuandianBeamRenderer::createBodyLayer);
        event.registerLayerDefinition(FamiliaMeteorRenderer.MODEL_LAYER_LOCATION, FamiliaMeteorRenderer::createBodyLayer);
        event.registerLayerDefinition(FamiliaImperialRayRenderer.MODEL_LAYER_LOCATION, FamiliaImperialRayRenderer::createBodyLayer);
        event.registerLayerDefinition(FinaleBeamRenderer.MODEL_LAYER_LOCATION, FinaleBeamRenderer::createBodyLayer);
        event.registerLayerDefinition(DeviceChaseBeamRenderer.MODEL_LAYER_LOCATION, DeviceChaseBeamRenderer::createBodyLayer);
        event.registerLayerDefinition(DeviceVulcanBeamRenderer.MODEL_LAYER_LOCATION, DeviceVulcanBeamRenderer::createBodyLayer);
        // 两种收缩光束共用 AbstractDeviceShrinkingBeamRenderer 的模型层。
        event.registerLayerDefinition(DeviceSuppressBeamRenderer.MODEL_LAYER_LOCATION, AbstractDeviceShrinkingBeamRenderer::createBodyLayer);
        event.registerLayerDefinition(DeviceArrayBeamRenderer.MODEL_LAYER_LOCATION, AbstractDeviceShrinkingBeamRenderer::createBodyLayer);
    }

    // registerAbove places each overlay directly after the named vanilla overlay in draw order.
    // The string ids must be unique within this mod, and each overlay is a single shared INSTANCE.
    @SubscribeEvent
    public static void registerGuiOverlays(RegisterGuiOverlaysEvent event) {
        // 兰之炮进度条，绘制在经验条之上。
        event.registerAbove(VanillaGuiOverlay.EXPERIENCE_BAR.id(), "cannon_magic_bar", CannonMagicOverlay.INSTANCE);
        // NAMESIS 法力条，绘制在护甲值之上。
        event.registerAbove(VanillaGuiOverlay.ARMOR_LEVEL.id(), "namesis_magic_bar", NamesisMagicOverlay.INSTANCE);
    }
}
