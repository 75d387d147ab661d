/*
 * Receives unsolicited results with their source; a pool passes it to its connections.
 */
package bea.jolt.pool;

public interface EventHandler {
	void actionPerformed(Object source, Result res);
}
