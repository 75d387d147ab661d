package bea.jolt.pool;

/*
 * The service failed; the result holds its output fields.
 */
public class ApplicationException extends RuntimeException {
	private Result a_res;

	public ApplicationException(Result res) {
		super("Service failed");
		a_res = res;
	}

	public Result getResult() {
		return a_res;
	}
}
