/*
 * Registers a Forge listener that, for an entity whose model-data capability reports an active
 * model, cancels the vanilla render and draws it through one lazily built instance, which then
 * posts the Post event itself. drawModel turns the pose to the entity's interpolated body yaw,
 * flips it, draws the humanoid model with one fixed texture, then runs the renderer's layers,
 * including the Curios layer added in the constructor.
 */
package com.elfmcys.yesstevemodel;
// Stand-in for Yes Steve Model's entity renderer, under a plain name of our own (the mod names no YSM renderer class; its
// mixin targets this one): draws a player with an active model in place of the vanilla renderer, and a model another
// mod hands on as render data (Touhou Little Maid's maid with a YSM model).

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;

import top.theillusivec4.curios.client.render.CuriosLayer;

public class YesSteveModelRenderer extends LivingEntityRenderer<LivingEntity, HumanoidModel<LivingEntity>> {
    private static YesSteveModelRenderer instance;

    private YesSteveModelRenderer() {
        super(new EntityRendererProvider.Context(), new HumanoidModel<>(Minecraft.m_91087_().m_167973_().m_171103_(ModelLayers.f_171166_)), 0.5F);
        // Curios adds its layer to each living renderer, this one too.
        m_115326_(new CuriosLayer<>(this));
    }

    public static YesSteveModelRenderer get() {
        if (instance == null) {
            instance = new YesSteveModelRenderer();
        }
        return instance;
    }

    /** The host's part (the start, with the mod loaded): an entity with an active model is drawn here, its vanilla render cancelled. */
    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, RenderLivingEvent.Pre.class, YesSteveModelRenderer::replace);
    }

    private static void replace(RenderLivingEvent.Pre<?, ?> event) {
        LivingEntity entity = event.getEntity();
        if (entity.getCapability(O0o00oO0O0ooOOOo0oo0Oo00.Oo0Oo0o00O00Oo0OOoOOoooo).resolve().map(oOOOOOO0oo0O0O0o0OoOoOOO::oOOo0Ooo0oOoo0O0OOOOo0oo).orElse(false)) {
            event.setCanceled(true);
            get().render(entity, event.getPoseStack(), event.getMultiBufferSource(), event.getPackedLight(), event.getPartialTick());
        }
    }

    /** Draws the entity with its model, then posts Forge's Post event as the vanilla renderer would. */
    public void render(LivingEntity entity, PoseStack poseStack, MultiBufferSource buffer, int light, float partialTick) {
        poseStack.m_85836_();
        drawModel(entity, poseStack, buffer, light, partialTick);
        poseStack.m_85849_();
        MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Post<>(entity, this, partialTick, poseStack, buffer, light));
    }

    /** Draws the model of the entity the render data holds; the pose is left turned to the entity's body yaw. */
    public void renderModel(o0000OoOooO0oo0o0oooo0Oo<? extends LivingEntity> renderData, PoseStack poseStack, MultiBufferSource buffer,
                            int light, float partialTick) {
        drawModel(renderData.OO00OOOOo0Ooo0oo0o0Oo0OO(), poseStack, buffer, light, partialTick);
    }

    private void drawModel(LivingEntity entity, PoseStack poseStack, MultiBufferSource buffer, int light, float partialTick) {
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - Mth.m_14189_(partialTick, entity.f_20884_, entity.f_20883_)));
        poseStack.m_85836_();
        poseStack.m_85841_(-1.0F, -1.0F, 1.0F);
        poseStack.m_85837_(0.0D, -1.501D, 0.0D);
        f_115290_.m_7695_(poseStack, buffer.m_6299_(new RenderType("entity_cutout_no_cull", m_5478_(entity))), light,
                OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        for (RenderLayer<LivingEntity, HumanoidModel<LivingEntity>> layer : f_115291_) {
            layer.m_6494_(poseStack, buffer, light, entity, 0.0F, 0.0F, partialTick, entity.f_19797_ + partialTick, 0.0F, 0.0F);
        }
        poseStack.m_85849_();
    }

    @Override
    public ResourceLocation m_5478_(LivingEntity entity) {
        return new ResourceLocation("yes_steve_model", "textures/entity/default.png");
    }
}
