package com.zaldator.barrier_spell.client.item;

import com.zaldator.barrier_spell.BarrierSpell;
import com.zaldator.barrier_spell.item.PrismaticArcStaffItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * Model + texture + animation path map for the Prismatic Arc Staff.
 *
 * Paths:
 * <ul>
 *   <li>Model:     {@code geo/prismatic_arc_staff.geo.json}</li>
 *   <li>Animation: {@code animations/prismatic_arc_staff.animation.json}</li>
 *   <li>Texture:   {@code textures/models/item/prismatic_arc_staff.png}</li>
 * </ul>
 */
public class PrismaticArcStaffModel extends GeoModel<PrismaticArcStaffItem> {

    /**
     * Every method ignores animatable, so all staffs share one model, texture and animation.
     */
    @Override
    public ResourceLocation getModelResource(PrismaticArcStaffItem animatable) {
        // Renaming an asset file means changing the matching string here and in the class doc.
        return BarrierSpell.prefix("geo/prismatic_arc_staff.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PrismaticArcStaffItem animatable) {
        return BarrierSpell.prefix("textures/models/item/prismatic_arc_staff.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PrismaticArcStaffItem animatable) {
        return BarrierSpell.prefix("animations/prismatic_arc_staff.animation.json");
    }
}
