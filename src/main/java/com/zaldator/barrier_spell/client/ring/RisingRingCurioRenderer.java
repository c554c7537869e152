/*
 * Draws a layered ring model around living entities and spawns rune particles while they cast.
 * Each Pass gets its own GeckoLib model and renderer, built once in the static block. The public
 * entry points (the Curios render callback, the after-living hook, the YesSteveModel hooks and the
 * trial floor) set up pose transforms and then reach renderDirect or renderSimple, which draw
 * either one SIMPLE pass or five layered passes. Per-entity RisingRingRenderState objects in
 * STATES are shared by rendering, beginCast and tickCastParticles, and tickCastParticles is also
 * the only place that removes them. YSM_RENDERED_PENDING_POST carries a per-entity flag from
 * renderInsideYesSteveModel to consumeYsmRenderedMarker.
 */
package com.zaldator.barrier_spell.client.ring;

import com.zaldator.barrier_spell.compat.epicfight.RingEpicFightCompatClient;
import com.zaldator.barrier_spell.compat.touhoulittlemaid.RisingRingMaidBaubleExtension;
import com.zaldator.barrier_spell.compat.yesstevemodel.RisingRingYsmCompat;
import com.zaldator.barrier_spell.config.BSCommonConfig;
import com.zaldator.barrier_spell.config.RisingRingRenderConfig;
import com.zaldator.barrier_spell.item.RisingInoliaRingHelper;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;

import org.joml.Vector3f;

import software.bernie.geckolib.core.object.Color;
import software.bernie.geckolib.renderer.GeoObjectRenderer;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.client.ICurioRenderer;

/**
 * Curios renderer for the ring slot that also exposes static hooks, so other render paths can draw
 * the same ring with the same per-entity state.
 */
public class RisingRingCurioRenderer implements ICurioRenderer {
    /**
     * Fixed x offset added before the configured global or simple x offset in every placement
     * path, so config offsets are relative to it.
     */
    private static final double BUILT_IN_MODEL_OFFSET_X = 0.4D;
    /**
     * Filled for every Pass value in the static block and never changed afterwards, so the map
     * lookups in renderPass and renderSimple never return null.
     */
    private static final Map<RisingRingRenderState.Pass, RisingRingGeoModel> MODELS = new EnumMap<>(RisingRingRenderState.Pass.class);
    /**
     * One renderer per model, because each pass's color, texture and render type are chosen from
     * the pass stored on the shared state at draw time.
     */
    private static final Map<RisingRingRenderState.Pass, GeoObjectRenderer<RisingRingRenderState>> RENDERERS = new EnumMap<>(RisingRingRenderState.Pass.class);
    /**
     * Keyed by entity UUID and created lazily with computeIfAbsent on render, cast or floor calls.
     * Entries survive across frames so animation and cast progress carry over, and they are
     * dropped only by tickCastParticles when the entity is gone or in another level.
     */
    private static final Map<UUID, RisingRingRenderState> STATES = new HashMap<>();
    /**
     * UUIDs of entities drawn inside a YesSteveModel render that have not yet been taken by
     * consumeYsmRenderedMarker; being a set, repeated adds for one entity leave a single flag.
     */
    private static final Set<UUID> YSM_RENDERED_PENDING_POST = new HashSet<>();

    static {
        // Builds a model and a matching renderer for each pass, so adding a Pass value
        // automatically gets both.
        for (RisingRingRenderState.Pass pass : RisingRingRenderState.Pass.values()) {
            RisingRingGeoModel model = new RisingRingGeoModel(pass);
            MODELS.put(pass, model);
            RENDERERS.put(pass, createRenderer(model));
        }
    }

