package software.bernie.geckolib.renderer;
// Stand-in for GeckoLib 4's GeoItemRenderer (1.20.1): only the members this mod calls; keeps its model and scale,
// and draws the item's model like GeoObjectRenderer.

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;

public class GeoItemRenderer<T extends Item & GeoAnimatable> extends BlockEntityWithoutLevelRenderer {
    protected final GeoModel<T> model;
    protected float scaleWidth = 1;
    protected float scaleHeight = 1;

    public GeoItemRenderer(GeoModel<T> model) {
        this.model = model;
    }

    public GeoModel<T> getGeoModel() {
        return model;
    }

    public GeoItemRenderer<T> withScale(float scale) {
        return withScale(scale, scale);
    }

    public GeoItemRenderer<T> withScale(float scaleWidth, float scaleHeight) {
        this.scaleWidth = scaleWidth;
        this.scaleHeight = scaleHeight;
        return this;
    }

    /** Draws the item's model, scaled by withScale (how the stand-in draws a held GeckoLib item). */
    @SuppressWarnings("unchecked")
    public void renderByItem(ItemStack stack, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        poseStack.m_85836_();
        poseStack.m_85841_(scaleWidth, scaleHeight, scaleWidth);
        // Takes no display context or overlay, unlike GeckoLib's renderByItem, and draws through a
        // new GeoObjectRenderer on each call, with the stack's item as the animatable.
        new GeoObjectRenderer<>(model).render(poseStack, (T) stack.m_41720_(), bufferSource, null, null, packedLight);
        poseStack.m_85849_();
    }
}
