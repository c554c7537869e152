/*
 * Draws the rising ring on a maid by two entry points: render for the ordinary layer and
 * renderInsideYesSteveModel for drawing inside a YSM model. Both check the same gates and take a
 * per-maid RisingRingRenderState from STATES. In simple mode they draw one SIMPLE pass through
 * renderSimple. Otherwise they update the state from RisingRingRenderSettings.forMaid and draw
 * five passes through renderPass. All passes share that one state object, and renderPass sets its
 * pass first, because the model and the anonymous renderer's getRenderColor read the pass to
 * choose texture, tint, opacity and brightness. Per-UUID maps store the f_19797_ value at which
 * each path last drew, and the two wasRendered methods compare against it.
 */
package com.zaldator.barrier_spell.client.ring;

import com.zaldator.barrier_spell.config.BSCommonConfig;
import com.zaldator.barrier_spell.config.RisingRingRenderConfig;
import com.zaldator.barrier_spell.item.RisingInoliaRingHelper;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.fml.ModList;

import org.joml.Vector3f;

import software.bernie.geckolib.core.object.Color;
import software.bernie.geckolib.renderer.GeoObjectRenderer;

public final class RisingRingMaidRenderer {
    /**
     * Subtracted from the Y offset on the layer path only. With a configured y of 0.75, the Y
     * translation is exactly -2.28125.
     */
    private static final double MODEL_CENTER_Y = 2.28125D;
    /**
     * Filled in the static block with one entry for every Pass constant, so renderPass's
     * MODELS.get and RENDERERS.get find an entry for any pass.
     */
    private static final Map<RisingRingRenderState.Pass, RisingRingMaidGeoModel> MODELS = new EnumMap<>(RisingRingRenderState.Pass.class);
    private static final Map<RisingRingRenderState.Pass, GeoObjectRenderer<RisingRingRenderState>> RENDERERS = new EnumMap<>(RisingRingRenderState.Pass.class);
    /**
     * Created lazily per maid UUID and shared by the layer path and the YSM path, so both animate
     * the same state.
     */
    private static final Map<UUID, RisingRingRenderState> STATES = new HashMap<>();
    private static final Map<UUID, Integer> LAST_LAYER_RENDER_TICK = new HashMap<>();
    private static final Map<UUID, Integer> LAST_YSM_RENDER_TICK = new HashMap<>();
    /**
     * Holds System.nanoTime values for claimYsmRender, separate from the tick stamps above.
     */
    private static final Map<UUID, Long> LAST_YSM_RENDER_NANOS = new HashMap<>();

    static {
        for (RisingRingRenderState.Pass pass : RisingRingRenderState.Pass.values()) {
            RisingRingMaidGeoModel model = new RisingRingMaidGeoModel(pass);
            MODELS.put(pass, model);
            RENDERERS.put(pass, createRenderer(model));
        }
    }

    private RisingRingMaidRenderer() {
    }

    private static GeoObjectRenderer<RisingRingRenderState> createRenderer(RisingRingMaidGeoModel model) {
        // The colour is computed per draw from the state's current pass, so one state can serve
        // all five passes as long as setPass runs before each render.
        return new GeoObjectRenderer<>(model) {
            @Override
            public Color getRenderColor(RisingRingRenderState animatable, float partialTick, int packedLight) {
                // CORE and RUNE_TINT take animated colours from the state. The other passes use
                // white, so their texture colours are only scaled by brightness.
                Vector3f rgb = switch (animatable.pass()) {
                    case CORE -> animatable.currentCoreColor();
                    case RUNE_TINT -> animatable.currentRuneTintColor();
                    case SIMPLE, RUNE_ORIGINAL, GOLD, SILVER -> new Vector3f(1.0F, 1.0F, 1.0F);
                };
                // With no settings yet, opacity falls back to fully opaque.
                float opacity = animatable.settings() == null ? 1.0F : (float) animatable.settings().opacity();
                // The two rune passes cross-fade, so their opacities always add up to the base
                // opacity. For example, opacity 0.8 with runeTintAmount 0.25 gives 0.6 for
                // RUNE_ORIGINAL and 0.2 for RUNE_TINT.
                if (animatable.pass() == RisingRingRenderState.Pass.RUNE_ORIGINAL) {
                    opacity *= 1.0F - animatable.runeTintAmount();
                } else if (animatable.pass() == RisingRingRenderState.Pass.RUNE_TINT) {
                    opacity *= animatable.runeTintAmount();
                }
                // Brightness multiplies only the RGB channels. Alpha is left as the opacity
                // computed above.
                float brightness = getEmissiveBrightness(animatable);
                return Color.ofRGBA(rgb.x() * brightness, rgb.y() * brightness, rgb.z() * brightness, opacity);
            }
        };
    }

