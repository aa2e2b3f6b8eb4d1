/*
 * Joins the PartWriter and Deserializer contracts in one type.
 */
package bravarix;

public interface PartConverter extends PartWriter, Deserializer {
}
