/*
 * Declares an integer property through its annotation, with a default of 1,000,000 and a cap of
 * 100,000,000. It is also read under an alternate key that differs only in letter case.
 */
package bravarix;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

class InnerlineMaxComputationStepsOption extends @QPropDescI(key="compare.innerlineMaxComputationSteps", def = 1_000_000, max = 100_000_000,
desc = "Specifies the maximum number of computation steps for the token-based diff part " +
    "(for a single left block vs. right block comparison). " +
    "Increasing this value may result in a significantly slower UI.",
alternates = "compare.innerLineMaxComputationSteps") IntProperty
{
}
