/*
 * Declares an integer setting under the key ui.dpiFactor, limited to 1 through 2 with default 1,
 * for overriding the scaling factor: 1 is 100 percent, 2 is 200.
 */
package bravarix;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

class DpiFactorProperty extends @QPropDescI(key = "ui.dpiFactor", min = 1, max = 2, def = 1, desc =
  // @formatter:off
  "By default SmartGit tries to use the right scaling factor depending on the DPI setting of the operating system. On some systems (e.g. Linux), though, this does not work or needs tweaking. With this option you can set the dpiFactor to either `1` (= 100%) or `2` (200%)."
  // @formatter:on
  ) IntProperty {
}
