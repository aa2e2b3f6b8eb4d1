/*
 * Gives every id a short form by default, computed by ShortIds from the id itself.
 */
package bravarix;

public interface GitOid extends Labeled {
	default String getShortId() {
		return ShortIds.shortId(this);
	}
}
