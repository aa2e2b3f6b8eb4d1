/*
 * Reads two integer settings once, when the class is initialized: the maximum pixel width for refs
 * in the log graph (default 200) and the maximum character length of rename text (default 30). The
 * constructor only passes its arguments on to GraphRowRenderer.
 */
package bravarix;

import com.miratra.q.core.prop.QPropDescI;

import java.util.List;

public class LogGraphProps extends GraphRowRenderer {

	/**
	 * static final, so the value is read once at class initialization and later changes to the
	 * property are not seen.
	 */
	static final int MAX_REFS_LENGTH =
		new @QPropDescI
			(
				key = "log.graph.maxRefsLength",
				desc = "Use this system property to specify the maximum horizontal space (in pixels) which may be occupied by refs in the Log graph. If there are more refs than maximum available space, display will be truncated by an 'N refs' box.",
				def = 200
			)
			MaxRefsLengthProp()
			.getValue();

	static final int MAX_RENAME_TEXT_LENGTH =
		new @QPropDescI
			(
				key = "log.graph.maxRenameTextLength",
				desc = "Use this system property to specify the maximum length (in characters) which may be used to denote renames. If the default rename text will exceed this limit, a shortened version of the rename text will be displayed.",
				def = 30
			)
			MaxRenameTextLengthProp()
			.getValue();

	public LogGraphProps(List list, RowColumn graphColumn) {
		super(list, graphColumn);
	}
}
