/*
 * Hooks two render methods of YesSteveModelRenderer and, after each finishes, passes its arguments
 * to RisingRingCurioRenderer. The whole-entity render goes to renderForYesSteveModel. The
 * per-model render, with its render data object, goes to renderInsideYesSteveModel.
 */
package com.zaldator.barrier_spell.mixin.compat;

import com.elfmcys.yesstevemodel.YesSteveModelRenderer;
import com.elfmcys.yesstevemodel.o0000OoOooO0oo0o0oooo0Oo;
import com.mojang.blaze3d.vertex.PoseStack;
import com.zaldator.barrier_spell.client.ring.RisingRingCurioRenderer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Draws the rising ring from Yes Steve Model's own render: after an entity it draws (at the model's scale), and inside
 * a model it draws from render data. Pseudo, so the mixin is not applied, rather than failing, where YSM is absent.
 */
@Pseudo
@Mixin(value = YesSteveModelRenderer.class, remap = false)
public abstract class YesSteveModelRendererMixin {

    /**
     * TAIL runs after the target's body, so the ring is drawn after what YSM drew. The parameters
     * must match the target method's own, followed by the CallbackInfo.
     */
    @Inject(method = "render", at = @At("TAIL"))
    private void esotericSpell$renderRing(LivingEntity entity, PoseStack poseStack, MultiBufferSource buffer, int light,
                                          float partialTick, CallbackInfo ci) {
        RisingRingCurioRenderer.renderForYesSteveModel(entity, poseStack, buffer, light, partialTick);
    }

    /**
     * Because remap is off for the class, "render" and "renderModel" are matched by these exact
     * names.
     */
    @Inject(method = "renderModel", at = @At("TAIL"))
    private void esotericSpell$renderRingInsideModel(o0000OoOooO0oo0o0oooo0Oo<?> renderData, PoseStack poseStack,
                                                     MultiBufferSource buffer, int light, float partialTick, CallbackInfo ci) {
        RisingRingCurioRenderer.renderInsideYesSteveModel(renderData, poseStack, buffer, light, partialTick);
    }
}
