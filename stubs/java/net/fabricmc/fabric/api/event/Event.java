package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/** Stand-in for Fabric API's Event: registered callbacks behind one invoker. */
public final class Event<T> {
    private final List<T> callbacks = new ArrayList<>();
    private final Function<List<T>, T> invokerFactory;

    private Event(Function<List<T>, T> invokerFactory) { this.invokerFactory = invokerFactory; }

    public static <T> Event<T> create(Function<List<T>, T> invokerFactory) { return new Event<>(invokerFactory); }

    public void register(T callback) { callbacks.add(callback); }

    /**
     * Builds a new invoker from a copy of the callbacks on every call, whereas Fabric's Event
     * keeps one invoker and rebuilds it when a callback registers.
     */
    public T invoker() { return invokerFactory.apply(new ArrayList<>(callbacks)); }
}
