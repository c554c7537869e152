package net.minecraftforge.eventbus.api;
// Stand-in for Forge 1.20.1's IEventBus: register listeners, post events (see net.minecraftforge.eventbus.EventBus).

import java.util.function.Consumer;

public interface IEventBus {
    /** A Class registers its static @SubscribeEvent methods, any other object its instance ones. */
    void register(Object target);

    <T extends Event> void addListener(Consumer<T> consumer);

    <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer);

    /** Runs the listeners for the event; true if it ended cancelled. */
    boolean post(Event event);
}