    /**
     * Wraps the model in an anonymous GeoObjectRenderer whose only change is the per-pass tint,
     * opacity and brightness computed from the state.
     */
    private static GeoObjectRenderer<RisingRingRenderState> createRenderer(RisingRingGeoModel model) {
        return new GeoObjectRenderer<>(model) {
            @Override
            public Color getRenderColor(RisingRingRenderState state, float partialTick, int packedLight) {
                // The switch covers every pass: CORE and RUNE_TINT take animated colors from the
                // state, and the rest keep white so their texture colors show unchanged.
                Vector3f color = switch (state.pass()) {
                    case CORE -> state.currentCoreColor();
                    case RUNE_ORIGINAL, GOLD, SILVER, SIMPLE -> new Vector3f(1.0F, 1.0F, 1.0F);
                    case RUNE_TINT -> state.currentRuneTintColor();
                };
                // Base opacity is the configured opacity, or 1 when the state has no settings,
                // further scaled by the external multiplier that renderTrialEntranceFloor sets to
                // its alpha.
                float opacity = state.settings() == null ? 1.0F : (float) state.settings().opacity();
                opacity *= state.externalOpacityMultiplier();
                // Crossfades the two rune layers with runeTintAmount t: with base opacity 0.8 and
                // t 0.25, RUNE_ORIGINAL draws at 0.6 and RUNE_TINT at 0.2, so together they keep
                // the base 0.8.
                if (state.pass() == RisingRingRenderState.Pass.RUNE_ORIGINAL) {
                    opacity *= 1.0F - state.runeTintAmount();
                } else if (state.pass() == RisingRingRenderState.Pass.RUNE_TINT) {
                    opacity *= state.runeTintAmount();
                }
                // Brightness multiplies only the RGB channels and leaves alpha alone; for example
                // color (0.5, 0.2, 1.0) at brightness 2 becomes (1.0, 0.4, 2.0).
                float brightness = getEmissiveBrightness(state);
                return Color.ofRGBA(color.x() * brightness, color.y() * brightness, color.z() * brightness, opacity);
            }
        };
    }

