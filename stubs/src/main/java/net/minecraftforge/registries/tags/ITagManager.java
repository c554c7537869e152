package net.minecraftforge.registries.tags;
// Stand-in for Forge 1.20.1's ITagManager: a registry's tags, by TagKey.

import net.minecraft.tags.TagKey;

public interface ITagManager<V> {
    /**
     * Forge's ITagManager also has getReverseTag, isKnownTagName and createTagKey, among others.
     */
    ITag<V> getTag(TagKey<V> name);
}
