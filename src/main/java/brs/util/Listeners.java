package brs.util;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listeners kept per event; notify calls those of one event in the order they were added.
 */
public final class Listeners<T, E extends Enum<E>> {

    private final Map<Enum<E>, List<Listener<T>>> listenersMap = new ConcurrentHashMap<>();

    public boolean addListener(Listener<T> listener, E eventType) {
        return listenersMap.computeIfAbsent(eventType, e -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public boolean removeListener(Listener<T> listener, E eventType) {
        List<Listener<T>> listeners = listenersMap.get(eventType);
        return listeners != null && listeners.remove(listener);
    }

    public void notify(T t, E eventType) {
        List<Listener<T>> listeners = listenersMap.get(eventType);
        if (listeners != null) {
            for (Listener<T> listener : listeners) {
                listener.notify(t);
            }
        }
    }
}
