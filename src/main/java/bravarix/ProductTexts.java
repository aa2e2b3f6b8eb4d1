/*
 * Supplies a fixed phrase naming what the proxy connection is used for.
 */
package bravarix;

public final class ProductTexts {
	private ProductTexts() {
	}

	public static String getProxyPurpose() {
		return "update check and the bug reports";
	}
}
