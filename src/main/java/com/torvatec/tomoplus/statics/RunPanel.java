package com.torvatec.tomoplus.statics;

/**
 * Row of two buttons, Apply then Close: the grid model's action panel, under the name this
 * package's dialogs use.
 */
class RunPanel extends com.torvatec.tomoplus.gridmodel.ActionPanel {
}
