package net.minecraft.client.model.geom;
// Stand-in for Minecraft 1.20.1's ModelLayers: only the members this mod calls.

import net.minecraft.resources.ResourceLocation;

public class ModelLayers {
    /** PLAYER_SLIM */
    public static final ModelLayerLocation f_171166_ = new ModelLayerLocation(new ResourceLocation("player_slim"), "main");
    /** PLAYER_SLIM_INNER_ARMOR */
    public static final ModelLayerLocation f_171167_ = new ModelLayerLocation(new ResourceLocation("player_slim"), "inner_armor");
    /** PLAYER_SLIM_OUTER_ARMOR */
    public static final ModelLayerLocation f_171168_ = new ModelLayerLocation(new ResourceLocation("player_slim"), "outer_armor");
}
