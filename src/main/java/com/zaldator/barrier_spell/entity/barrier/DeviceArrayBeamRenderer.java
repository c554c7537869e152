/*
 * Client renderer for the array beam: it hands the shared shrinking-beam renderer this beam's
 * model layer plus a core and an overlay texture, each under the mod's namespace.
 */
package com.zaldator.barrier_spell.entity.barrier;

import com.zaldator.barrier_spell.BarrierSpell;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

public class DeviceArrayBeamRenderer extends AbstractDeviceShrinkingBeamRenderer<DeviceArrayBeamEntity> {
    public static final ModelLayerLocation MODEL_LAYER_LOCATION =
            new ModelLayerLocation(BarrierSpell.prefix("device_array_beam_model"), "main");

    public DeviceArrayBeamRenderer(EntityRendererProvider.Context context) {
        super(context,
                MODEL_LAYER_LOCATION,
                BarrierSpell.prefix("textures/entity/device_array/core.png"),
                BarrierSpell.prefix("textures/entity/device_array/overlay.png")
        );
    }
}
