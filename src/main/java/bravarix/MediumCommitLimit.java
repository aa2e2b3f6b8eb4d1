/*
 * Declares the medium commit-message length setting, allowed from 10 to 100000, with a default of
 * 4096.
 */
package bravarix;

import com.miratra.q.core.prop.QPropDescI;

class MediumCommitLimit extends com.miratra.q.core.prop.@QPropDescI(key = "log.commitMessage.mediumLimit", min = 10, max = 100000, def = 4096, desc = "The maximum length for a medium-sized commit message") IntProperty {
}
