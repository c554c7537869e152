package com.github.tartaricacid.touhoulittlemaid.client.renderer.entity;
// Stand-in for Touhou Little Maid's GeckoEntityMaidRenderer (the maid's entity renderer): lets each extension add its
// layers, then draws them per frame (a maid with a Yes Steve Model model: that mod draws her, from her render data).

import java.util.ArrayList;
import java.util.List;

import com.elfmcys.yesstevemodel.YesSteveModelRenderer;
import com.elfmcys.yesstevemodel.o0000OoOooO0oo0o0oooo0Oo;
import com.github.tartaricacid.touhoulittlemaid.TouhouLittleMaid;
import com.github.tartaricacid.touhoulittlemaid.api.ILittleMaid;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.GeoLayerRenderer;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.IGeoEntityRenderer;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.animated.ILocationModel;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.fml.ModList;

public class GeckoEntityMaidRenderer<T extends Mob> extends EntityRenderer<T> implements IGeoEntityRenderer<T> {
    /** The default maid model's head locator, 24 units up. */
    private static final ILocationModel LOCATIONS = () -> List.of(new ILocationModel.Bone("head", 0.0F, 24.0F, 0.0F));
    private final List<GeoLayerRenderer<?, ?>> layers = new ArrayList<>();

    public GeckoEntityMaidRenderer(EntityRendererProvider.Context context) {
        super(context);
        for (ILittleMaid extension : TouhouLittleMaid.getExtensions()) {
            extension.addAdditionGeckoMaidLayer(this, context);
        }
    }

    public void addLayer(GeoLayerRenderer<?, ?> layer) {
        layers.add(layer);
    }

    @Override
    public ILocationModel getLocationModel(T entity) {
        return LOCATIONS;
    }

    @Override
    public ResourceLocation m_5478_(T entity) {
        return new ResourceLocation("touhou_little_maid", "textures/entity/maid.png");
    }

    @Override
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        render(entity, partialTick, poseStack, buffer, packedLight);
    }

    /** One frame: the model (not drawn here), then each layer; a maid with a Yes Steve Model model is drawn by that mod instead. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void render(T entity, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        if (ModList.get().isLoaded("yes_steve_model") && entity instanceof EntityMaid maid && maid.isYsmModel()) {
            poseStack.m_85836_();
            YesSteveModelRenderer.get().renderModel(new o0000OoOooO0oo0o0oooo0Oo<>(maid), poseStack, buffer, packedLight, partialTicks);
            poseStack.m_85849_();
            return;
        }
        for (GeoLayerRenderer layer : layers) {
            layer.render(poseStack, buffer, packedLight, entity, 0.0F, 0.0F, partialTicks, entity.f_19797_ + partialTicks, 0.0F, 0.0F);
        }
    }
}
