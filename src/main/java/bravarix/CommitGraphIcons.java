package bravarix;

public class CommitGraphIcons {

    static final boolean DEBUG = BooleanPropReader.getBoolean( "commitGraphIcons.debug", false );

}
