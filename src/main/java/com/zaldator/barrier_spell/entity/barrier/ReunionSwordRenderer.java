/*
 * Renders the reunion sword through FlyingSlashRenderer, handing it five frame textures from the
 * union_sword_vertical folder along with the flag true.
 */
package com.zaldator.barrier_spell.entity.barrier;

import com.zaldator.barrier_spell.BarrierSpell;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/**
 * ReunionSwordEntity 渲染器，使用 union_sword_vertical 贴图。
 */
public class ReunionSwordRenderer extends FlyingSlashRenderer<ReunionSwordEntity> {
    private static final ResourceLocation[] TEXTURES = textures("union_sword_vertical");

    public ReunionSwordRenderer(EntityRendererProvider.Context context) {
        super(context, TEXTURES, true);
    }

    private static ResourceLocation[] textures(String variant) {
        // Builds five paths, slash_1.png to slash_5.png. Array index i maps to the file numbered i
        // + 1.
        ResourceLocation[] textures = new ResourceLocation[5];
        for (int i = 0; i < textures.length; i++) {
            textures[i] = BarrierSpell.prefix("textures/entity/" + variant + "/slash_" + (i + 1) + ".png");
        }
        return textures;
    }
}
