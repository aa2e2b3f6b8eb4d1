/*
 * Marker type handed to PatternListListener when a pattern list changes. It declares no members.
 */
package bravarix;

public interface PatternListEvent {

}
