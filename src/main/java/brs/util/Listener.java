package brs.util;

@FunctionalInterface
public interface Listener<T> {

    void notify(T t);
}
