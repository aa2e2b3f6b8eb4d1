package bravarix;

/**
 * Three constants, declared in the order good, depends_on_counterpart, bad.
 */
enum ChangeQuality {
    good,
    depends_on_counterpart,
    bad
}
