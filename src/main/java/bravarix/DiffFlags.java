package bravarix;

/**
 * Variations of the modification computation; NONE computes the plain form.
 */
public enum DiffFlags {
	NONE
}