    public static void render(
            LivingEntity maid,
            PoseStack poseStack,
            MultiBufferSource buffer,
            float partialTicks
    ) {
        // On either failed gate, the method returns before any state is created or stamped.
        if (
                !RisingRingCurioRenderer.isRenderingAllowed()
                        || !RisingInoliaRingHelper.isMaidWithRing(maid)
        ) {
            return;
        }
        // The state is fetched before the simple-mode branch, so simple mode reuses the same
        // per-maid object.
        RisingRingRenderState state =
                STATES.computeIfAbsent(maid.m_20148_(), ignored -> new RisingRingRenderState());
        // Simple mode returns before the settings update and before the layer tick stamp, so
        // wasRenderedByMaidLayerThisTick stays false for maids drawn this way.
        if (RisingRingCurioRenderer.isSimpleRenderingActive()) {
            renderSimple(maid, poseStack, buffer, partialTicks, state, false);
            return;
        }
        // update must run before settings() is read, because the settings come back out of the
        // state.
        state.update(maid, partialTicks, RisingRingRenderSettings.forMaid(maid));
        RisingRingRenderSettings.Settings settings = state.settings();
        // When there are no settings, the opacity is zero or below, or m_20145_() is true, nothing
        // is drawn and the tick is not stamped.
        if (settings == null || settings.opacity() <= 0.0D || maid.m_20145_()) {
            return;
        }
        LAST_LAYER_RENDER_TICK.put(maid.m_20148_(), maid.f_19797_);

        poseStack.m_85836_();
        RisingRingRenderSettings.Part global = settings.global();
        // The Y offset is -MODEL_CENTER_Y - (y - 0.75). For example, global.y = 1.0 gives -2.28125
        // - 0.25 = -2.53125. Z is shifted back by 1.
        poseStack.m_85837_(
                0.4D + global.x(),
                -MODEL_CENTER_Y - (global.y() - 0.75D),
                global.z() - 1.0D
        );
        poseStack.m_252781_(Axis.f_252529_.m_252977_((float) global.tiltX()));
        // 180 is added to the configured Y tilt, so a tiltY of 0 still rotates the ring by 180
        // about this axis.
        poseStack.m_252781_(Axis.f_252436_.m_252977_((float) (180.0D + global.tiltY())));
        poseStack.m_252781_(Axis.f_252403_.m_252977_((float) global.tiltZ()));
        // A negative configured scale is clamped to 0 rather than mirroring the model.
        float scale = (float) Math.max(0.0D, global.scale());
        poseStack.m_85841_(scale, scale, scale);

        // The passes are issued in a fixed order. The state's pass is left at CORE afterwards.
        renderPass(poseStack, state, buffer, RisingRingRenderState.Pass.GOLD);
        renderPass(poseStack, state, buffer, RisingRingRenderState.Pass.SILVER);
        renderPass(poseStack, state, buffer, RisingRingRenderState.Pass.RUNE_ORIGINAL);
        renderPass(poseStack, state, buffer, RisingRingRenderState.Pass.RUNE_TINT);
        renderPass(poseStack, state, buffer, RisingRingRenderState.Pass.CORE);
        poseStack.m_85849_();
    }

    public static boolean wasRenderedByMaidLayerThisTick(LivingEntity maid) {
        // A maid that was never stamped defaults to Integer.MIN_VALUE, so the result is true only
        // after a stamp made at the same f_19797_ value.
        return LAST_LAYER_RENDER_TICK.getOrDefault(maid.m_20148_(), Integer.MIN_VALUE) == maid.f_19797_;
    }

