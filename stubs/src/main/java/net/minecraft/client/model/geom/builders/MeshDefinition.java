package net.minecraft.client.model.geom.builders;
// Stand-in for Minecraft 1.20.1's MeshDefinition: only the members this mod calls.

import net.minecraft.client.model.geom.PartPose;

public class MeshDefinition {
    private final PartDefinition root = new PartDefinition(0, PartPose.f_171404_);

    /** getRoot */
    public PartDefinition m_171576_() {
        return root;
    }
}
