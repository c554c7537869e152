package net.minecraftforge.eventbus;
// Stand-in for Forge 1.20.1's event bus implementation: a plain list of listeners, run by priority then registration order.

import net.jodah.typetools.TypeResolver;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class EventBus implements IEventBus {
    private record Listener(Class<?> type, EventPriority priority, boolean receiveCanceled, Consumer<Event> call) {
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void register(Object target) {
        boolean isStatic = target instanceof Class<?>;
        Class<?> owner = isStatic ? (Class<?>) target : target.getClass();
        for (Class<?> c = owner; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                SubscribeEvent sub = method.getAnnotation(SubscribeEvent.class);
                // A method whose staticness does not match the target is skipped silently here;
                // Forge throws IllegalArgumentException for it.
                if (sub == null || Modifier.isStatic(method.getModifiers()) != isStatic) {
                    continue;
                }
                Class<?>[] params = method.getParameterTypes();
                if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                    throw new IllegalArgumentException("Method " + method + " has @SubscribeEvent but does not take one Event");
                }
                method.setAccessible(true);
                Object receiver = isStatic ? null : target;
                add(new Listener(params[0], sub.priority(), sub.receiveCanceled(), event -> invoke(method, receiver, event)));
            }
        }
    }

    private static void invoke(Method method, Object receiver, Event event) {
        try {
            method.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException r) {
                throw r;
            }
            if (cause instanceof Error err) {
                throw err;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> consumer) {
        addListener(EventPriority.NORMAL, false, (Class<T>) eventType(consumer), consumer);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer) {
        add(new Listener(eventType, priority, receiveCanceled, (Consumer<Event>) consumer));
    }

    /** The event class a lambda or method reference takes, as Forge finds it. */
    private static Class<?> eventType(Consumer<?> consumer) {
        Class<?> type = TypeResolver.resolveRawArgument(Consumer.class, consumer.getClass());
        if (type == TypeResolver.Unknown.class || !Event.class.isAssignableFrom(type)) {
            throw new IllegalStateException("Cannot tell the event type of listener " + consumer + "; pass it explicitly");
        }
        return type;
    }

    private void add(Listener listener) {
        int at = listeners.size();
        while (at > 0 && listeners.get(at - 1).priority.ordinal() > listener.priority.ordinal()) {
            at--;
        }
        listeners.add(at, listener);
    }

    @Override
    public boolean post(Event event) {
        for (Listener l : listeners) {
            if (!l.type.isInstance(event)) {
                continue;
            }
            if (event.isCanceled() && !l.receiveCanceled) {
                continue;
            }
            l.call.accept(event);
        }
        return event.isCanceled();
    }
}
