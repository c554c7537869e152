package net.minecraftforge.common.capabilities;
// Stand-in for Forge 1.20.1's Capability: a named kind of data; the stand-in keeps each holder's instance here.

import net.minecraftforge.common.util.LazyOptional;

import java.util.Map;
import java.util.WeakHashMap;

public class Capability<T> {
    private final String name;
    private final Map<Object, T> attached = new WeakHashMap<>();

    public Capability(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The host's part (AttachCapabilitiesEvent in Forge): gives a holder (entity, stack) its instance. */
    public void attach(Object holder, T instance) {
        attached.put(holder, instance);
    }

    /** What holder.getCapability(this) answers. */
    public LazyOptional<T> getFrom(Object holder) {
        // Forge keeps instances in each holder's providers, not on the Capability as this map
        // does.
        T instance = attached.get(holder);
        return instance == null ? LazyOptional.empty() : LazyOptional.of(() -> instance);
    }
}
