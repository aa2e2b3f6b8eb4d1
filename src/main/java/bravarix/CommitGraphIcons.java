/*
 * Holds the icon debug switch, read once from the settings when the class loads.
 */
package bravarix;

public class CommitGraphIcons {

    static final boolean DEBUG = Settings.getBoolean( "commitGraphIcons.debug", false );

}
