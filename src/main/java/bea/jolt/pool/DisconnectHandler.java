/*
 * Callback a pool passes to its connections, run when a link drops.
 */
package bea.jolt.pool;

public interface DisconnectHandler {
	void onDisconnect();
}
