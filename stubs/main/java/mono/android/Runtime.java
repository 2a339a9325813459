/*
 * Stand-in for the Mono runtime's registration call (outside code, not part of the library): it
 * records the method table each wrapper registers, by its managed type name.
 */
package mono.android;

import java.util.LinkedHashMap;
import java.util.Map;

public class Runtime {
    public static final Map<String, String> registered = new LinkedHashMap<>();
    public static final Map<String, Class<?>> registeredClasses = new LinkedHashMap<>();

    public static void register(String managedType, Class<?> javaClass, String methods) {
        registered.put(managedType, methods);
        registeredClasses.put(managedType, javaClass);
    }
}
