/*
 * Draws device missiles with the parent magic missile renderer, but with a texture path built by
 * BarrierSpell.prefix.
 */
package com.zaldator.barrier_spell.entity.barrier;

import com.zaldator.barrier_spell.BarrierSpell;

import io.redspace.ironsspellbooks.entity.spells.magic_missile.MagicMissileProjectile;
import io.redspace.ironsspellbooks.entity.spells.magic_missile.MagicMissileRenderer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class DeviceMissileRenderer extends MagicMissileRenderer {
    private static final ResourceLocation TEXTURE = BarrierSpell.prefix("textures/entity/device_missile/magic_missile.png");

    public DeviceMissileRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    /**
     * Every missile gets the same texture, whatever its state, and m_5478_ delegates here.
     */
    public ResourceLocation getTextureLocation(MagicMissileProjectile entity) {
        return TEXTURE;
    }

    /**
     * Routes through the typed overload. The parent renderer is typed to MagicMissileProjectile,
     * so no cast is needed.
     */
    @Override
    public ResourceLocation m_5478_(MagicMissileProjectile entity) {
        return getTextureLocation(entity);
    }
}
