package bravarix;

/**
 * Thrown when a diff computation can't work on its input.
 */
public class AlgorithmException extends Exception {
	public AlgorithmException(String message) {
		super(message);
	}
}
