/*
 * Collects and range-checks column parameters for one kind of column operation, chosen by the
 * constructor's type argument (2 switch, 3 copy, 4 move, 6 fill, 7 shift, plus 5), and closes only
 * when the input passes. Every input field, the radio buttons and the bounds are static, so they
 * are shared by all instances and keep their values after the dialog is disposed. The static
 * getters read those same fields afterwards, and each returns parsed values or null (or -1) when
 * the range check fails. Validation and the getters apply the same checks, so a value accepted on
 * OK is also returned by the matching getter.
 */
package com.torvatec.gui.util;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class ColumnTransferDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * A column is accepted when COL_MIN <= value < COL_MAX, so with the defaults 1 through 79 pass
	 * and 80 is rejected.
	 */
	public static int COL_MIN=1;
	public static int COL_MAX=80;
	/**
	 * Read only by the down-shift check; while it stays 0, only negative row values can pass that
	 * check.
	 */
	public static int EACH_COL_LENGTH=0;

	/**
	 * Reassigned by every constructor, so message boxes are parented to the most recently built
	 * dialog.
	 */
	public static  ColumnTransferDialog INSTANCE=null;
	/**
	 * Static, so every dialog instance edits the same field, and the text typed in the last dialog
	 * is still there when the static getters run.
	 */
	public static  JTextField switchField1 = new JTextField(5);
	public static JTextField switchField2 = new JTextField(5);
	public static JTextField copyField1 = new JTextField(5);
	public static JTextField copyField2 = new JTextField(5);
	public static JTextField moveField1 = new JTextField(5);
	public static JTextField moveField2 = new JTextField(5);
	public static JTextField cleanField = new JTextField(5);
	
	public static JTextField shiftFromField1 = new JTextField(5);
	public static JTextField shiftFromField2 = new JTextField(5);
	public static JTextField shiftOffsetField = new JTextField(5);
	/**
	 * Each constructor adds these shared buttons to a fresh ButtonGroup and reselects Up, so a new
	 * dialog always starts in the Up direction.
	 */
	public static JRadioButton upRadioButton=new JRadioButton("Up");
	public static JRadioButton downRadioButton=new JRadioButton("Down");
	
	public static JTextField fillField1 = new JTextField(5);
	public static JTextField fillField2 = new JTextField(5);
	public static JTextField fillField3 = new JTextField(5);	
	public static JTextField fillField4 = new JTextField(5);
	public static JTextField fillField5 = new JTextField(5);
	
	public static final int INSERT_ROW=0;
	public static final int DELETE_ROW=0;
	public static final int SWITCH_COLS=0;
	public static final int COPY_COLS=0;
	public static final int MOVE_COLS=0;
	public static final int CLEAN_COLS=0;
	
	protected ActionPanel actionPanel=null;
	private boolean apply=false;
	/**
	 * The type argument is captured by the OK listener and picks the case that validateInputData
	 * runs.
	 */
	public ColumnTransferDialog(Frame parentComponent, String title,int type, boolean modal){
		super(parentComponent,title,modal);
		ButtonGroup  buttonGroup = new ButtonGroup();
		buttonGroup.add(upRadioButton);
		buttonGroup.add(downRadioButton);
		upRadioButton.setSelected(true);
		actionPanel = new ActionPanel();
	    ActionListener l=new ActionListener(){
	    	public void actionPerformed(ActionEvent e) {
				cancel();
	    	}
	    };
		actionPanel.getCancelButton().addActionListener(l);
		// A non-numeric field makes Integer.parseInt throw inside validateInputData; it is caught
		// here, a message is shown and the dialog stays open.
		l=new ActionListener(){
	    	public void actionPerformed(ActionEvent e) {
				try {
					validateInputData(type);
				} catch (NumberFormatException ex) {
					JOptionPane.showMessageDialog(INSTANCE,"The parameters must be numbers,please check!");
				}
	    	}
	    };
		actionPanel.getOkButton().addActionListener(l);
	    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	    INSTANCE=this;
	}
	/**
	 * In each case a failed check shows a message and returns before cancel(), leaving the dialog
	 * open for correction; only passing input closes it. A type with no case does nothing, so the
	 * dialog stays open.
	 */
	protected void validateInputData(int type){
		int parm1=-1,parm2=-1;
		switch(type){
		case 2:
			parm1=Integer.parseInt(switchField1.getText());
			parm2=Integer.parseInt(switchField2.getText());
				if(!validateParm(parm1,parm2)){
						JOptionPane.showMessageDialog(INSTANCE,"The parameters are out of range,please check!");
						return;
					}
			cancel();
			break;
		case 3:
			parm1=Integer.parseInt(copyField1.getText());
			parm2=Integer.parseInt(copyField2.getText());
				if(!validateParm(parm1,parm2)){
						JOptionPane.showMessageDialog(INSTANCE,"The parameters are out of range,please check!");
						return;
					}
			cancel();
			break;
		case 4:
			parm1=Integer.parseInt(moveField1.getText());
			parm2=Integer.parseInt(moveField2.getText());
				if(!validateParm(parm1,parm2)){
						JOptionPane.showMessageDialog(INSTANCE,"The parameters are out of range,please check!");
						return;
					}
			cancel();
			break;
		case 5:
				if(!validatetParms()){
					JOptionPane.showMessageDialog(INSTANCE,"The parameters are out of range,please check!");
					return;
				}
		    cancel();
			break;
		case 6:
			parm1=Integer.parseInt(fillField1.getText());
			// The fill range end is start plus the count in fillField5, so start 10 with count 75
			// gives 85, which is >= COL_MAX and is rejected.
			parm2=parm1+Integer.parseInt(fillField5.getText());
			if(!validateParm(parm1,parm2)){
					JOptionPane.showMessageDialog(INSTANCE,"The parameters are out of range,please check!");
					return;
				}
			cancel();
			break;
		case 7:
			if(!validateShiftParms()){
				JOptionPane.showMessageDialog(INSTANCE,"The parameters are out of range,please check!");
				return;
			}
	          cancel();
	 		break;
		}
	}
	private boolean validatetParms() {
		return true;
	}
	/**
	 * Used both for Cancel and after successful validation, so closing by itself does not tell the
	 * caller which button was pressed.
	 */
	protected void cancel(){
		setVisible(false);
		dispose();
	}
	protected void setFlag(){
		apply=true;
	}
	/**
	 * Any NumberFormatException from the fields propagates to the caller; null means the pair
	 * failed validateParm.
	 */
	public static int[] getSwitchParm(){
		int parm1=Integer.parseInt(switchField1.getText());
		int parm2=Integer.parseInt(switchField2.getText());
		if(validateParm(parm1,parm2)==true){
			return new int[]{parm1,parm2};
		}else{
			 return null;
		}			
	}
	public static int[] getCopyParm(){
		int parm1=Integer.parseInt(copyField1.getText());
		int parm2=Integer.parseInt(copyField2.getText());
		if(validateParm(parm1,parm2)){
		 // Parses the fields a second time, giving the same values already held in parm1 and
		 // parm2.
		 return new int[]{Integer.parseInt(copyField1.getText()),Integer.parseInt(copyField2.getText())};
		}else {
		 return null;
		}
	}	
	
	public static int[] getMoveParm(){
		int parm1=Integer.parseInt(moveField1.getText());
		int parm2=Integer.parseInt(moveField2.getText());
		if(validateParm(parm1,parm2)){
		 return new int[]{parm1,parm2};
		}else {
		 return null;
		}
	}	
		
	/**
	 * Returns -1 as the out-of-range marker, for example for 0 or 80 with the default bounds.
	 */
	public static int getCleanParm(){
		int cleanParm =Integer.parseInt(cleanField.getText());
		if (cleanParm>=COL_MIN&&cleanParm<COL_MAX){
		return cleanParm;
		}else{
		 return -1;	
		}
	}
	
	/**
	 * The array holds, in order, a Boolean for Up and Integer start, end and offset, so callers
	 * must cast each element.
	 */
	public static Object[] getShiftFieldParm(){
		if(!validateShiftParms()){
			return null;
		}else{
			return new Object[]{upRadioButton.isSelected(),Integer.parseInt(shiftFromField1.getText()),Integer.parseInt(shiftFromField2.getText()),Integer.parseInt(shiftOffsetField.getText())};
		}
	}
	/**
	 * Up passes when the start exceeds the offset (start 3, offset 2 passes). Down passes when end
	 * < EACH_COL_LENGTH and end + offset < EACH_COL_LENGTH: with length 10 and end 5, offset 4
	 * gives 9 and passes, while offset 5 gives 10 and fails.
	 */
	private static boolean validateShiftParms(){
		if(upRadioButton.isSelected()){
			if((Integer.parseInt(shiftFromField1.getText())>Integer.parseInt(shiftOffsetField.getText()))){
				return true;
			}
			}
			if(downRadioButton.isSelected()){
				System.out.println("EACH_COL_LENGTH"+EACH_COL_LENGTH);
				if((Integer.parseInt(shiftFromField2.getText())<EACH_COL_LENGTH)&&(Integer.parseInt(shiftOffsetField.getText())+Integer.parseInt(shiftFromField2.getText())<EACH_COL_LENGTH)){
					return true;
			}
				
				
			}
		return false;	
		
	}
	/**
	 * Starts false; changed only through setFlag or setApply.
	 */
	public boolean isApply() {
		return apply;
	}
	public void setApply(boolean apply) {
		this.apply = apply;
	}
	/**
	 * parm1 is checked against COL_MIN and COL_MAX, and parm2 only against COL_MAX. Their order relative
	 * to each other is not checked.
	 */
	public static boolean validateParm(int parm1,int parm2){
		return parm1>=COL_MIN&&parm1<COL_MAX&&parm2<COL_MAX;	
	}
	public ActionPanel getActionPanel() {
		return actionPanel;
	}
	public void setActionPanel(ActionPanel actionPanel) {
		this.actionPanel = actionPanel;
	}
	/**
	 * The array holds Integer start, Float, Integer, Float and Integer count, in the order of
	 * fillField1 to fillField5.
	 */
	public static Object[] getFillFieldParm(){
		int parm1=Integer.parseInt(fillField1.getText());
		int parm2=parm1+Integer.parseInt(fillField5.getText());
		if(!validateParm(parm1,parm2)){
			return null;
		}
		return new Object[]{Integer.parseInt(fillField1.getText()),Float.parseFloat(fillField2.getText()),Integer.parseInt(fillField3.getText()),Float.parseFloat(fillField4.getText()),Integer.parseInt(fillField5.getText())};
	}
}
