/*
 * Adapts a StringTokenizer to Iterator: hasNext and next map onto hasMoreTokens and nextToken, and
 * remove is unsupported.
 */
package bravarix;

import java.util.Iterator;
import java.util.StringTokenizer;

class TokenIterator implements Iterator {
    /**
     * May be shared with other iterators made from the same Iterable.
     */
    final StringTokenizer tokenizer;

    TokenIterator(StringTokenizer tokenizer) {
        this.tokenizer = tokenizer;
    }

    public boolean hasNext() {
        return tokenizer.hasMoreTokens();
    }

    public String nextToken() {
        return tokenizer.nextToken();
    }

    public void remove() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object next() {
        return this.nextToken();
    }
}
