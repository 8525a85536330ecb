package com.torvatec.segyheaderviewer;

/**
 * The Extract and Close buttons of SEGYHeaderExtractPanel; the same panel as ActionPanel.
 */
class ActionPanel0 extends ActionPanel {
}
