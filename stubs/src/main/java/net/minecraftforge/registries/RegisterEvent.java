package net.minecraftforge.registries;
// Stand-in for Forge 1.20.1's RegisterEvent: posted on the mod bus once per registry (net.minecraftforge.fml.ModLoader).

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraftforge.eventbus.api.Event;

public class RegisterEvent extends Event {
    private final ForgeRegistry<?> registry;

    public RegisterEvent(ForgeRegistry<?> registry) {
        this.registry = registry;
    }

    /**
     * Forge's RegisterEvent also gives the registry itself and a register method, but only the key
     * is exposed here.
     */
    public ResourceKey<? extends Registry<?>> getRegistryKey() {
        return registry.getRegistryKey();
    }
}
