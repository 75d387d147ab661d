/*
 * Output occurrences of one call in the inherited name-to-Vector table plus its outcome codes,
 * which are package-private with no setters here.
 */
package bea.jolt.pool;

/*
 * A call's output fields and its outcome: errtype 0 done, 1 the service failed, 2 the call failed.
 */
public class Result extends DataSet {
	int errtype, errno, detailErrno, applicationCode;
	String errmsg, detailErrmsg;

	public Result(int capacity) {
		super(capacity);
	}

	public int getErrtype() {
		return errtype;
	}

	public int getErrno() {
		return errno;
	}

	public String getErrmsg() {
		return errmsg;
	}

	public int getDetailErrno() {
		return detailErrno;
	}

	public String getDetailErrmsg() {
		return detailErrmsg;
	}

	public int getApplicationCode() {
		return applicationCode;
	}

	public String getStringValue(String name, int idx, String def) {
		// A missing occurrence yields def itself, so a String default comes back unchanged; a
		// stored Integer 4 gives "4" through toString.
		Object val = getValue(name, idx, def);
		return val == null ? null : val.toString();
	}

	public String getStringValue(String name, String def) {
		return getStringValue(name, 0, def);
	}
}
