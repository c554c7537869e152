package net.minecraft.client.model.geom.builders;
// Stand-in for Minecraft 1.20.1's CubeListBuilder: only the members this mod calls; counts the boxes added.

public class CubeListBuilder {
    int cubes;

    /** create */
    public static CubeListBuilder m_171558_() {
        return new CubeListBuilder();
    }

    /** texOffs */
    public CubeListBuilder m_171514_(int u, int v) {
        // Texture offsets are ignored here; Minecraft applies them to later boxes.
        return this;
    }

    /** addBox */
    public CubeListBuilder m_171481_(float x, float y, float z, float width, float height, float depth) {
        cubes++;
        return this;
    }
}
