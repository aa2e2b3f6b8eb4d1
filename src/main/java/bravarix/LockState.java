/*
 * Lock for one repository root: the request that owns it, if any, and the requests waiting for it.
 */
package bravarix;

import java.util.ArrayList;
import java.util.List;

class LockState
{
	final List waiters = new ArrayList();

	LockRequest owner;
}
