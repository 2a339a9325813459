/*
 * Stand-in for the Mono runtime's peer interface (outside code, not part of the library): only the
 * members the mono/ wrappers implement.
 */
package mono.android;

public interface IGCUserPeer {
    void monodroidAddReference(Object obj);

    void monodroidClearReferences();
}
