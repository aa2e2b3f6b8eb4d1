/*
 * Supplies the feature's display name and strings built from it, two of them URL-encoded with
 * UrlCodec.
 */
package bravarix;

public class TagGroupingLabels {
	public static String getName() {
		return "Tag-Grouping";
	}
	public static String getEscapedName() {
		return UrlCodec.encode(getName());
	}
	public static String getViewLabel() {
		return "View|" + UrlCodec.encode(getName());
	}

	public static String getConfigureLabel() {
		return "Configure " + getName();
	}
}
