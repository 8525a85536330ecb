/*
 * Callback interface that passes a status string on for display.
 */
package com.torvatec.tomoplus;

public interface DisplayListener {
       void statsStsDisplay(String str);
}
