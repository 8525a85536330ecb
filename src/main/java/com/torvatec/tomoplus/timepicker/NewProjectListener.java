/*
 * Receives the completed dialog and forwarded survey-map and multi-SEGY requests.
 */
package com.torvatec.tomoplus.timepicker;

public interface NewProjectListener {
	void newProject(NewProjectDialog dialog);
	void openSurveyMap(String fileName);
	void openMultiSegy(String fileName);
}
