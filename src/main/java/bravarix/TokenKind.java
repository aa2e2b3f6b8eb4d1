/*
 * Three token categories, declared in the order normal, whitespace, eol.
 */
package bravarix;

enum TokenKind {
    normal,
    whitespace,
    eol
}
