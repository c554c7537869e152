package net.minecraftforge.client.event;
// Stand-in for Forge 1.20.1's RegisterKeyMappingsEvent: only the members this mod calls.

import net.minecraft.client.KeyMapping;
import net.minecraftforge.eventbus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    public void register(KeyMapping key) {
        KeyMapping.REGISTERED.put(key.m_90860_(), key);
    }
}
