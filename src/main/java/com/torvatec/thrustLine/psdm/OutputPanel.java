/*
 * Builds a form panel that asks for an output SEGY file, with the label, default file name and
 * file-type filter chosen from app.MIG_TYPE, and adds a CRG radio button only for the VDCUBE type.
 * The constructor sets name and typename before calling init(), which builds the FilePanel from
 * them, and only then fills in the default name. Callers read the chosen name with getOutFileName,
 * a derived "_crp.sgy" name with getOutFileName1, and the button state as 1 or 0 with
 * getOutputCRG. isComplete fails only when no file name is set.
 */
package com.torvatec.thrustLine.psdm;

import com.torvatec.FileNameManager;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.FormPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JRadioButton;

public class OutputPanel extends FormPanel {

	public FilePanel outFileBrowsePanel;
	private JRadioButton outCRGBtn;
	private String name;
	private String typename;
	private psdmApp app;

	public OutputPanel(psdmApp app) {
		super();
		this.app = app;
		String segyName = null;
		String crpFileName = null;
		
		// If MIG_TYPE matches no branch, segyName, name and typename all stay null, and init()
		// then falls back to a generic label.
		if (app.MIG_TYPE == app.PSTM) {
			segyName = FileNameManager.getNewProcessBaseFileName("_pstm.", ".sgy");
			crpFileName = FileNameManager.getFileName(segyName, "_crp.sgy");
			name = "Output SEGY File for CRP Stack";
			typename = "*_pstm*.sgy";
		}else if (app.MIG_TYPE == app.DEMIG) {
			segyName = FileNameManager.getNewProcessBaseFileName("_demig.", ".sgy");
			name = "Output SEGY File for Unmigrated Stack";
			typename = "*_demig*.sgy";
		}else if (app.MIG_TYPE == app.PSDM) {
			segyName = FileNameManager.getNewProcessBaseFileName("_psdm.", ".sgy");
			crpFileName = FileNameManager.getFileName(segyName, "_crp.sgy");
			name = "Output SEGY File for CRP Stack";
			typename = "*_psdm*.sgy";
		}else if (app.MIG_TYPE == app.DEPTHM) {
			segyName = FileNameManager.getNewProcessBaseFileName("_velmod_postdm.", ".sgy");
			name = "Output SEGY File for Post-Stack Migration";
			typename = "*_velmod_postdm*.sgy";
		}else if (app.MIG_TYPE == app.VDCUBE) {
			segyName = FileNameManager.getNewProcessBaseFileName("_vdcube.", ".sgy");
			name = "Output SEGY File for VDCUBE";
			typename = "*_vdcube*.sgy";
		}else if (app.MIG_TYPE == app.VTCUBE) {
			segyName = FileNameManager.getNewProcessBaseFileName("_vtcube.", ".sgy");
			name = "Output SEGY File for VTCUBE";
			typename = "*_vtcube*.sgy";
		}

		// init() must run before setFileName because it is what creates outFileBrowsePanel.
		init();
		outFileBrowsePanel.setFileName(segyName);

	}

	private void init() {
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		this.setLayout(layout);
		// Output SEGY file

		if (this.name == null)
			this.name = "Output SEGY File";
		// The same name serves as both FilePanel text arguments; typename may be null here when no
		// migration type matched.
		outFileBrowsePanel = new FilePanel(name, name, 1, true, typename);
		outFileBrowsePanel.setColumns(30);

		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(0, 0, 0, 0);
		layout.setConstraints(outFileBrowsePanel, c);
		this.add(outFileBrowsePanel);
		
		
		// The button is always created so getOutputCRG can read it, but it is only added for
		// VDCUBE; for other types it can't be clicked, so getOutputCRG returns 0.
		outCRGBtn = new JRadioButton("Output VDCUBE CRG Gather");

		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 0, 0, 0);
		layout.setConstraints(outCRGBtn, c);
		if (app.MIG_TYPE == app.VDCUBE)
			this.add(outCRGBtn);

	}
	private void setExtention(String extension) {
		outFileBrowsePanel.setExtensionName(extension);
	}
	

	public String getOutFileName() {
		return outFileBrowsePanel.getFileName();
	}
	public String getOutFileName1() {
		
		return  FileNameManager.getFileName(getOutFileName(), "_crp.sgy");

	}
	public int getOutputCRG(){
	
		if(outCRGBtn.isSelected())
			return 1;
		
		return 0;
	}

	@Override
	public boolean isComplete() {
		// The flag is set before the check, so it records that a check ran even when the result is
		// incomplete.
		completeChecked = true;

		// Check output file
		if (this.getOutFileName() == null) {
			this.incompleteReason = "Output file is not specified.";
			return false;
		}

		return true;
	}
	/**
	 * Updates both the stored filter and the existing file panel, so it works only after
	 * construction.
	 */
	public void setFilePanelTypeName(String typeName){
		 
		 typename = typeName;
		 outFileBrowsePanel.setExtensionName(typename);
	}

}
