// Stand-in for Fabric API's Event, not served here: only the members the mod and the host console use.
package net.fabricmc.fabric.api.event;

public abstract class Event<T> {
    public void register(T a0) {}
}
