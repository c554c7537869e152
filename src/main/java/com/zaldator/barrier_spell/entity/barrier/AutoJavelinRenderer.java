/*
 * Client renderer for AutoJavelinProjectile that reuses AutoArrowRenderer's drawing and only
 * supplies the texture.
 */
package com.zaldator.barrier_spell.entity.barrier;

import com.zaldator.barrier_spell.BarrierSpell;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class AutoJavelinRenderer extends AutoArrowRenderer<AutoJavelinProjectile> {
    private static final ResourceLocation TEXTURE = BarrierSpell.prefix("textures/entity/auto_javelin_magic.png");

    public AutoJavelinRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(AutoJavelinProjectile entity) {
        // The same texture is returned for every javelin, whatever its state.
        return TEXTURE;
    }
}
