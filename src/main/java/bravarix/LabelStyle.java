/*
 * Label styles, of which DEFAULT is the only constant.
 */
package bravarix;

public enum LabelStyle {
	DEFAULT;
}
