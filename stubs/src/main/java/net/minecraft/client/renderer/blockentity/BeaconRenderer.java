package net.minecraft.client.renderer.blockentity;
// Stand-in for Minecraft 1.20.1's BeaconRenderer: only the members this mod calls.

import net.minecraft.resources.ResourceLocation;

public class BeaconRenderer {
    /** BEAM_LOCATION */
    public static final ResourceLocation f_112102_ = new ResourceLocation("textures/entity/beacon_beam.png");
}
