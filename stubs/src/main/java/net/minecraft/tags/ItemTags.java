package net.minecraft.tags;
// Stand-in for Minecraft 1.20.1's ItemTags (with Forge's create): item tag keys.

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class ItemTags {
    public static TagKey<Item> create(ResourceLocation name) {
        return TagKey.m_203882_(Registries.f_256913_, name);
    }
}
