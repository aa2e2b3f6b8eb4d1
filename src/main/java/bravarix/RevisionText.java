package bravarix;

import java.util.List;

/**
 * The text of a file at one revision, line by line.
 */
interface RevisionText {

    boolean isBinary();

    /**
     * @return the {@link LineRevision}s of the text, in order
     */
    List getLines();
}
