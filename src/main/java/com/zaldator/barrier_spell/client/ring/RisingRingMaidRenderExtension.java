/*
 * Touhou Little Maid extension, picked up through the LittleMaidExtension annotation, that adds
 * the ring to maids. Only the GeckoLib maid renderer gets a RisingRingMaidLayer. The other maid
 * renderer hook is left empty, so maids drawn that way never get this layer.
 */
package com.zaldator.barrier_spell.client.ring;

import com.github.tartaricacid.touhoulittlemaid.api.ILittleMaid;
import com.github.tartaricacid.touhoulittlemaid.api.LittleMaidExtension;
import com.github.tartaricacid.touhoulittlemaid.client.renderer.entity.EntityMaidRenderer;
import com.github.tartaricacid.touhoulittlemaid.client.renderer.entity.GeckoEntityMaidRenderer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Registers {@link RisingRingMaidLayer} on the GeckoLib maid renderer.
 */
@LittleMaidExtension
public final class RisingRingMaidRenderExtension implements ILittleMaid {
    /**
     * The new layer is bound to this renderer instance.
     */
    @OnlyIn(Dist.CLIENT)
    public void addAdditionGeckoMaidLayer(GeckoEntityMaidRenderer<? extends Mob> renderer,
                                          EntityRendererProvider.Context context) {
        renderer.addLayer(new RisingRingMaidLayer<>(renderer));
    }

    @OnlyIn(Dist.CLIENT)
    public void addAdditionMaidLayer(EntityMaidRenderer renderer,
                                     EntityRendererProvider.Context context) {
        // 非 GeckoLib 的女仆渲染器不添加图层
    }
}
