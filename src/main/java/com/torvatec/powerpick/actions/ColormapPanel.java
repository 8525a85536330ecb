/*
 * Shows one named color array from a ColormapEditor as a grid of color buttons and lets the user
 * edit it in place. A single click changes a button's interpolation mark, and the second click of
 * a double click opens a color chooser for that index. In mode 0, each pair of consecutive marked
 * indexes then gets a linear ramp between their colors. A Rotate slider shifts the whole array
 * cyclically. Each edit writes into _colorArray, copies the result onto the button backgrounds and
 * sends a COLORARRAY_CHANGED event through _edit.notifyListeners.
 */
package com.torvatec.powerpick.actions;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ColormapPanel extends JPanel {
	private MyButtonComponent[] _colorButtons;
	private JPanel _colorButtonPanel;

	private JCheckBox _checkBox;
	private JPanel _checkBoxPanel;

	private JLabel _attributeLabel;
	private JSlider _attributeSlider;
	private JPanel _attributePanel;

	private ColormapEditor _edit;
	private Color[] _colorArray;
	private String _arrayName;

	/**
	 * Mode 3 makes a single click only clear a mark, and any other mode makes it toggle. Only mode
	 * 0 runs linearInterpolation and marks an index whose color was just chosen.
	 */
	private int _interpolationMode = 3;

	private boolean[] _interpolationPoint;

	private boolean SINGLE_CLICK = false;

	private int _width, _height;
	private Dimension _size;
	private int _yoffset;

	private int prevSliderValue = 0;

	class MyButtonComponent extends JButton {
		private int _buttonNumber;

		public void setButtonNumber(int buttonNumber) {
			this._buttonNumber = buttonNumber;
		}

		public int getButtonNumber() {
			return _buttonNumber;
		}

		@Override
		protected void processMouseEvent(MouseEvent mouseevent) {
			// This runs before the button's own handling, so the action fired on release sees this
			// click's count. Count 1 takes the marking branch and count 2 opens the chooser, so a
			// double click also runs the marking branch on its first click.
			int i = mouseevent.getClickCount();
			if (i == 1)
				SINGLE_CLICK = true;
			else if (i == 2)
				SINGLE_CLICK = false;

			super.processMouseEvent(mouseevent);
		}

		public MyButtonComponent() {
		}
	}

	class ButtonListener implements ActionListener {
		public void actionPerformed(ActionEvent actionevent) {
			MyButtonComponent mybuttoncomponent = (MyButtonComponent) actionevent
					.getSource();
			int i = mybuttoncomponent.getButtonNumber();
			if (SINGLE_CLICK) {
				SINGLE_CLICK = false;
				if (_interpolationMode == 3) {
					setInterpolationPoint(i, false);
					BevelBorder bevelBorder = new BevelBorder(BevelBorder.RAISED, Color.lightGray, Color.darkGray);
					_colorButtons[i].setBorder(bevelBorder);
				} else {
					// Outside mode 3 a marked button is unmarked and raised. The method then
					// returns, so the ramp pass below does not run for that click.
					if (isInterpolationPoint(i)) {
						setInterpolationPoint(i, false);
						BevelBorder bevelBorder = new BevelBorder(BevelBorder.RAISED, Color.lightGray, Color.darkGray);
						_colorButtons[i].setBorder(bevelBorder);
						return;
					}
					setInterpolationPoint(i, true);
					BevelBorder bevelBorder = new BevelBorder(BevelBorder.LOWERED, Color.lightGray, Color.darkGray);
					_colorButtons[i].setBorder(bevelBorder);
				}
			} else {
				Color color = JColorChooser.showDialog(ColormapPanel.this,
						"Color Chooser", _colorArray[i]);
				// Cancelling the chooser gives null, which leaves colors, marks and ramps
				// unchanged.
				if (color == null)
					return;
				// new Color(rgb) drops the alpha bits, so buttons always show opaque colors. If
				// this throws, a non-modal message appears and the array keeps its old color.
				try {
					_colorButtons[i].setBackground(new Color(color.getRGB()));
				} catch (Exception exception) {
					JOptionPane optionpane = new JOptionPane(
							"Please check the selected color.", JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION);
					JFrame jframe = new JFrame();
					JDialog jdialog = optionpane.createDialog(jframe, "Error");
					jdialog.setModal(false);
					jdialog.setVisible(true);
					return;
				}
				_colorArray[i] = color;
				_edit.notifyListeners(new ColormapEvent(_edit,
						_colorArray, _arrayName, ColormapEvent.COLORARRAY_CHANGED));
				// In mode 0 an edited color becomes a ramp end point at once.
				if (_interpolationMode == 0) {
					setInterpolationPoint(i, true);
					_colorButtons[i].setBorder(new BevelBorder(BevelBorder.LOWERED, Color.lightGray,
							Color.darkGray));
				}
			}
			// Pairs each marked index with the next marked one, left to right. Marks at 2, 5 and 9
			// ramp 2..5 and then 5..9, and the shared end 5 keeps its color. k is set only after
			// j, so once it is set k > j >= 0.
			int j = -1;
			int k = -1;
			int l = getNumOfColors();
			for (int i1 = 0; i1 < l; i1++) {
				if (isInterpolationPoint(i1)) {
					if (j < 0 && k < 0)
						j = i1;
					else
						k = i1;
				}
				if (k > 0) {
					switch (_interpolationMode) {
					case 0:
						linearInterpolation(j, k);
						break;
					}
					j = k;
					k = -1;
				}
			}

			_colorButtonPanel.repaint();
		}
	}

	public ColormapPanel(ColormapEditor edit, String arrayName) {
		setBorder(BorderFactory.createTitledBorder(""));
		_edit = edit;
		_colorArray = _edit.getColorArray(arrayName);
		_arrayName = arrayName;

		// Button indexes are used directly on _interpolationPoint, so this size must be at least
		// the array's length.
		int l = _edit.getColorArraySize(arrayName);
		_interpolationPoint = new boolean[l];
		for (int j4 = 0; j4 < l; j4++)
			setInterpolationPoint(j4, false);

		// Preferred width and height for the panel
		_yoffset = 15;
		_width = 300;
		_height = 200;

		createColorButtonPanel();
		// The index checkbox and the Rotate slider are built and added only when there is more
		// than one color.
		if (l > 1) {
			createCheckBoxPanel();
			createAttributePanel();
		}

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setBorder(new EmptyBorder(20, 20, 20, 20));
		setAlignmentX(Component.CENTER_ALIGNMENT);

		add(_colorButtonPanel);
		if (l > 1) {
			add(_checkBoxPanel);
			add(_attributePanel);
		}
	}

	private void createColorButtonPanel() {
		int n = _colorArray.length;

		// Create Color Tables with buttons
		_colorButtonPanel = new JPanel();

		// Default button size from the panel area per color
		int defaultSize = (int) Math.ceil(Math.sqrt(_width * _height / n));
		// set minimum button size
		if (defaultSize < 25)
			defaultSize = 25;

		// When the default button size is too small
		// the actual button size may become very large in the GridLayout
		// Setting the default GridLayout
		// may not work in some environments when few colors are used
		// So rows can be zero to use the default layout

		int columns = _width / defaultSize;
		int rows = _height / defaultSize;

		// The button side starts at ceil(sqrt(300*200/n)), with a floor of 25, and shrinks until a
		// rows x columns grid of the preferred area holds all n. For n = 16 it starts at 62 (4 x 3
		// cells) and stops at 50 (6 x 4). For n = 256 it starts at 25, so the loop never runs.
		while ((rows * columns < n) && (defaultSize > 25)) {
			defaultSize--;
			columns = _width / defaultSize;
			rows = _height / defaultSize;
		}
		// Above the 25 floor the grid fits, and rows 0 lets GridLayout keep the column count and
		// add rows (16 colors: 6 columns, 3 rows). At the floor the rows stay fixed and GridLayout
		// derives the columns instead (256 colors: 8 rows of 32).
		if (defaultSize > 25) {
			rows = 0;
		}
		GridLayout gl = new GridLayout(rows, columns);
		_colorButtonPanel.setLayout(gl);

		_colorButtons = new MyButtonComponent[n];
		ButtonListener buttonLsn = new ButtonListener();
		for (int i = 0; i < n; i++) {
			_colorButtons[i] = new MyButtonComponent();
			BevelBorder bevelBorder = new BevelBorder(BevelBorder.RAISED, Color.lightGray, Color.darkGray);
			_colorButtons[i].setBorder(bevelBorder);
			_colorButtons[i].setButtonNumber(i);
			_colorButtons[i]
					.setPreferredSize(new Dimension(defaultSize, defaultSize));
			_colorButtons[i].addActionListener(buttonLsn);
			_colorButtons[i].setToolTipText("Edit Color #" + i);
			_colorButtons[i]
					.setBackground(new Color(_colorArray[i].getRGB()));
			_colorButtons[i].setActionCommand("setColor");
			_colorButtonPanel.add(_colorButtons[i]);
		}
		_size = gl.preferredLayoutSize(_colorButtonPanel);
		_size.height += _yoffset;
	}

	private void createCheckBoxPanel() {
		_checkBoxPanel = new JPanel();
		_checkBoxPanel.setLayout(new GridLayout(0, 1)); // any number of rows, 1 column

		_checkBox = new JCheckBox("Show Color Index");
		_checkBox.setSelected(false);
		_checkBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent itemevent) {
				if (itemevent.getStateChange() == ItemEvent.SELECTED)
					setUpButtonIndex(true);
				else
					setUpButtonIndex(false);
			}
		});
		_checkBoxPanel.add(_checkBox);
	}

	private void createAttributePanel() {
		_attributePanel = new JPanel();
		_attributePanel.setLayout(new BoxLayout(_attributePanel,
				BoxLayout.X_AXIS));
		_attributeLabel = new JLabel("Rotate");
		// The range is 0..n, so sweeping the full slider turns the array by n positions, back to
		// its start.
		_attributeSlider = new JSlider(JSlider.HORIZONTAL, 0, getNumOfColors(), 0);
		_attributeSlider
				.addChangeListener(new ChangeListener() {
					public void stateChanged(ChangeEvent changeevent) {
						JSlider jslider = (JSlider) changeevent.getSource();
						// Rotates by the change since the last event, not by the absolute value,
						// so successive moves add up.
						rotate(jslider.getValue(), prevSliderValue);
						prevSliderValue = jslider.getValue();
						if (!jslider.getValueIsAdjusting())
							prevSliderValue = jslider.getValue();
					}
				});

		_attributePanel.add(_attributeLabel);
		_attributePanel.add(Box.createRigidArea(new Dimension(10, 1)));
		_attributePanel.add(_attributeSlider);
	}

	public void setUpButtonIndex(boolean flag) {
		int i = _colorArray.length;
		if (flag) {
			for (int j = 0; j < i; j++)
				_colorButtons[j].setText(Integer.toString(j));
		} else {
			for (int k = 0; k < i; k++)
				_colorButtons[k].setText("");
		}
		_colorButtonPanel.repaint();
	}

	public int getNumOfColors() {
		return _colorArray.length;
	}

	public void setInterpolationPoint(int index, boolean flag) {
		_interpolationPoint[index] = flag;
	}

	public boolean isInterpolationPoint(int index) {
		return _interpolationPoint[index];
	}

	/**
	 * Shifts the array toward higher indexes by d - d1 positions, in place. With n = 8, d = 5 and
	 * d1 = 2 the last three colors move to indexes 0..2 and the rest move up by 3. A negative
	 * change becomes n plus it, so going from 5 to 2 shifts up by 5, which is the same as down by
	 * 3.
	 */
	public void rotate(int d, int d1) {
		int n = _colorArray.length;
		int i = d - d1;
		if (i == 0)
			return;
		if (i < 0)
			i = n + i;
		if (_colorArray != null) {
			i = i % n;
			int j = n - i;
			// The tail that would run off the end is saved first, because the copy below
			// overwrites it. A shift of n becomes 0 after the modulo, giving an empty buffer and
			// no change.
			Color acolor[] = new Color[i];
			for (int k = j; k < n; k++)
				acolor[k - j] = _colorArray[k];
			System.arraycopy(_colorArray, 0, _colorArray, i, j);
			System.arraycopy(acolor, 0, _colorArray, 0, i);
		}
		// Interpolation marks stay at their indexes, and only the colors move.
		for (int l = 0; l < n; l++)
			_colorButtons[l].setBackground(new Color(_colorArray[l]
					.getRGB()));

		_colorButtonPanel.repaint();
		_edit.notifyListeners(new ColormapEvent(_edit,
				_colorArray, _arrayName, ColormapEvent.COLORARRAY_CHANGED));
	}

	/**
	 * Copies _colorArray onto the button backgrounds and repaints, without sending any event.
	 */
	public void updateColorButtons() {
		int n = _colorArray.length;
		for (int i = 0; i < n; i++)
			_colorButtons[i].setBackground(new Color(_colorArray[i]
					.getRGB()));

		_colorButtonPanel.repaint();
	}

	/**
	 * Replaces colors i..j inclusive with a straight blend from color i to color j, and needs i !=
	 * j. The weights f and f1 add to 1: for i = 2, j = 6 and k = 3, f is 0.75 and f1 is 0.25, so
	 * reds 200 and 0 give 150. Channels are truncated and alpha is forced to 255.
	 */
	public void linearInterpolation(int i, int j) {
		Color color1 = _colorArray[i];
		Color color2 = _colorArray[j];
		for (int k = i; k < j + 1; k++) {
			float f = (float) (k - j) / (i - j);
			float f1 = (float) (k - i) / (j - i);
			_colorArray[k] = new Color(
					(int) (f * color1.getRed() + f1 * color2.getRed()),
					(int) (f * color1.getGreen() + f1 * color2.getGreen()),
					(int) (f * color1.getBlue() + f1 * color2.getBlue()),
					255);
		}

		for (int l = i; l < j + 1; l++)
			_colorButtons[l].setBackground(new Color(_colorArray[l]
					.getRGB()));

		_colorButtonPanel.repaint();
		_edit.notifyListeners(new ColormapEvent(_edit,
				_colorArray, _arrayName, ColormapEvent.COLORARRAY_CHANGED));
	}

}
