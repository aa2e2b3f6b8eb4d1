/*
 * Integer property descriptor that NodeCacheRegistry reads once to cap how many node caches stay
 * strongly held. It defaults to 0, meaning no limit, and entries past the cap remain only weakly
 * reachable.
 */
package bravarix;

import com.miratra.q.core.prop.QPropDescI;

class MaxCachesProperty extends com.miratra.q.core.prop.@QPropDescI(
        key = "nodecache.maxCachesToKeepInMemory",
        def = 0,
        desc = "Specifies the maximum number of node caches (used by Log-related operations) to keep " +
                "in memory (`0` denotes no limit)\n" +
                "\n" +
                "Usually it will be fine to keep all node caches in memory as they do not consume a " +
                "significant amount of RAM (compared to the rest of SmartGit). If you are working with " +
                "multiple huge repositories, it may make sense to lower the limit."
) IntProperty {
}
