/*
 * Boolean property descriptor, defaulting to true, whose value ReflogRoots reads once to decide
 * whether the walk of the logs directory follows symlinks.
 */
package bravarix;

import com.miratra.q.core.prop.QPropDescB;

class FollowSymlinksProperty extends com.miratra.q.core.prop.@QPropDescB(
        key = "nodecache.reflogRoots.followSymlinks",
        def = true,
        desc = "Specifies whether to follow symlinks in .git/logs directory when collecting reflogs " +
                "for the nodecache (you should change this property only if requested by our support)."
) BooleanProperty {
}
