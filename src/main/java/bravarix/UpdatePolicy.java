/*
 * Three update modes an Action keeps for its subclasses; Action starts with constant.
 */
package bravarix;

public enum UpdatePolicy {
    off,
    changing,
    constant
}
