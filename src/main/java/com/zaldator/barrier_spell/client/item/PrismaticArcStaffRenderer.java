/*
 * Builds a GeckoLib item renderer from a new PrismaticArcStaffModel, which supplies the geo,
 * texture and animation paths, and sets the renderer's scale to 1.2.
 */
package com.zaldator.barrier_spell.client.item;

import com.zaldator.barrier_spell.item.PrismaticArcStaffItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/** GeckoLib GeoItemRenderer wrapper for the Prismatic Arc Staff. */
public class PrismaticArcStaffRenderer extends GeoItemRenderer<PrismaticArcStaffItem> {

    public PrismaticArcStaffRenderer() {
        super(new PrismaticArcStaffModel());
        withScale(1.2f);
    }
}
