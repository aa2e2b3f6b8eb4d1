/*
 * Text setting for the weekday-name pattern, default EEEE for full names, E for shortened.
 */
package bravarix;

import com.miratra.q.core.prop.QPropDescS;

class WeekdayFormatProp extends com.miratra.q.core.prop.@QPropDescS(key = "ui.verboseDate.weekdayFormat", def = "EEEE", desc = "The format pattern used for displaying the week day name. EEEE = fully, E = shortened") StringProperty {
	
}
