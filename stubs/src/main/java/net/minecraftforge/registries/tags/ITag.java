package net.minecraftforge.registries.tags;
// Stand-in for Forge 1.20.1's ITag: the registry entries in one tag.

import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public interface ITag<V> extends Iterable<V> {
    /**
     * Forge's ITag also has getKey, isBound, isEmpty and size.
     */
    boolean contains(V value);

    default Stream<V> stream() {
        return StreamSupport.stream(spliterator(), false);
    }
}
