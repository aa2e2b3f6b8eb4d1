/*
 * Holds four values of any type, fixed at construction and read through public final fields; any
 * of them may be null.
 */
package bravarix;

/**
 * Four values, read through the public fields.
 */
public final class Quadruple {
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    public Quadruple(Object first, Object second, Object third, Object fourth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }
}
