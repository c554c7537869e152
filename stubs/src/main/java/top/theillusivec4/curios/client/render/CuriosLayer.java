package top.theillusivec4.curios.client.render;
// Stand-in for Curios 5's CuriosLayer (1.20.1): calls the registered ICurioRenderer of each visible worn curio.

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.LivingEntity;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.client.CuriosRendererRegistry;

public class CuriosLayer<T extends LivingEntity, M extends EntityModel<T>> extends RenderLayer<T, M> {
    private final RenderLayerParent<T, M> renderLayerParent;

    public CuriosLayer(RenderLayerParent<T, M> renderer) {
        super(renderer);
        this.renderLayerParent = renderer;
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int light, T entity, float limbSwing, float limbSwingAmount,
                        float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {
        CuriosApi.getCuriosInventory(entity).resolve().ifPresent(handler -> {
            for (SlotResult result : handler.findCurios(stack -> !stack.m_41619_())) {
                // Every SlotContext that findCurios builds has visible set to true, so nothing is
                // skipped here, whereas Curios honours each slot's render toggle.
                if (!result.slotContext().visible()) {
                    continue;
                }
                CuriosRendererRegistry.getRenderer(result.stack().m_41720_()).ifPresent(renderer -> {
                    poseStack.m_85836_();
                    renderer.render(result.stack(), result.slotContext(), poseStack, renderLayerParent, buffer, light, limbSwing,
                            limbSwingAmount, partialTicks, ageInTicks, netHeadYaw, headPitch);
                    poseStack.m_85849_();
                });
            }
        });
    }
}
