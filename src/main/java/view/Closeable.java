package view;

/**
 * Content that can be closed without a checked exception.
 */
public interface Closeable {

	/**
	 * Declares no checked exception, so callers need no try block or throws clause.
	 */
	void close();

}