    public static boolean wasRenderedInsideYsmThisTick(LivingEntity maid) {
        return LAST_YSM_RENDER_TICK.getOrDefault(maid.m_20148_(), Integer.MIN_VALUE) == maid.f_19797_;
    }

    /**
     * Every call overwrites the stored time, even when it returns false. Calls at 0, 1 and 2.5 ms
     * therefore return true, false and false, because each gap is under 2,000,000 ns.
     */
    public static boolean claimYsmRender(LivingEntity maid, float partialTicks) {
        long now = System.nanoTime();
        Long previous = LAST_YSM_RENDER_NANOS.put(maid.m_20148_(), now);
        return previous == null || now - previous >= 2_000_000L;
    }

    public static void renderInsideYesSteveModel(
            LivingEntity maid,
            PoseStack poseStack,
            MultiBufferSource buffer,
            float partialTicks
    ) {
        if (!RisingRingCurioRenderer.isRenderingAllowed() || !RisingInoliaRingHelper.isMaidWithRing(maid)) {
            return;
        }
        // Unlike render, the stamp is taken before the simple-mode and opacity checks, so this
        // tick counts as drawn even if nothing is drawn.
        LAST_YSM_RENDER_TICK.put(maid.m_20148_(), maid.f_19797_);
        RisingRingRenderState state = STATES.computeIfAbsent(
                maid.m_20148_(),
                ignored -> new RisingRingRenderState()
        );
        if (RisingRingCurioRenderer.isSimpleRenderingActive()) {
            poseStack.m_85836_();
            // Both YSM branches apply the same flip, the same -1.501 Y shift and the configured
            // extra offset, so the later offsets act in flipped space.
            poseStack.m_85841_(-1.0F, -1.0F, 1.0F);
            poseStack.m_85837_(0.0D, -1.501D, 0.0D);
            applyYsmExtraOffset(poseStack);
            renderSimple(maid, poseStack, buffer, partialTicks, state, true);
            poseStack.m_85849_();
            return;
        }
        state.update(maid, partialTicks, RisingRingRenderSettings.forMaid(maid));
        RisingRingRenderSettings.Settings settings = state.settings();
        if (settings == null || settings.opacity() <= 0.0D || maid.m_20145_()) {
            return;
        }
        poseStack.m_85836_();
        // Flip into the model's coordinate space before applying the ring offsets.
        poseStack.m_85841_(-1.0F, -1.0F, 1.0F);
        poseStack.m_85837_(0.0D, -1.501D, 0.0D);
        applyYsmExtraOffset(poseStack);
        RisingRingRenderSettings.Part global = settings.global();
        // Y depends on m_20206_() instead of MODEL_CENTER_Y, and Z has no -1. For example,
        // m_20206_ = 1.5 with global.y = 0 gives -1.35.
        poseStack.m_85837_(
                0.4D + global.x(),
                -maid.m_20206_() + 0.15D - global.y(),
                global.z()
        );
        poseStack.m_252781_(Axis.f_252529_.m_252977_((float) global.tiltX()));
        poseStack.m_252781_(Axis.f_252436_.m_252977_((float) (180.0D + global.tiltY())));
        poseStack.m_252781_(Axis.f_252403_.m_252977_((float) global.tiltZ()));
        float scale = (float) Math.max(0.0D, global.scale());
        poseStack.m_85841_(scale, scale, scale);
        renderPass(poseStack, state, buffer, RisingRingRenderState.Pass.GOLD);
        renderPass(poseStack, state, buffer, RisingRingRenderState.Pass.SILVER);
        renderPass(poseStack, state, buffer, RisingRingRenderState.Pass.RUNE_ORIGINAL);
        renderPass(poseStack, state, buffer, RisingRingRenderState.Pass.RUNE_TINT);
        renderPass(poseStack, state, buffer, RisingRingRenderState.Pass.CORE);
        poseStack.m_85849_();
    }

