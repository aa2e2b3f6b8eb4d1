/*
 * Declares the short commit-message length setting, allowed from 10 to 100000, default 100.
 */
package bravarix;

import com.miratra.q.core.prop.QPropDescI;

class ShortCommitLimit extends com.miratra.q.core.prop.@QPropDescI(key = "log.commitMessage.shortLimit", min = 10, max = 100000, def = 100, desc = "The maximum length for a short commit message.") IntProperty {
}
