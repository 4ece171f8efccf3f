// Host stand-in: the host's service registry. A service is registered under its class, all its
// superclasses and all its interfaces; lookup returns the one registered last.
package ch.schiller.commons.lookup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public final class ServiceLookup {

    private static final Map<Class<?>, List<Object>> SERVICES = new HashMap<>();

    private ServiceLookup() {
    }

    public static synchronized void add(Object service) {
        for (Class<?> type = service.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            register(type, service);
            addInterfaces(type, service);
        }
    }

    public static synchronized void remove(Object service) {
        SERVICES.values().forEach(list -> list.remove(service));
        SERVICES.values().removeIf(List::isEmpty);
    }

    public static <T> T lookup(Class<T> type) {
        return lookupOptional(type).orElseThrow(
                () -> new IllegalStateException("No service registered for " + type.getName()));
    }

    public static synchronized <T> Optional<T> lookupOptional(Class<T> type) {
        List<Object> list = SERVICES.get(type);
        return list == null || list.isEmpty() ? Optional.empty() : Optional.of(type.cast(list.get(list.size() - 1)));
    }

    private static void addInterfaces(Class<?> type, Object service) {
        for (Class<?> itf : type.getInterfaces()) {
            register(itf, service);
            addInterfaces(itf, service);
        }
    }

    private static void register(Class<?> type, Object service) {
        List<Object> list = SERVICES.computeIfAbsent(type, t -> new ArrayList<>());
        list.remove(service);
        list.add(service);
    }
}
