/*
 * Boolean setting, default true, for showing the weekday name for times within the last seven
 * days.
 */
package bravarix;

import com.miratra.q.core.prop.QPropDescB;

class ShowDayForLastWeekProp extends com.miratra.q.core.prop.@QPropDescB(key = "ui.verboseDate.showDayForLastWeek", def = true, desc = "For times from the last 7 days, show the week day name.") BooleanProperty {
	
}
