/*
 * Reuses the shared auto-arrow renderer for device counter arrows, swapping in one fixed texture.
 */
package com.zaldator.barrier_spell.entity.barrier;

import com.zaldator.barrier_spell.BarrierSpell;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class DeviceCounterRenderer extends AutoArrowRenderer<DeviceCounterProjectile> {
    private static final ResourceLocation TEXTURE = BarrierSpell.prefix("textures/entity/device_counter/arrow.png");

    public DeviceCounterRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    /**
     * Returns the same texture for every arrow; the entity argument is not used.
     */
    public ResourceLocation m_5478_(DeviceCounterProjectile entity) {
        return TEXTURE;
    }
}
