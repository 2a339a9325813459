/*
 * Stand-in for the Mono runtime's activation call (outside code, not part of the library): it
 * records each peer activated with its managed type name.
 */
package mono.android;

import java.util.ArrayList;
import java.util.List;

public class TypeManager {
    public static final List<Object[]> activated = new ArrayList<>();

    /**
     * Only records; the Mono runtime creates the managed peer.
     */
    public static void Activate(String managedType, String signature, Object instance, Object[] args) {
        activated.add(new Object[]{managedType, signature, instance, args});
    }
}