    /**
     * Returns without drawing for maids, for render parents from the YesSteveModel package and for
     * entities in Epic Fight battle mode; in those cases this callback draws nothing.
     */
    @Override
    public <T extends LivingEntity, M extends EntityModel<T>> void render(ItemStack stack, SlotContext slotContext, PoseStack poseStack, RenderLayerParent<T, M> renderLayerParent, MultiBufferSource buffer, int light, float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {
        // The ModList check comes first, so the maid compat class is consulted only when that mod
        // is loaded.
        if (net.minecraftforge.fml.ModList.get().isLoaded("touhou_little_maid")
                && RisingRingMaidBaubleExtension.isMaid(slotContext.entity())) {
            return;
        }
        // Matches on the class name string rather than a type check, so this test needs no
        // YesSteveModel class at runtime.
        if (renderLayerParent.getClass().getName().startsWith("com.elfmcys.yesstevemodel.")) {
            return;
        }
        if (ModList.get().isLoaded("epicfight") && RingEpicFightCompatClient.isEpicFightBattleMode(slotContext.entity())) {
            return;
        }
        renderDirect(slotContext.entity(), poseStack, buffer, light, partialTicks);
    }

    /**
     * Public entry with model scale 1 and placement height entity.m_20206_(); the private overload
     * repeats the visibility check.
     */
    public static void renderDirect(LivingEntity entity, PoseStack poseStack, MultiBufferSource buffer, int light, float partialTicks) {
        if (!isRenderingAllowed()) {
            return;
        }
        renderDirect(entity, poseStack, buffer, light, partialTicks, 1.0D, entity.m_20206_());
    }

    /**
     * Draws the ring in a fixed orientation with an extra opacity factor alpha, and does nothing
     * when alpha is zero or negative. Unlike renderDirect, it skips the opacity and m_20145_
     * checks.
     */
    public static void renderTrialEntranceFloor(LivingEntity entity, PoseStack poseStack, MultiBufferSource buffer, int light, float partialTicks, float alpha) {
        if (!isRenderingAllowed() || alpha <= 0.0F) {
            return;
        }
        // The state is updated here so settings and colors are current for this frame before
        // passes read them.
        RisingRingRenderState state = STATES.computeIfAbsent(entity.m_20148_(), id -> new RisingRingRenderState());
        state.update(entity, partialTicks);
        state.setExternalOpacityMultiplier(alpha);
        poseStack.m_85836_();
        // Raises the ring by 0.03 and rotates it -90 degrees about Axis.f_252529_ before any
        // config transforms are applied.
        poseStack.m_85837_(0.0D, 0.03D, 0.0D);
        poseStack.m_252781_(Axis.f_252529_.m_252977_(-90.0F));
        // Simple mode uses the simple settings' offsets (y negated) and uniform scale. When no
        // simple settings exist, nothing is drawn, but the push, pop and multiplier reset still
        // run.
        if (isSimpleRenderingActive()) {
            RisingRingRenderConfig.SimpleSettings simple = RisingRingRenderSettings.simpleForEntity(entity);
            if (simple != null) {
                poseStack.m_85837_(simple.x(), -simple.y(), simple.z());
                poseStack.m_85841_((float) simple.scale(), (float) simple.scale(), (float) simple.scale());
                state.updateSimple(entity, partialTicks, simple, RisingRingRenderSettings.forEntity(entity));
                state.setPass(RisingRingRenderState.Pass.SIMPLE);
                RisingRingGeoModel model = MODELS.get(RisingRingRenderState.Pass.SIMPLE);
                GeoObjectRenderer<RisingRingRenderState> renderer = RENDERERS.get(RisingRingRenderState.Pass.SIMPLE);
                RenderType type = model.getRenderType(state, model.getTextureResource(state));
                renderer.render(poseStack, state, buffer, type, buffer.m_6299_(type), 0x00FF00F0);
            }
        } else {
            // Settings come from the state just updated; a null result draws nothing.
            RisingRingRenderSettings.Settings settings = state.settings();
            if (settings != null) {
                RisingRingRenderSettings.Part global = settings.global();
                poseStack.m_85837_(BUILT_IN_MODEL_OFFSET_X + global.x(), -global.y(), global.z());
                poseStack.m_252781_(Axis.f_252529_.m_252977_((float) global.tiltX()));
                poseStack.m_252781_(Axis.f_252436_.m_252977_((float) (180.0D + global.tiltY())));
                poseStack.m_252781_(Axis.f_252403_.m_252977_((float) global.tiltZ()));
                // Negative configured scales are clamped to 0.
                float scale = (float) Math.max(0.0D, global.scale());
                poseStack.m_85841_(scale, scale, scale);
                int emissiveLight = 0x00FF00F0;
                renderPass(poseStack, state, buffer, emissiveLight, RisingRingRenderState.Pass.GOLD);
                renderPass(poseStack, state, buffer, emissiveLight, RisingRingRenderState.Pass.SILVER);
                renderPass(poseStack, state, buffer, emissiveLight, RisingRingRenderState.Pass.RUNE_ORIGINAL);
                renderPass(poseStack, state, buffer, emissiveLight, RisingRingRenderState.Pass.RUNE_TINT);
                renderPass(poseStack, state, buffer, emissiveLight, RisingRingRenderState.Pass.CORE);
            }
        }
        // Resets the multiplier after either branch, because the state is shared with later normal
        // renders that would otherwise stay faded. No return lies between the set and this reset.
        state.setExternalOpacityMultiplier(1.0F);
        poseStack.m_85849_();
    }

    /**
     * Rebuilds an entity-aligned frame: rotates by 180 minus the body yaw interpolated by
     * partialTicks from f_20884_ to f_20883_, mirrors X and Y, shrinks players by 0.9375 and
     * shifts down 1.501 before drawing.
     */
    public static void renderAfterLiving(LivingEntity entity, PoseStack poseStack, MultiBufferSource buffer, int light, float partialTicks) {
        if (!isRenderingAllowed()) {
            return;
        }
        poseStack.m_85836_();
        float bodyYaw = Mth.m_14189_(partialTicks, entity.f_20884_, entity.f_20883_);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - bodyYaw));
        poseStack.m_85841_(-1.0F, -1.0F, 1.0F);
        if (entity instanceof Player) {
            poseStack.m_85841_(0.9375F, 0.9375F, 0.9375F);
        }
        poseStack.m_85837_(0.0D, -1.501D, 0.0D);
        renderDirect(entity, poseStack, buffer, light, partialTicks, 1.0D, entity.m_20206_());
        poseStack.m_85849_();
    }

    /**
     * Same frame as renderAfterLiving but without the player scale. It needs YesSteveModel loaded
     * and an equipped ring, and it sizes the ring from the YSM model scale.
     */
    public static void renderForYesSteveModel(LivingEntity entity, PoseStack poseStack, MultiBufferSource buffer, int light, float partialTicks) {
        if (!isRenderingAllowed() || !ModList.get().isLoaded("yes_steve_model")) {
            return;
        }
        if (RisingInoliaRingHelper.findEquippedRing(entity).isEmpty()) {
            return;
        }
        poseStack.m_85836_();
        float bodyYaw = Mth.m_14189_(partialTicks, entity.f_20884_, entity.f_20883_);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - bodyYaw));
        poseStack.m_85841_(-1.0F, -1.0F, 1.0F);
        poseStack.m_85837_(0.0D, -1.501D, 0.0D);
        RisingRingYsmCompat.Scale ysmScale = RisingRingYsmCompat.readScale(entity);
        // Ratios use 1.8 and 0.6 as reference dimensions. With YSM height 1.2, width 1.0,
        // entity.m_20206_() 1.8 and entity.m_20205_() 0.6, heightRatio is 1.2 and widthRatio 1.0,
        // so the clamped average is 1.1.
        double heightRatio = ysmScale.height() * entity.m_20206_() / 1.8D;
        double widthRatio = ysmScale.width() * entity.m_20205_() / 0.6D;
        double entityModelScale = Mth.m_14008_((heightRatio + widthRatio) * 0.5D, 0.10D, 10.0D);
        // Placement height uses the YSM height factor too, so the ring's vertical position follows
        // the scaled model.
        renderDirect(entity, poseStack, buffer, light, partialTicks, entityModelScale, entity.m_20206_() * ysmScale.height());
        poseStack.m_85849_();
    }

    /**
     * Called with YesSteveModel's render data; resolves the entity only when that mod is loaded
     * and returns when there is no entity or no equipped ring.
     */
    public static void renderInsideYesSteveModel(Object renderData, PoseStack poseStack, MultiBufferSource buffer,
                                                 int light, float partialTicks) {
        if (!isRenderingAllowed()) {
            return;
        }
        LivingEntity entity = ModList.get().isLoaded("yes_steve_model")
                ? RisingRingYsmCompat.getRenderedEntity(renderData)
                : null;
        if (entity == null || RisingInoliaRingHelper.findEquippedRing(entity).isEmpty()) {
            return;
        }
        // A YSM maid is drawn only if RisingRingMaidRenderer.claimYsmRender grants this call the
        // render; otherwise this call returns.
        if (ModList.get().isLoaded("touhou_little_maid")
                && RisingRingMaidBaubleExtension.isYsmMaid(entity)
                && !RisingRingMaidRenderer.claimYsmRender(entity, partialTicks)) {
            return;
        }
        // The marker is recorded before the maid branch, so both the maid and the normal path
        // leave it for consumeYsmRenderedMarker.
        YSM_RENDERED_PENDING_POST.add(entity.m_20148_());
        if (RisingInoliaRingHelper.isMaidWithRing(entity)) {
            RisingRingMaidRenderer.renderInsideYesSteveModel(entity, poseStack, buffer, partialTicks);
            return;
        }
        poseStack.m_85836_();
        poseStack.m_85841_(-1.0F, -1.0F, 1.0F);
        poseStack.m_85837_(0.0D, -1.501D, 0.0D);
        renderDirect(entity, poseStack, buffer, light, partialTicks, 1.0D, entity.m_20206_());
        poseStack.m_85849_();
    }

    /**
     * Returns true only if a marker was pending and removes it, so a second call returns false
     * until the next renderInsideYesSteveModel adds it again.
     */
    public static boolean consumeYsmRenderedMarker(LivingEntity entity) {
        return YSM_RENDERED_PENDING_POST.remove(entity.m_20148_());
    }

    /**
     * 判断指定实体当前是否确实触发了 YesSteveModel 的魔改渲染
     * (即 YSM 加载且实体当前持有且有效使用 YSM 模型)。
     */
    public static boolean hasActiveYesSteveModel(LivingEntity entity) {
        return ModList.get().isLoaded("yes_steve_model") && RisingRingYsmCompat.hasActiveModel(entity);
    }

    /**
     * Shared drawing core. Simple mode delegates to renderSimple without calling state.update. The
     * layered mode updates the state, then skips when settings are null, opacity is at most 0 or
     * entity.m_20145_() is true.
     */
    private static void renderDirect(LivingEntity entity, PoseStack poseStack, MultiBufferSource buffer, int light,
                                     float partialTicks, double entityModelScale, double placementHeight) {
        if (!isRenderingAllowed()) {
            return;
        }
        RisingRingRenderState state = STATES.computeIfAbsent(entity.m_20148_(), id -> new RisingRingRenderState());
        if (isSimpleRenderingActive()) {
            renderSimple(entity, poseStack, buffer, partialTicks, entityModelScale, placementHeight, state,
                    RisingRingRenderSettings.simpleForEntity(entity),
                    RisingRingRenderSettings.forEntity(entity));
            return;
        }
        state.update(entity, partialTicks);
        RisingRingRenderSettings.Settings settings = state.settings();
        if (settings == null || settings.opacity() <= 0.0D || entity.m_20145_()) {
            return;
        }
        poseStack.m_85836_();
        RisingRingRenderSettings.Part global = settings.global();
        // Y places the ring relative to placementHeight: with height 1.8 and global.y 0.2, the
        // offset is -1.8 + 0.15 - 0.2 = -1.85.
        poseStack.m_85837_(
                BUILT_IN_MODEL_OFFSET_X + global.x(),
                -placementHeight + 0.15D - global.y(),
                global.z());
        // Tilt is applied in X, Y, Z order, with the Y turn offset by 180 degrees; changing the
        // order changes the final orientation.
        poseStack.m_252781_(Axis.f_252529_.m_252977_((float) global.tiltX()));
        poseStack.m_252781_(Axis.f_252436_.m_252977_((float) (180.0D + global.tiltY())));
        poseStack.m_252781_(Axis.f_252403_.m_252977_((float) global.tiltZ()));
        // The config scale is multiplied by the caller's entity scale and clamped at 0, so a
        // negative product draws a collapsed model instead of a mirrored one.
        float scale = (float) Math.max(0.0D, global.scale() * entityModelScale);
        poseStack.m_85841_(scale, scale, scale);
        int emissiveLight = 0x00FF00F0;
        // Draws the five layers in a fixed order with CORE last. Each call rewrites the pass on
        // the same state, so getRenderColor and the model see that layer.
        renderPass(poseStack, state, buffer, emissiveLight, RisingRingRenderState.Pass.GOLD);
        renderPass(poseStack, state, buffer, emissiveLight, RisingRingRenderState.Pass.SILVER);
        renderPass(poseStack, state, buffer, emissiveLight, RisingRingRenderState.Pass.RUNE_ORIGINAL);
        renderPass(poseStack, state, buffer, emissiveLight, RisingRingRenderState.Pass.RUNE_TINT);
        renderPass(poseStack, state, buffer, emissiveLight, RisingRingRenderState.Pass.CORE);
        poseStack.m_85849_();
    }

    /**
     * Starts cast animation on the entity's state, creating it if needed; ignored in simple mode
     * or when the model is hidden.
     */
    public static void beginCast(LivingEntity entity, String spellId, int spellLevel) {
        if (!isRenderingAllowed() || isSimpleRenderingActive()) {
            return;
        }
        STATES.computeIfAbsent(entity.m_20148_(), id -> new RisingRingRenderState()).beginCast(entity, spellId, spellLevel);
    }

    /**
     * Spawns rune particles for every tracked state. It is skipped in simple mode, when there is
     * no client level and when minecraft.m_91104_() is true.
     */
    public static void tickCastParticles() {
        if (!isRenderingAllowed() || isSimpleRenderingActive()) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || minecraft.m_91104_()) {
            return;
        }
        Iterator<Map.Entry<UUID, RisingRingRenderState>> iterator = STATES.entrySet().iterator();
        while (iterator.hasNext()) {
            RisingRingRenderState state = iterator.next().getValue();
            LivingEntity entity = state.entity();
            // Prunes states whose entity is null, removed or in a different level than the
            // client's, so STATES does not keep old entities.
            if (entity == null || entity.m_213877_() || entity.m_9236_() != minecraft.f_91073_) {
                iterator.remove();
                continue;
            }
            // Updates with partial tick 0, since particle spawning is not tied to a frame.
            state.update(entity, 0.0F);
            if (!RisingInoliaRingHelper.hasEquippedRing(entity) || !state.isParticleActive()) {
                continue;
            }
            Vector3f color = state.currentParticleColor();
            // Alpha is floored at 0.05 and also scales particle size below, so faint phases still
            // give visible particles.
            float visualAlpha = Math.max(0.05F, state.particleAlpha());
            RisingRingRenderSettings.Settings settings = state.settings();
            int particleCount = state.takeParticlesForCurrentTick();
            if (settings == null || particleCount <= 0) {
                continue;
            }
            double centerY = entity.m_20186_() + entity.m_20206_() * settings.runeParticleHeight();
            double radius = Math.max(0.0D, settings.runeParticleRadius());
            double particleScale = Math.max(0.0D, settings.runeParticleScale());
            // Speed is floored at 0.001 so the lifetime division further down never divides by
            // zero.
            double movementSpeed = Math.max(0.001D, settings.runeParticleMoveSpeed());
            for (int i = 0; i < particleCount; i++) {
                double angle = minecraft.f_91073_.f_46441_.m_188500_() * Math.PI * 2.0D;
                // For RANDOM_INSIDE_RADIUS the sqrt of a uniform value spreads points evenly over
                // the disk area; every other mode places them on the circle at full radius.
                double particleRadius = settings.runeParticleMode()
                        == RisingRingRenderConfig.RuneParticleMode.RANDOM_INSIDE_RADIUS
                        ? radius * Math.sqrt(minecraft.f_91073_.f_46441_.m_188500_()) : radius;
                double offsetX = Math.cos(angle) * particleRadius;
                double offsetZ = Math.sin(angle) * particleRadius;
                // Vertical spread is centred on centerY and spans min(2r, max(0.8, height)); with
                // radius 0.5 and height 1.8 that is 1.0, so offsets fall in ±0.5.
                double offsetY = (minecraft.f_91073_.f_46441_.m_188500_() - 0.5D)
                        * Math.min(radius * 2.0D, Math.max(0.8D, entity.m_20206_()));
                double spawnX = entity.m_20185_();
                double spawnY = centerY;
                double spawnZ = entity.m_20189_();
                double travelX = 0.0D;
                double travelY = 0.0D;
                double travelZ = 0.0D;
                // Both edge-only modes spawn at the offset with zero motion, RING_EDGE_TO_CASTER
                // spawns at the center with motion +offset, and CASTER_TO_RING_EDGE spawns at the
                // offset with motion -offset.
                switch (settings.runeParticleMode()) {
                    case RANDOM_INSIDE_RADIUS, RING_EDGE -> {
                        spawnX += offsetX;
                        spawnY += offsetY;
                        spawnZ += offsetZ;
                    }
                    case RING_EDGE_TO_CASTER -> {
                        travelX = offsetX;
                        travelY = offsetY;
                        travelZ = offsetZ;
                    }
                    case CASTER_TO_RING_EDGE -> {
                        spawnX += offsetX;
                        spawnY += offsetY;
                        spawnZ += offsetZ;
                        travelX = -offsetX;
                        travelY = -offsetY;
                        travelZ = -offsetZ;
                    }
                }
                // The particle can come back null and is then skipped; otherwise color, size and
                // lifetime are set.
                Particle particle = minecraft.f_91061_.m_107370_(ParticleTypes.f_123809_,
                        spawnX, spawnY, spawnZ,
                        travelX, travelY, travelZ);
                if (particle != null) {
                    particle.m_107253_(color.x(), color.y(), color.z());
                    particle.m_6569_((float) (visualAlpha * particleScale));
                    boolean moving = settings.runeParticleMode()
                            == RisingRingRenderConfig.RuneParticleMode.RING_EDGE_TO_CASTER
                            || settings.runeParticleMode()
                            == RisingRingRenderConfig.RuneParticleMode.CASTER_TO_RING_EDGE;
                    // Moving modes live long enough to cover the radius: ceil(max(0.1, r) / speed)
                    // clamped to 2..200, so r 1.5 at speed 0.1 gives 15 ticks. Static modes live
                    // 10.
                    int lifetime = moving
                            ? Math.max(2, Math.min(200, (int) Math.ceil(Math.max(0.1D, radius) / movementSpeed)))
                            : 10;
                    particle.m_107257_(lifetime);
                }
            }
        }
    }

    /**
     * Draws one layer. The pass is stored on the state first because the texture, render type and
     * renderer color lookups that follow all read it.
     */
    private static void renderPass(PoseStack poseStack, RisingRingRenderState state, MultiBufferSource buffer,
                                   int light, RisingRingRenderState.Pass pass) {
        state.setPass(pass);
        RisingRingGeoModel model = MODELS.get(pass);
        GeoObjectRenderer<RisingRingRenderState> renderer = RENDERERS.get(pass);
        RenderType type = model.getRenderType(state, model.getTextureResource(state));
        VertexConsumer vertices = buffer.m_6299_(type);
        renderer.render(poseStack, state, buffer, type, vertices, light);
    }

    /**
     * SIMPLE uses the simple settings' brightness and all others use their per-layer setting, each
     * clamped at 0; a missing settings object means full brightness 1.
     */
    private static float getEmissiveBrightness(RisingRingRenderState state) {
        if (state.pass() == RisingRingRenderState.Pass.SIMPLE) {
            return state.simpleSettings() == null
                    ? 1.0F
                    : (float) Math.max(0.0D, state.simpleSettings().brightness());
        }
        RisingRingRenderSettings.Settings settings = state.settings();
        if (settings == null) {
            return 1.0F;
        }
        double brightness = switch (state.pass()) {
            case GOLD -> settings.goldEmissiveBrightness();
            case SILVER -> settings.silverEmissiveBrightness();
            case RUNE_ORIGINAL, RUNE_TINT -> settings.runeEmissiveBrightness();
            case CORE -> settings.coreEmissiveBrightness();
            case SIMPLE -> 1.0D;
        };
        return (float) Math.max(0.0D, brightness);
    }

    /**
     * Every entry point checks this flag first, so it alone turns off rendering and cast
     * particles.
     */
    public static boolean isRenderingAllowed() {
        return BSCommonConfig.RISING_RING_MODEL_VISIBLE.get();
    }

    /**
     * Simple mode is on when its own flag is set, or when ending_library is loaded and rendering
     * with it is not enabled.
     */
    public static boolean isSimpleRenderingActive() {
        return BSCommonConfig.RISING_RING_SIMPLE_RENDERING.get()
                || (ModList.get().isLoaded("ending_library")
                && !BSCommonConfig.RISING_RING_RENDER_WITH_ENDING_LIBRARY.get());
    }

    /**
     * Single-pass variant. It skips null settings, non-positive scale or brightness and entities
     * where m_20145_() is true, and unlike the layered mode it applies only a fixed 180 degree Y
     * turn with no tilt.
     */
    static void renderSimple(LivingEntity entity, PoseStack poseStack, MultiBufferSource buffer, float partialTicks,
                             double entityModelScale, double placementHeight, RisingRingRenderState state,
                             RisingRingRenderConfig.SimpleSettings settings,
                             RisingRingRenderSettings.Settings partSettings) {
        if (settings == null || settings.scale() <= 0.0D || settings.brightness() <= 0.0D || entity.m_20145_()) {
            return;
        }
        state.updateSimple(entity, partialTicks, settings, partSettings);
        state.setPass(RisingRingRenderState.Pass.SIMPLE);
        poseStack.m_85836_();
        poseStack.m_85837_(
                BUILT_IN_MODEL_OFFSET_X + settings.x(),
                -placementHeight + 0.15D - settings.y(),
                settings.z());
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F));
        float scale = (float) Math.max(0.0D, settings.scale() * entityModelScale);
        poseStack.m_85841_(scale, scale, scale);
        RisingRingGeoModel model = MODELS.get(RisingRingRenderState.Pass.SIMPLE);
        GeoObjectRenderer<RisingRingRenderState> renderer = RENDERERS.get(RisingRingRenderState.Pass.SIMPLE);
        RenderType type = model.getRenderType(state, model.getTextureResource(state));
        VertexConsumer vertices = buffer.m_6299_(type);
        renderer.render(poseStack, state, buffer, type, vertices, 0x00FF00F0);
        poseStack.m_85849_();
    }
}
