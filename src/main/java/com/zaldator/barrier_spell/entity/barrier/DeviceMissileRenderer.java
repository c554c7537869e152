package com.zaldator.barrier_spell.entity.barrier;

import com.zaldator.barrier_spell.BarrierSpell;

import io.redspace.ironsspellbooks.entity.spells.magic_missile.MagicMissileProjectile;
import io.redspace.ironsspellbooks.entity.spells.magic_missile.MagicMissileRenderer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public class DeviceMissileRenderer extends MagicMissileRenderer {
    private static final ResourceLocation TEXTURE = BarrierSpell.prefix("textures/entity/device_missile/magic_missile.png");

    public DeviceMissileRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    public ResourceLocation getTextureLocation(MagicMissileProjectile entity) {
        return TEXTURE;
    }

    /**
     * Routes through the typed overload. The cast throws ClassCastException if this renderer is
     * handed an entity that is not a MagicMissileProjectile.
     */
    public ResourceLocation m_5478_(Entity entity) {
        return getTextureLocation((MagicMissileProjectile) entity);
    }
}
