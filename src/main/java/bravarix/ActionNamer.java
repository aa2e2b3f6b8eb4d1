/*
 * Name lookup type with no members beyond ActionNameProvider; ActionRegistry2 implements it.
 */
package bravarix;

public interface ActionNamer extends ActionNameProvider {
}
