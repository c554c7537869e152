/*
 * Renderer for any entity type that has no model of its own: it keeps the base EntityRenderer
 * behaviour and only answers the texture query.
 */
package com.zaldator.barrier_spell.entity.barrier;

import com.zaldator.barrier_spell.BarrierSpell;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/**
 * For entities whose whole look is the particles they spawn: nothing of its own is drawn, and
 * the texture is never bound.
 */
public class ParticleOnlyRenderer<T extends Entity> extends EntityRenderer<T> {
    /**
     * Returned by m_5478_ only to satisfy the texture query that every EntityRenderer must answer.
     */
    private static final ResourceLocation TEXTURE = BarrierSpell.prefix("textures/entity/empty.png");

    public ParticleOnlyRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(T entity) {
        return TEXTURE;
    }
}
