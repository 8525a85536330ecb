/*
 * Builds a modal dialog of independent radio buttons, one per processing step, from which the user
 * picks the steps a processing sequence runs. init adds a button only when its slot in
 * ProcessType.dialogFlag is 1, and preselects it when the same slot in ProcessType.sequence is 1.
 * Callers read the choice back through the get methods, each returning 1 or 0. OK hides the
 * dialog, which keeps its state readable, and then notifies the one registered Listener. When the
 * stack step is shown, a Select Shot button runs an input loop that stores a validated shot list
 * in shotList.
 */
package com.torvatec.thrustLine.postp;

import com.torvatec.gui.util.WindowUtil;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.border.EtchedBorder;

/**
 * This is the class to fullfil the establish of processing sequence.
 */

public class ProcessingTypeDialog extends JDialog {

	// ----- GUI components
	private JRadioButton balance1RBtn;
	private JRadioButton mute0TraceRBtn;
	private JRadioButton d2tRBtn;
	private JRadioButton deconRBtn;
	private JRadioButton tvswRBtn;
	private JRadioButton fxdeconBtn;

	private JRadioButton wbpfRBtn;

	private JRadioButton t2dRBtn;
	private JRadioButton balance2RBtn;
	private JRadioButton agcRBtn;
	private JRadioButton mute1TraceRBtn;
	private JRadioButton mute2TraceRBtn;
	private JRadioButton killTraceRBtn;
	private JRadioButton calculate_staticsRBtn;
	private JRadioButton apply_staticsRBtn;
	/**
	 * Second occurrences of the domain conversion and band-pass steps, driven by slots 16 to 18
	 * rather than 3, 6 and 8.
	 */
	private JRadioButton d2tRBtn2;
	private JRadioButton wbpf2RBtn;
	private JRadioButton t2dRBtn2;
	private JRadioButton stackRBtn;

	/**
	 * Last shot list entered through selectShot, or null when none was entered or the last prompt
	 * was cancelled; it is kept only as text, checked but not expanded into shot numbers here.
	 */
	public String shotList = null;

	// ----- Listener
	public static interface Listener {
		/**
		 * Called from ok after the dialog is hidden, so an implementation can still read the get
		 * methods.
		 */
		void ProcessingTypeDialog_OK();

	}

	private Listener listener = null;

	/**
	 * Only one listener is held, so a second call replaces the first; with none set, OK just hides
	 * the dialog.
	 */
	public void addListener(Listener listener) {
		this.listener = listener;
	}

	// ----- Constructor
	public ProcessingTypeDialog(Frame frame) {
		// Modal, so showing the dialog blocks the caller until OK hides it or close disposes it.
		super(frame, true);
		setTitle("Processing Sequence");
		init();
	}

