/*
 * Renders suppress beams with the shared shrinking-beam renderer, giving it this beam's model
 * layer and its core and overlay textures.
 */
package com.zaldator.barrier_spell.entity.barrier;

import com.zaldator.barrier_spell.BarrierSpell;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

public class DeviceSuppressBeamRenderer extends AbstractDeviceShrinkingBeamRenderer<DeviceSuppressBeamEntity> {
    /**
     * The main layer under the device_suppress_beam_model id, passed to the base renderer as its
     * model layer.
     */
    public static final ModelLayerLocation MODEL_LAYER_LOCATION = new ModelLayerLocation(BarrierSpell.prefix("device_suppress_beam_model"), "main");

    public DeviceSuppressBeamRenderer(EntityRendererProvider.Context context) {
        super(context, MODEL_LAYER_LOCATION, BarrierSpell.prefix("textures/entity/device_suppress/core.png"), BarrierSpell.prefix("textures/entity/device_suppress/overlay.png"));
    }
}
