/*
 * Two levels whose toString returns the lowercase label.
 */
package bravarix;

public enum Priority {
	low( "low" ),
	high( "high" );

	private final String label;

	Priority( final String label ) {
		this.label = label;
	}

	@Override
	public String toString() {
		return label;
	}
}
