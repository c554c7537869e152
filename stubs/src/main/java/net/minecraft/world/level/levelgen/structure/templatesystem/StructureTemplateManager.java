package net.minecraft.world.level.levelgen.structure.templatesystem;
// Stand-in for Minecraft 1.20.1's StructureTemplateManager: templates by id; this stand-in ships none, so get is empty.

import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

public class StructureTemplateManager {
    /** get */
    public Optional<StructureTemplate> m_230407_(ResourceLocation id) {
        return Optional.empty();
    }
}
