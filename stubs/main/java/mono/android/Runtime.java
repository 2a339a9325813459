/*
 * Stand-in for the Mono runtime's registration call (outside code, not part of the library): it
 * records the method table each wrapper registers, by its managed type name, and each call that a
 * wrapper's native hands to its managed type (the shadows in mono.android route them here).
 */
package mono.android;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Runtime {
    public static final Map<String, String> registered = new LinkedHashMap<>();
    public static final Map<String, Class<?>> registeredClasses = new LinkedHashMap<>();
    public static final List<Object[]> calls = new CopyOnWriteArrayList<>();

    /**
     * Only records the table here; the Mono runtime's register binds the listed native methods to
     * the managed type.
     */
    public static void register(String managedType, Class<?> javaClass, String methods) {
        registered.put(managedType, methods);
        registeredClasses.put(managedType, javaClass);
    }

    public static void call(Class<?> javaClass, String method, Object... args) {
        for (Map.Entry<String, Class<?>> entry : registeredClasses.entrySet()) {
            if (entry.getValue() == javaClass) {
                calls.add(new Object[]{entry.getKey(), method, args});
            }
        }
    }
}
