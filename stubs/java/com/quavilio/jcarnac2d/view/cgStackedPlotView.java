// Stand-in for the absent 2D plotting toolkit (com.quavilio.jcarnac2d), written from the project's calls only.
package com.quavilio.jcarnac2d.view;

/**
 * A cgPlotView holding further cgPlotViews laid over each other: they share its
 * transformation, scroll position and view filter, and each draws its own model.
 */
public class cgStackedPlotView extends cgPlotView {

	public cgStackedPlotView() {
	}
}
