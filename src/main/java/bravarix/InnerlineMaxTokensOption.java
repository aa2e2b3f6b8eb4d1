/*
 * Declares an integer property through its annotation, with a default of 1,000,000 and no maximum
 * or alternate key.
 */
package bravarix;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

class InnerlineMaxTokensOption extends @QPropDescI(key = "compare.innerlineMaxTokens", def = 1_000_000,
        desc = "The maximum number of tokens for which inner-changes will be calculated. For a huge number of tokens, the calculation may require significant memory.") IntProperty {
}
