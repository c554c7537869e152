package net.minecraft.client.model.geom.builders;
// Stand-in for Minecraft 1.20.1's LayerDefinition: only the members this mod calls.

import net.minecraft.client.model.geom.ModelPart;

public class LayerDefinition {
    private final MeshDefinition mesh;

    private LayerDefinition(MeshDefinition mesh) {
        this.mesh = mesh;
    }

    /** create */
    public static LayerDefinition m_171565_(MeshDefinition mesh, int textureWidth, int textureHeight) {
        // The texture size is dropped here; Minecraft keeps it for UV mapping.
        return new LayerDefinition(mesh);
    }

    /** bakeRoot */
    public ModelPart m_171564_() {
        return mesh.m_171576_().bake();
    }
}