    private static void renderPass(
            PoseStack poseStack,
            RisingRingRenderState state,
            MultiBufferSource buffer,
            RisingRingRenderState.Pass pass
    ) {
        // The pass is set first, because getRenderType, getTextureResource and getRenderColor all
        // read it from the state.
        state.setPass(pass);
        RisingRingMaidGeoModel model = MODELS.get(pass);
        GeoObjectRenderer<RisingRingRenderState> renderer = RENDERERS.get(pass);
        RenderType type = model.getRenderType(state, model.getTextureResource(state));
        VertexConsumer vertices = buffer.m_6299_(type);
        // A fixed packed-light constant is passed instead of any light value taken from the maid.
        renderer.render(poseStack, state, buffer, type, vertices, 0xFF00F0);
    }

    /**
     * Draws only the SIMPLE pass. Its offsets come from simpleForMaid, and insideYsm picks which Y
     * and Z formulas apply.
     */
    private static void renderSimple(
            LivingEntity maid,
            PoseStack poseStack,
            MultiBufferSource buffer,
            float partialTicks,
            RisingRingRenderState state,
            boolean insideYsm
    ) {
        RisingRingRenderConfig.SimpleSettings simple =
                RisingRingRenderSettings.simpleForMaid(maid);
        // A zero or negative scale or brightness returns before updateSimple, so the state is not
        // refreshed.
        if (simple.scale() <= 0.0D || simple.brightness() <= 0.0D) {
            return;
        }
        state.updateSimple(
                maid,
                partialTicks,
                simple,
                RisingRingRenderSettings.forMaid(maid)
        );
        state.setPass(RisingRingRenderState.Pass.SIMPLE);
        poseStack.m_85836_();
        // Mirrors the two full paths. The layer form with simple.y = 0.75 gives -2.28125, and the
        // YSM form with m_20206_ = 1.5 and simple.y = 0 gives -1.35.
        double y = insideYsm
                ? -maid.m_20206_() + 0.15D - simple.y()
                : -MODEL_CENTER_Y - (simple.y() - 0.75D);
        double z = insideYsm ? simple.z() : simple.z() - 1.0D;
        poseStack.m_85837_(0.4D + simple.x(), y, z);
        // Only the layer path adds the 180 turn. The YSM caller has already flipped the stack.
        if (!insideYsm) {
            poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F));
        }
        float scale = (float) Math.max(0.0D, simple.scale());
        poseStack.m_85841_(scale, scale, scale);
        renderPass(poseStack, state, buffer, RisingRingRenderState.Pass.SIMPLE);
        poseStack.m_85849_();
    }

    private static float getEmissiveBrightness(RisingRingRenderState state) {
        RisingRingRenderSettings.Settings settings = state.settings();
        if (settings == null) {
            return 1.0F;
        }
        // The switch covers every Pass constant. Rune original and tint share one brightness
        // value, and SIMPLE falls back to 1 when no simple settings exist.
        double brightness = switch (state.pass()) {
            case CORE -> settings.coreEmissiveBrightness();
            case GOLD -> settings.goldEmissiveBrightness();
            case SILVER -> settings.silverEmissiveBrightness();
            case RUNE_ORIGINAL, RUNE_TINT -> settings.runeEmissiveBrightness();
            case SIMPLE -> state.simpleSettings() == null
                    ? 1.0D
                    : state.simpleSettings().brightness();
        };
        // Negative brightness is clamped to 0, which makes the RGB channels black in
        // getRenderColor.
        return (float) Math.max(0.0D, brightness);
    }

    private static void applyYsmExtraOffset(PoseStack poseStack) {
        // The config values are re-read on every call, and one of two offset triples is chosen
        // depending on whether ending_library is loaded.
        boolean endingLibrary = ModList.get().isLoaded("ending_library");
        double x = endingLibrary
                ? BSCommonConfig.RISING_RING_YSM_MAID_ENDING_OFFSET_X.get()
                : BSCommonConfig.RISING_RING_YSM_MAID_OFFSET_X.get();
        double y = endingLibrary
                ? BSCommonConfig.RISING_RING_YSM_MAID_ENDING_OFFSET_Y.get()
                : BSCommonConfig.RISING_RING_YSM_MAID_OFFSET_Y.get();
        double z = endingLibrary
                ? BSCommonConfig.RISING_RING_YSM_MAID_ENDING_OFFSET_Z.get()
                : BSCommonConfig.RISING_RING_YSM_MAID_OFFSET_Z.get();
        poseStack.m_85837_(x, y, z);
    }
}
