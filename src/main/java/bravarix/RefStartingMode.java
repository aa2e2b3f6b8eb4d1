/*
 * Display modes for a collapsed entry's starting ref, picked by matching the property text.
 */
package bravarix;

enum RefStartingMode {

    NONE("none"),
    SHORT("short"),
    FULL("full");

    final String text;

    RefStartingMode(String text) {
        this.text = text;
    }
}
