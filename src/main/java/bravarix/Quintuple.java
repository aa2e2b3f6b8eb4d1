/*
 * Holds five values of any type, fixed at construction and visible only within the package.
 */
package bravarix;

final class Quintuple {
	final Object first;
	final Object second;
	final Object third;
	final Object fourth;
	final Object fifth;

	Quintuple(Object first, Object second, Object third, Object fourth, Object fifth) {
		this.first = first;
		this.second = second;
		this.third = third;
		this.fourth = fourth;
		this.fifth = fifth;
	}
}
