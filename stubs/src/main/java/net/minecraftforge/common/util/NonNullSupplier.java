package net.minecraftforge.common.util;
// Stand-in for Forge 1.20.1's NonNullSupplier: a supplier that never gives null.

@FunctionalInterface
public interface NonNullSupplier<T> {
    T get();
}
