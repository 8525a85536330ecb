package com.torvatec.tomoplus.traveltime;

/**
 * Row of two buttons, Apply then Close: the grid model's action panel, under the name this
 * package's dialogs use.
 */
class ActionPanel extends com.torvatec.tomoplus.gridmodel.ActionPanel {
}
