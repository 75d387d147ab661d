/* Stand-in for the client library's error for a service that failed (errno 11): see README. */
package bea.jolt;

public class ApplicationException extends JoltException {
	ApplicationException(String msg) {
		super(11, msg);
	}
}
