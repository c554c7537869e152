/*
 * Renders ElementSlashEntity with the parent slash renderer and a five-frame texture set.
 */
package com.zaldator.barrier_spell.entity.barrier;

import com.zaldator.barrier_spell.BarrierSpell;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class ElementSlashRenderer extends FlyingSlashRenderer<ElementSlashEntity> {
    private static final ResourceLocation[] TEXTURES = textures("element_slash");

    public ElementSlashRenderer(EntityRendererProvider.Context context) {
        super(context, TEXTURES, false);
    }

    /**
     * Builds five paths numbered from 1. For "element_slash", the first is
     * textures/entity/element_slash/slash_1.png and the last is slash_5.png.
     */
    private static ResourceLocation[] textures(String directory) {
        ResourceLocation[] textures = new ResourceLocation[5];
        for (int i = 0; i < textures.length; i++) {
            textures[i] = BarrierSpell.prefix("textures/entity/" + directory + "/slash_" + (i + 1) + ".png");
        }
        return textures;
    }
}
