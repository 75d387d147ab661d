/* Stand-in for the client library's security context: it cannot be had, see README. */
package bea.jolt;

public interface SecurityContext {
}
