package net.minecraft.client.model.geom.builders;
// Stand-in for Minecraft 1.20.1's PartDefinition: only the members this mod calls.

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

public class PartDefinition {
    private final int cubes;
    private final PartPose pose;
    private final Map<String, PartDefinition> children = new LinkedHashMap<>();

    PartDefinition(int cubes, PartPose pose) {
        this.cubes = cubes;
        this.pose = pose;
    }

    /** addOrReplaceChild */
    public PartDefinition m_171599_(String name, CubeListBuilder cubes, PartPose pose) {
        PartDefinition child = new PartDefinition(cubes.cubes, pose);
        // Replacing a name here drops the old part's children; Minecraft copies them onto the new
        // part.
        children.put(name, child);
        return child;
    }

    /** getChild */
    public PartDefinition m_171597_(String name) {
        return children.get(name);
    }

    ModelPart bake() {
        Map<String, ModelPart> parts = new LinkedHashMap<>();
        children.forEach((name, child) -> parts.put(name, child.bake()));
        ModelPart part = new ModelPart(cubes, parts);
        if (pose != null) {
            part.m_171322_(pose);
        }
        return part;
    }
}
