package net.minecraft.client.model.geom;
// Stand-in for Minecraft 1.20.1's EntityModelSet: only the members this mod calls; layer definitions registered by
// EntityRenderersEvent.RegisterLayerDefinitions, vanilla player/armor layers baked as a player part tree.

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

public class EntityModelSet {
    public final Map<ModelLayerLocation, LayerDefinition> roots = new HashMap<>();

    /** bakeLayer */
    public ModelPart m_171103_(ModelLayerLocation location) {
        LayerDefinition definition = roots.get(location);
        // Any unregistered minecraft: layer, armour included, bakes the same player tree here,
        // where Minecraft has a separate definition per layer.
        if (definition == null && location.toString().startsWith("minecraft:")) {
            definition = playerLayer();
        }
        if (definition == null) {
            throw new IllegalArgumentException("No model for layer " + location);
        }
        return definition.m_171564_();
    }

    /** The humanoid mesh plus sleeve/pants/jacket overlays, one cube each. */
    private static LayerDefinition playerLayer() {
        MeshDefinition mesh = HumanoidModel.m_170681_(CubeDeformation.f_171458_, 0.0F);
        PartDefinition root = mesh.m_171576_();
        for (String name : new String[] {"left_sleeve", "right_sleeve", "left_pants", "right_pants", "jacket", "ear", "cloak"}) {
            root.m_171599_(name, CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-4, 0, -2, 8, 12, 4), PartPose.f_171404_);
        }
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }
}
