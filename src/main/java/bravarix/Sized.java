package bravarix;

/**
 * The number of elements on each side of a comparison.
 */
public interface Sized {

    int sizeA();

    int sizeB();
}
