/*
 * Keeps one lazily made instance per service class in a concurrent map, so callers asking for the
 * same class get the same object, built once through its no-argument constructor.
 */
package kd.scm.mal.business.factory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands out one instance of each mall business service.
 */
public class MalBusinessFactory {

    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    public static <T> T serviceOf(Class<T> type) {
        return type.cast(SERVICES.computeIfAbsent(type, key -> {
            try {
                return key.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no service " + key.getName(), e);
            }
        }));
    }
}
