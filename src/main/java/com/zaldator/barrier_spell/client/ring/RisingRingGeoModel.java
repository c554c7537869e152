/*
 * GeckoLib model for a ring built from four bones: rune ("bone"), core ("bone3"), silver ("bone5")
 * and gold ("bone4"). Each frame, it positions, tilts, scales and spins those bones from the
 * render state's settings. One instance serves one fixed render pass, and that pass picks the
 * texture, the render type and which bones stay visible, so in most passes the instance draws only
 * its own layer. The SIMPLE pass is handled on its own: it shows every bone and spins them from a
 * single speed and direction.
 */
package com.zaldator.barrier_spell.client.ring;

import com.zaldator.barrier_spell.config.RisingRingRenderConfig;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class RisingRingGeoModel extends GeoModel<RisingRingRenderState> {
    private static final ResourceLocation MODEL = new ResourceLocation(
            "esoteric_spell", "geo/rising_inolia_ring.geo.json");
    private static final ResourceLocation TEXTURE = new ResourceLocation(
            "esoteric_spell", "textures/entity/rising_inolia_ring.png");
    private static final ResourceLocation GRAYSCALE_TEXTURE = new ResourceLocation(
            "esoteric_spell", "textures/entity/rising_inolia_ring_grayscale.png");
    private static final ResourceLocation ANIMATION = new ResourceLocation(
            "esoteric_spell", "animations/rising_inolia_ring.animation.json");

    /**
     * Fixed at construction and read by every override, so one instance never switches passes.
     */
    private final RisingRingRenderState.Pass renderPass;

    public RisingRingGeoModel(RisingRingRenderState.Pass renderPass) {
        this.renderPass = renderPass;
    }

    @Override
    public ResourceLocation getModelResource(RisingRingRenderState animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(RisingRingRenderState animatable) {
        // Only RUNE_TINT uses the grayscale texture; every other pass uses the coloured one.
        return renderPass == RisingRingRenderState.Pass.RUNE_TINT ? GRAYSCALE_TEXTURE : TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(RisingRingRenderState animatable) {
        return ANIMATION;
    }

    @Override
    public RenderType getRenderType(RisingRingRenderState animatable, ResourceLocation texture) {
        // The two rune passes get one render type; SIMPLE and every other pass (core, silver,
        // gold) get the other.
        if (renderPass == RisingRingRenderState.Pass.SIMPLE) {
            return RenderType.m_110488_(texture);
        }
        if (renderPass == RisingRingRenderState.Pass.RUNE_ORIGINAL || renderPass == RisingRingRenderState.Pass.RUNE_TINT) {
            return RenderType.m_234338_(texture);
        }
        return RenderType.m_110488_(texture);
    }

    @Override
    public void setCustomAnimations(RisingRingRenderState state, long instanceId,
                                    AnimationState<RisingRingRenderState> animationState) {
        // SIMPLE leaves before the settings check below, because applySimpleAnimation does its own
        // null checks.
        if (renderPass == RisingRingRenderState.Pass.SIMPLE) {
            applySimpleAnimation(state);
            return;
        }
        RisingRingRenderSettings.Settings settings = state.settings();
        // Without settings no bone is touched this frame, and the bones keep whatever values they
        // last had.
        if (settings == null) {
            return;
        }
        double seconds = state.time();
        // The rune angle comes straight from the state rather than from elapsed time.
        apply("bone", settings.rune(), state.runeAngle());
        // Spin is time × speed × direction + cast angle, in radians. For example, 2 s × 1.5 × -1 +
        // 0.3 gives -2.7.
        apply("bone3", settings.core(), seconds * settings.core().speed() * settings.core().direction() + state.coreCastAngle());
        apply("bone5", settings.silver(), seconds * settings.silver().speed() * settings.silver().direction() + state.silverCastAngle());
        apply("bone4", settings.gold(), seconds * settings.gold().speed() * settings.gold().direction() + state.goldCastAngle());

        // The rune bone is shown in both rune passes, and each other bone only in the pass named
        // after it.
        getBone("bone").ifPresent(bone -> bone.setHidden(
                renderPass != RisingRingRenderState.Pass.RUNE_ORIGINAL && renderPass != RisingRingRenderState.Pass.RUNE_TINT));
        getBone("bone3").ifPresent(bone -> bone.setHidden(renderPass != RisingRingRenderState.Pass.CORE));
        getBone("bone4").ifPresent(bone -> bone.setHidden(renderPass != RisingRingRenderState.Pass.GOLD));
        getBone("bone5").ifPresent(bone -> bone.setHidden(renderPass != RisingRingRenderState.Pass.SILVER));
    }

    private void applySimpleAnimation(RisingRingRenderState state) {
        RisingRingRenderConfig.SimpleSettings simple = state.simpleSettings();
        RisingRingRenderSettings.Settings settings = state.settings();
        if (simple == null || settings == null) {
            return;
        }
        // The time-based angle is negated. For example, time 3, speed 2, direction 1 gives -6:
        // rune and silver turn by -6, gold by +6, and core by 0.
        double seconds = -state.time() * simple.speed() * simple.direction();
        // bone2's rotation is set to zero each frame so that no rotation stays on it in this pass.
        getBone("bone2").ifPresent(bone -> {
            bone.setRotX(0);
            bone.setRotY(0);
            bone.setRotZ(0);
        });
        apply("bone", settings.rune(), seconds);
        apply("bone3", settings.core(), 0.0D);
        apply("bone5", settings.silver(), seconds);
        apply("bone4", settings.gold(), -seconds);
        // In the SIMPLE pass all four ring bones are drawn together.
        getBone("bone").ifPresent(bone -> bone.setHidden(false));
        getBone("bone3").ifPresent(bone -> bone.setHidden(false));
        getBone("bone4").ifPresent(bone -> bone.setHidden(false));
        getBone("bone5").ifPresent(bone -> bone.setHidden(false));
    }

    /**
     * A name with no matching bone does nothing. Tilts are in degrees and converted to radians,
     * and the spin is added only on Z. A negative scale is clamped to 0, so a scale of -0.5
     * collapses the bone.
     */
    private void apply(String name, RisingRingRenderSettings.Part part, double spinRadians) {
        getBone(name).ifPresent(bone -> {
            // block units to model pixels
            bone.setPosX((float) (part.x() * 16.0D));
            bone.setPosY((float) (part.y() * 16.0D));
            bone.setPosZ((float) (part.z() * 16.0D));
            bone.setRotX((float) Math.toRadians(part.tiltX()));
            bone.setRotY((float) Math.toRadians(part.tiltY()));
            bone.setRotZ((float) (Math.toRadians(part.tiltZ()) + spinRadians));
            float scale = (float) Math.max(0.0D, part.scale());
            bone.setScaleX(scale);
            bone.setScaleY(scale);
            bone.setScaleZ(scale);
        });
    }
}
