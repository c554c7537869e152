package net.minecraft.world.level.levelgen.structure.templatesystem;
// Stand-in for Minecraft 1.20.1's StructurePlaceSettings: only the members this mod calls.

public class StructurePlaceSettings {
    private boolean ignoreEntities;

    /** setIgnoreEntities */
    public StructurePlaceSettings m_74392_(boolean ignoreEntities) {
        this.ignoreEntities = ignoreEntities;
        return this;
    }
}
