package net.minecraft.core;
// Stand-in for Minecraft 1.20.1's Holder: a registry entry with its key and tags; only the members this mod calls.

import java.util.Optional;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    /** value */
    T m_203334_();

    /** unwrapKey */
    Optional<ResourceKey<T>> m_203543_();

    /** is(key) */
    default boolean m_203565_(ResourceKey<T> key) {
        return m_203543_().filter(key::equals).isPresent();
    }

    /** is(tag): membership read from the tag files (see TagKey). */
    default boolean m_203656_(TagKey<T> tag) {
        // Membership comes from TagKey, not from tags bound to the holder by its registry as in
        // Minecraft.
        return m_203543_().filter(k -> tag.contains(k.m_135782_())).isPresent();
    }

    /** A holder bound to a key in a registry. */
    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;

        public Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public T m_203334_() {
            return value;
        }

        @Override
        public Optional<ResourceKey<T>> m_203543_() {
            return Optional.ofNullable(key);
        }

        @Override
        public String toString() {
            return "Reference{" + key + "=" + value + "}";
        }
    }
}
