package bravarix;

/**
 * The key bindings a {@link SectionLayout} hands out.
 */
public final class DisposableRegistry {
}
