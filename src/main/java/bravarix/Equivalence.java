package bravarix;

/**
 * Lines of both sides, of which only some take part in the diff: the nth such line of a side
 * stands at line index getLineIndexA/B(n).
 */
public interface Equivalence extends Sized {

    String[] getLinesA();

    String[] getLinesB();

    int getLineIndexA(int uniqueIndex);

    int getLineIndexB(int uniqueIndex);
}
