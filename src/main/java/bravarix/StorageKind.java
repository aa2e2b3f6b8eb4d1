/*
 * Storage kinds whose toString label appears in node cache log prefixes.
 */
package bravarix;

public enum StorageKind {
	DB("db"),
	GRAPH("graph");

	private final String label;

	private StorageKind(String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		return this.label;
	}
}