	// ----- make GUI
	private void init() {
		Container contentPane = getContentPane();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		contentPane.setLayout(layout);
		// rbtnIndex walks ProcessType name indices alongside the rows. It starts at 2 and is
		// bumped before the first lookup, so the name index runs one ahead of the dialogFlag slot:
		// mute0 uses flag 2 and name 3, and stack uses flag 19 and name 20. Buttons with fixed
		// labels still bump it to keep that offset.
		int rbtnIndex = 2;
		int row = 0;
		// Top inset for the mute1 row: it stays 5 while balance1 is hidden and drops to 0 once
		// balance1 is shown.
		int muteTopInset = 5;

		// --------------------------------------------------//
		// Group 1 //
		// --------------------------------------------------//
		// balance //
		balance1RBtn = new JRadioButton("Trace Balancing");
		rbtnIndex++;
		c.gridx = 0;
		// Each button takes its own row whether or not it is added; a row left without a component
		// has no height in GridBagLayout, so a hidden step leaves no gap.
		c.gridy = row++;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(5, 10, 0, 10);
		layout.setConstraints(balance1RBtn, c);
		if (ProcessType.dialogFlag[1] == 1) {
			contentPane.add(balance1RBtn);
			muteTopInset = 0;
		}
		// trace mute //
		mute0TraceRBtn = new JRadioButton(ProcessType.getName(rbtnIndex++));
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 10, 0, 10);
		layout.setConstraints(mute0TraceRBtn, c);
		if (ProcessType.dialogFlag[2] == 1)
			contentPane.add(mute0TraceRBtn);
		// d-->t //
		d2tRBtn = new JRadioButton(ProcessType.getName(rbtnIndex++));
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 10, 0, 10);
		layout.setConstraints(d2tRBtn, c);
		if (ProcessType.dialogFlag[3] == 1)
			contentPane.add(d2tRBtn);
		// decon //
		deconRBtn = new JRadioButton(ProcessType.getName(rbtnIndex++));
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 10, 0, 10);
		layout.setConstraints(deconRBtn, c);
		if (ProcessType.dialogFlag[4] == 1)
			contentPane.add(deconRBtn);
		// Time-variant spectral whitening //
		tvswRBtn = new JRadioButton(" Time-Variant Spectral Whitening");
		// No name is looked up for this step, but the index still skips name 6 so that wbpf reads
		// name 7.
		rbtnIndex++;
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 10, 0, 10);
		layout.setConstraints(tvswRBtn, c);
		if (ProcessType.dialogFlag[5] == 1)
			contentPane.add(tvswRBtn);
		// Wiener band-pass filter //
		wbpfRBtn = new JRadioButton(ProcessType.getName(rbtnIndex++));
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 10, 0, 10);
		layout.setConstraints(wbpfRBtn, c);
		if (ProcessType.dialogFlag[6] == 1)
			contentPane.add(wbpfRBtn);
		// FX decon //
		fxdeconBtn = new JRadioButton(ProcessType.getName(rbtnIndex++));
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 10, 0, 10);
		layout.setConstraints(fxdeconBtn, c);
		// fxdecon uses slot 7 although it sits below wbpf in slot 6; the sequence reads at the end
		// of init keep the same pairing.
		if (ProcessType.dialogFlag[7] == 1)
			contentPane.add(fxdeconBtn);
		// t-->d //
		t2dRBtn = new JRadioButton(ProcessType.getName(rbtnIndex++));
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 10, 0, 10);
		layout.setConstraints(t2dRBtn, c);
		if (ProcessType.dialogFlag[8] == 1)
			contentPane.add(t2dRBtn);
		// balance //
		balance2RBtn = new JRadioButton("Trace Balancing");
		rbtnIndex++;
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 10, 0, 10);
		layout.setConstraints(balance2RBtn, c);
		if (ProcessType.dialogFlag[9] == 1)
			contentPane.add(balance2RBtn);
		// AGC //
		agcRBtn = new JRadioButton(ProcessType.getName(rbtnIndex++));
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 10, 0, 10);
		layout.setConstraints(agcRBtn, c);
		if (ProcessType.dialogFlag[10] == 1)
			contentPane.add(agcRBtn);
		// trace mute //
		mute1TraceRBtn = new JRadioButton(ProcessType.getName(rbtnIndex++));
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		// The only row whose top inset depends on whether balance1 was added.
		c.insets = new Insets(muteTopInset, 10, 0, 10);
		layout.setConstraints(mute1TraceRBtn, c);
		if (ProcessType.dialogFlag[11] == 1)
			contentPane.add(mute1TraceRBtn);
		// trace mute //
		mute2TraceRBtn = new JRadioButton(ProcessType.getName(rbtnIndex++));
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 10, 0, 10);
		layout.setConstraints(mute2TraceRBtn, c);
		if (ProcessType.dialogFlag[12] == 1)
			contentPane.add(mute2TraceRBtn);
		// Trace kill //
		killTraceRBtn = new JRadioButton(ProcessType.getName(rbtnIndex++));
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 10, 0, 10);
		layout.setConstraints(killTraceRBtn, c);
		if (ProcessType.dialogFlag[13] == 1)
			contentPane.add(killTraceRBtn);
		// calculate static corrections //
		calculate_staticsRBtn = new JRadioButton(ProcessType.getName(rbtnIndex++));
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 10, 0, 10);
		layout.setConstraints(calculate_staticsRBtn, c);
		if (ProcessType.dialogFlag[14] == 1)
			contentPane.add(calculate_staticsRBtn);
		// apply residual static corrections //
		apply_staticsRBtn = new JRadioButton(ProcessType.getName(rbtnIndex++));
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 10, 0, 10);
		layout.setConstraints(apply_staticsRBtn, c);
		if (ProcessType.dialogFlag[15] == 1)
			contentPane.add(apply_staticsRBtn);
		// open the residual statics dialog when selected
		ActionListener al = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The listener runs after the toggle, so isSelected reports the new state:
				// checking the button opens the residual statics dialog, and unchecking it does
				// nothing.
				if (!apply_staticsRBtn.isSelected())
					return;
				// The parent is the frame that owns this dialog, found through the component
				// hierarchy.
				Frame frame = JOptionPane.getFrameForComponent(ProcessingTypeDialog.this);
				ResidualStaticsDialog dlg = new ResidualStaticsDialog(frame);
				dlg.pack();
				WindowUtil.show(frame, dlg);
			}
		};
		apply_staticsRBtn.addActionListener(al);

		// ----- 2nd d-->t domain //
		d2tRBtn2 = new JRadioButton(ProcessType.getName(rbtnIndex++));
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 10, 0, 10);
		layout.setConstraints(d2tRBtn2, c);
		if (ProcessType.dialogFlag[16] == 1)
			contentPane.add(d2tRBtn2);
		// ----- 2nd Weiner band-pass filter //
		wbpf2RBtn = new JRadioButton(ProcessType.getName(rbtnIndex++));
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 10, 0, 10);
		layout.setConstraints(wbpf2RBtn, c);
		if (ProcessType.dialogFlag[17] == 1)
			contentPane.add(wbpf2RBtn);
		// ----- 2nd t-->d domain //
		t2dRBtn2 = new JRadioButton(ProcessType.getName(rbtnIndex++));
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 10, 0, 10);
		layout.setConstraints(t2dRBtn2, c);
		if (ProcessType.dialogFlag[18] == 1)
			contentPane.add(t2dRBtn2);
		// stack //
		stackRBtn = new JRadioButton(ProcessType.getName(rbtnIndex++));
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 10, 0, 10);
		layout.setConstraints(stackRBtn, c);
		if (ProcessType.dialogFlag[19] == 1) {
			contentPane.add(stackRBtn);
			// ----- button to select shots, on the same row as stack //
			JButton listBtn = new JButton(" Select Shot ");
			listBtn.setBorder(new EtchedBorder());
			c.gridx = 0;
			// Step back to the stack row so the button shares it, offset 80 pixels from the cell's
			// left edge; the later row++ restores the counter for the OK row.
			row--;
			c.gridy = row;
			c.weightx = 0;
			c.weighty = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(0, 80, 0, 10);
			layout.setConstraints(listBtn, c);
			contentPane.add(listBtn);
			row++;
			ActionListener l = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					selectShot();
				}
			};
			listBtn.addActionListener(l);
		}

		// OK button
		JButton okButton = new JButton("OK");
		// OK is added whatever the flags say, on the first row after the last step.
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(10, 0, 10, 0);
		layout.setConstraints(okButton, c);
		contentPane.add(okButton);
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ok();
			}
		};
		okButton.addActionListener(l);
		//----- set default button selected
		balance1RBtn.setSelected(ProcessType.sequence[1]==1);
		mute0TraceRBtn.setSelected(ProcessType.sequence[2]==1);
		d2tRBtn.setSelected(ProcessType.sequence[3]==1);
		deconRBtn.setSelected(ProcessType.sequence[4]==1);
		tvswRBtn.setSelected(ProcessType.sequence[5]==1);
		fxdeconBtn.setSelected(ProcessType.sequence[7]==1);
		wbpfRBtn.setSelected(ProcessType.sequence[6]==1);
		t2dRBtn.setSelected(ProcessType.sequence[8]==1);
		balance2RBtn.setSelected(ProcessType.sequence[9]==1);
		agcRBtn.setSelected(ProcessType.sequence[10]==1);
		mute1TraceRBtn.setSelected(ProcessType.sequence[11]==1);
		mute2TraceRBtn.setSelected(ProcessType.sequence[12]==1);
		killTraceRBtn.setSelected(ProcessType.sequence[13]==1);
		calculate_staticsRBtn.setSelected(ProcessType.sequence[14]==1);
		apply_staticsRBtn.setSelected(ProcessType.sequence[15]==1);
		d2tRBtn2.setSelected(ProcessType.sequence[16]==1);
		wbpf2RBtn.setSelected(ProcessType.sequence[17]==1);
		t2dRBtn2.setSelected(ProcessType.sequence[18]==1);
		stackRBtn.setSelected(ProcessType.sequence[19]==1);
	}

	/** The method will be called when ok button is clicked */
	private void ok() {
		// The dialog is hidden rather than disposed, so the buttons keep their state for the get
		// methods and the dialog can be shown again.
		setVisible(false);
		if (listener != null)
			listener.ProcessingTypeDialog_OK();
	}

	/** Close the window */
	public void close() {
		this.setVisible(false);
		// Unlike ok, this notifies no listener and releases the window's resources.
		this.dispose();
	}

	// The following functions return the value of radiobutton
	public int getBalance1() {
		// Each getter returns 1 when its button is checked and 0 otherwise, the same 1/0 encoding
		// that init reads from ProcessType.sequence; a hidden button still reports its preset
		// state.
		int result = 0;
		if (balance1RBtn.isSelected())
			result = 1;
		return result;
	}

	public int getBalance2() {
		int result = 0;
		if (balance2RBtn.isSelected())
			result = 1;
		return result;
	}

	public int getD2T() {
		int result = 0;
		if (d2tRBtn.isSelected())
			result = 1;
		return result;
	}

	public int getD2T2() {
		int result = 0;
		if (d2tRBtn2.isSelected())
			result = 1;
		return result;
	}

	public int getT2D() {
		int result = 0;
		if (t2dRBtn.isSelected())
			result = 1;
		return result;
	}

	public int getT2D2() {
		int result = 0;
		if (t2dRBtn2.isSelected())
			result = 1;
		return result;
	}

	public int getDecon() {
		int result = 0;
		if (deconRBtn.isSelected())
			result = 1;
		return result;
	}

	public int getTVSW() {
		int result = 0;
		if (tvswRBtn.isSelected())
			result = 1;
		return result;
	}

	public int getWBPF() {
		int result = 0;
		if (wbpfRBtn.isSelected())
			result = 1;
		return result;
	}

	public int getAGC() {
		int result = 0;
		if (agcRBtn.isSelected())
			result = 1;
		return result;
	}

	public int getFXDecon() {
		int result = 0;
		if (fxdeconBtn.isSelected())
			result = 1;
		return result;
	}

	public int getMute0() {
		int result = 0;
		if (mute0TraceRBtn.isSelected())
			result = 1;
		return result;
	}

	public int getMute1() {
		int result = 0;
		if (mute1TraceRBtn.isSelected())
			result = 1;
		return result;
	}

	public int getMute2() {
		int result = 0;
		if (mute2TraceRBtn.isSelected())
			result = 1;
		return result;
	}

	public int getKill() {
		int result = 0;
		if (killTraceRBtn.isSelected())
			result = 1;
		return result;
	}

	public int getCalculate_statics() {
		int result = 0;
		if (calculate_staticsRBtn.isSelected())
			result = 1;
		return result;
	}

	public int getApply_statics() {
		int result = 0;
		if (apply_staticsRBtn.isSelected())
			result = 1;
		return result;
	}

	public int getWBPF2() {
		int result = 0;
		if (wbpf2RBtn.isSelected())
			result = 1;
		return result;
	}

	public int getStack() {
		int result = 0;
		if (stackRBtn.isSelected())
			result = 1;
		return result;
	}

	private void selectShot() {
		// ----- show input dialog to get shot number from user
		String msg = "Selected shots: 5-80/2,90,92,95";
		while (true) {
			// shotList is overwritten on every pass, so a rejected entry comes back as the default
			// text. Cancel returns null, which both checks accept, so the loop ends with shotList
			// cleared.
			shotList = JOptionPane.showInputDialog(this, msg, shotList);
			if (!checkData(shotList)) {
				JOptionPane.showMessageDialog(this, "Input is invalid.", "Error", JOptionPane.ERROR_MESSAGE);
				continue;
			}
			// Runs only after checkData passes, so it sees only digits, whitespace, commas, dashes
			// and slashes.
			if (!checkFormat(shotList)) {
				JOptionPane.showMessageDialog(this, "Input is invalid.", "Error", JOptionPane.ERROR_MESSAGE);
				continue;
			}
			break;
		}
	}

	/** Check the data type */
	private boolean checkData(String data) {
		// Null from Cancel and blank input both count as valid.
		if (data == null)
			return true;
		data = data.trim();
		if (data.length() == 0)
			return true;
		char[] chars = data.toCharArray();
		Character comma = new Character(',');
		Character dash = new Character('-');
		Character slash = new Character('/');
		// Only the character set is checked here; placement is left to checkFormat, so '5--/'
		// passes this stage.
		for (int i = 0; i < chars.length; i++) {
			if (Character.isDigit(chars[i]) || Character.isWhitespace(chars[i]))
				continue;
			else {
				Character c = new Character(chars[i]);
				if (c.compareTo(comma) == 0)
					continue;
				if (c.compareTo(dash) == 0)
					continue;
				if (c.compareTo(slash) == 0)
					continue;
				return false;
			}
		}
		return true;
	}

	/** Check whether the data obey the rule or not. */
	private boolean checkFormat(String data) {
		// The data itself is not trimmed, but each token is. Empty tokens between commas are
		// skipped, so '5,,6' is accepted.
		if (data == null || data.length() == 0)
			return true;
		StringTokenizer tokenizer = new StringTokenizer(data, ",");
		Character dash = new Character('-');
		Character slash = new Character('/');
		while (tokenizer.hasMoreElements()) {
			String token = tokenizer.nextToken().trim();
			int length = token.length();
			if (length == 0)
				continue;
			boolean isDigit = true;
			for (int i = 0; i < length; i++) {
				char c = token.charAt(i);
				if (c == '-' || c == '/') {
					isDigit = false;
					break;
				}
			}
			// A token with neither '-' nor '/' must parse as a positive int. '0' fails the sign
			// test, while '1 2' and values beyond int range fail through the caught exception.
			if (isDigit) {
				try {
					int shot = Integer.parseInt(token);
					if (shot <= 0)
						return false;
				}
				catch (Exception e) {
					return false;
				}
				continue;
			}
			// find '-' and '/' //
			int start = 0;
			int dashIndex = token.indexOf("-");
			int slashIndex = token.indexOf("/");
			// A range needs a dash that is neither first nor last, and any slash must be neither
			// first nor last; '-5' and '5/2' fail here.
			if (dashIndex == -1 || dashIndex == 0 || dashIndex == length - 1 || slashIndex == 0
					|| slashIndex == length - 1)
				return false;

			if (slashIndex != -1) {
				// The step must follow the range, so '5/2-8' fails.
				if (dashIndex > slashIndex)
					return false;
			}
			// start is always 0, so s1 is everything before the dash. For '5-80/2' the dash is at
			// 1 and the slash at 4, giving s1 '5', s2 '80' and s3 '2'.
			String s1 = token.substring(start, dashIndex);
			String s2 = null, s3 = null;
			if (slashIndex == -1)
				s2 = token.substring(dashIndex + 1, length);
			else {
				s2 = token.substring(dashIndex + 1, slashIndex);
				s3 = token.substring(slashIndex + 1, length);
			}
			int startShot = 0, endShot = 0, step = 1;
			try {
				// parseInt does not trim, so '5 - 80' fails on '5 '. A second dash, as in '5-6-7',
				// leaves s2 as '6-7', which also throws.
				startShot = Integer.parseInt(s1);
				endShot = Integer.parseInt(s2);
				if (s3 != null)
					step = Integer.parseInt(s3);
				// Tracing '5-80/2': start 5, end 80 and step 2 pass. '80-5' fails because start
				// exceeds end, and '5-80/0' fails on the step; without a slash the step stays 1.
				if (startShot < 1 || endShot < 1 || startShot > endShot || step <= 0)
					return false;
			}
			catch (Exception e) {
				return false;
			}
		}
		// nothing wrong was found
		return true;
	}// end checkFormat
}
