/*
 * A single callback with no arguments and no result that throws no checked exception.
 */
package com.miratra.io;

public interface Action
{
	void execute();
}
