package bea.jolt.pool;

/*
 * Makes the results of a pool's connections and says whether errors are thrown.
 */
public abstract class Factory {
	protected abstract boolean useException();

	protected abstract Result newResult(int size);
}
