package net.minecraftforge.registries;
// Stand-in for Forge 1.20.1's RegistryObject: filled by its DeferredRegister when the registry event fires.

import net.minecraft.resources.ResourceLocation;

import java.util.Objects;
import java.util.function.Supplier;

public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation id;
    private T value;

    RegistryObject(ResourceLocation id) {
        this.id = id;
    }

    /**
     * Filled only through bind by its DeferredRegister, while Forge's RegistryObject looks its id
     * up in the registry.
     */
    void bind(T value) {
        this.value = value;
    }

    @Override
    public T get() {
        return Objects.requireNonNull(value, () -> "Registry Object not present: " + id);
    }

    public boolean isPresent() {
        return value != null;
    }

    public ResourceLocation getId() {
        return id;
    }
}
