/*
 * GeckoLib layer on the maid renderer that draws the ring over a maid's head. It gives up when the
 * entity is not a maid, when either of two state checks on the maid holds, or when the maid has no
 * ring. It also gives up when the ring is left to the YSM path, or when there are no head bones to
 * anchor to. Otherwise it moves the pose to the head locator, offsets it, hands drawing to
 * RisingRingMaidRenderer and then restores the pose.
 */
package com.zaldator.barrier_spell.client.ring;

import com.github.tartaricacid.touhoulittlemaid.api.entity.IMaid;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.GeoLayerRenderer;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.IGeoEntityRenderer;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.animated.ILocationModel;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.util.RenderUtils;
import com.zaldator.barrier_spell.item.RisingInoliaRingHelper;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Mob;

/**
 * GeckoLib {@link GeoLayerRenderer} attached to the maid renderer that draws the ring
 * above the maid's head, positioned via the model's head bones.
 */
public final class RisingRingMaidLayer<T extends Mob, R extends IGeoEntityRenderer<T>>
        extends GeoLayerRenderer<T, R> {

    public RisingRingMaidLayer(R renderer) {
        super(renderer);
    }

    /**
     * Builds a fresh layer bound to another renderer. Nothing else is carried over, because the
     * layer has no fields.
     */
    public GeoLayerRenderer<T, R> copy(R renderer) {
        return new RisingRingMaidLayer<>(renderer);
    }

    @Override
    public void render(PoseStack poseStack,
                       MultiBufferSource buffer,
                       int packedLight,
                       T entity,
                       float limbSwing,
                       float limbSwingAmount,
                       float partialTicks,
                       float ageInTicks,
                       float netHeadYaw,
                       float headPitch) {
        EntityMaid maid = IMaid.convertToMaid(entity);
        // A null result means the entity is not a maid.
        if (maid == null || maid.m_20145_() || maid.m_5803_()) {
            return;
        }
        if (!RisingInoliaRingHelper.isMaidWithRing(maid)) {
            return;
        }
        // 由 yes_steve_model 渲染的女仆，光环由 YSM 渲染流程负责，本 Layer 跳过以免重复渲染。
        if (maid.isYsmModel()) {
            return;
        }
        // This check and the following one cover YSM rendering that the isYsmModel flag alone may
        // not show, so the ring is not drawn twice.
        if (RisingRingMaidRenderer.wasRenderedInsideYsmThisTick(maid)) {
            return;
        }
        if (RisingRingCurioRenderer.hasActiveYesSteveModel(maid)) {
            return;
        }
        // Without head bones there is no anchor, so nothing is drawn.
        ILocationModel locationModel = this.getLocationModel(entity);
        if (locationModel == null || locationModel.headBones().isEmpty()) {
            return;
        }
        // The pose-stack calls before and after the draw bracket the locator and offset
        // transforms, so they do not leak into later layers.
        poseStack.m_85836_();
        RenderUtils.prepMatrixForLocator(poseStack, locationModel.headBones());
        // 从头部骨骼原点上移并前移，使光环位于头顶
        poseStack.m_85837_(0.0D, 0.44D, 0.6D);
        // Only the maid is passed on, so the ring state is read from the maid itself.
        RisingRingMaidRenderer.render(maid, poseStack, buffer, partialTicks);
        poseStack.m_85849_();
    }
}
