/*
 * Wraps a string with its hashCode and length computed once, so scorers can reject unequal tokens
 * by hash before comparing values.
 */
package bravarix;

public class HashedToken {
	protected final int hash;
	protected final int length;
	protected final String value;

	public HashedToken(String str) {
		this.hash = str.hashCode();
		this.length = str.length();
		this.value = str;
	}
}
