// Stand-in for NeoForge (stubs/): written from the mod's calls only, not from the real source.
package net.neoforged.bus.api;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.jodah.typetools.TypeResolver;

/** Listeners by event type; the type of a lambda listener is read from its parameter. */
public class IEventBus {
    private record Listener(Class<?> type, Consumer<Event> call) {}
    private final List<Listener> listeners = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> listener) {
        Class<?> type = TypeResolver.resolveRawArgument(Consumer.class, listener.getClass());
        if (type == TypeResolver.Unknown.class) throw new IllegalArgumentException("Cannot tell the event type of " + listener);
        listeners.add(new Listener(type, event -> listener.accept((T) event)));
    }

    public <T extends Event> T post(T event) {
        for (Listener listener : List.copyOf(listeners)) if (listener.type().isInstance(event)) listener.call().accept(event);
        return event;
    }
}
