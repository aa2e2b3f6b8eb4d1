/*
 * Anything that can supply a text label through getLabel.
 */
package bravarix;

public interface Labeled {
	String getLabel();
}
