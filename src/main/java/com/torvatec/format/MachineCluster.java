/*
 * Modal dialog for choosing which machines a run uses and how many slots each one gets. The
 * constructor reads a per-tp selection file and a base list of machines. Nodes found in the
 * selection file go on the right, and the rest of the base list goes on the left, with a slot
 * field and the >> and << buttons between the two lists. Moving a node right stamps the slot count
 * onto it. Apply writes each selected node's toString to the selection file, which load later
 * parses back through MachineNode. getMasterName is a separate static helper that runs uname -n.
 */
package com.torvatec.format;

import com.torvatec.FileNameManager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Scanner;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class MachineCluster extends JDialog
{
	/**
	 * Defaults to machines.txt in the working directory. It is replaced by
	 * FileNameManager.baseAvailableMachineFileName when that file exists.
	 */
	private String baseMachineFileName = null;
	private String tempMachineFileName = null;
	
	private Vector<MachineNode> vAvailable;
	private Vector<MachineNode> vSelect;
	
	private JButton selectBtn;
	private JButton removeBtn;
	
	private ActionPanel ap;
	
	private JList listAvailable, listSelect;

	/**
	 * Slot count given to nodes moved right. It starts at 2.
	 */
	private JTextField slot = null;

	public MachineCluster(Frame parent, String tp)
	{
		super(parent, true);

		baseMachineFileName = System.getProperty("user.dir") + File.separator + "machines.txt";
		// Per-tp selection file under the user's home; for example, tp "run1" gives
		// .torvatec/thrust3d/machines_run1.txt.
		tempMachineFileName = 
			System.getProperty("user.home") + File.separator
			+ ".torvatec" + File.separator
			+ "thrust3d" + File.separator
			 + "machines_" + tp + ".txt";

		setTitle("Select Machines");
		setSize(400, 300);
		
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				doClose();
			}
		});
		
		vAvailable = new Vector<MachineNode>();
		vSelect = new Vector<MachineNode>();

		File am = new File(FileNameManager.baseAvailableMachineFileName);
		if (am.exists() && am.isFile())
			baseMachineFileName = FileNameManager.baseAvailableMachineFileName;
		
		// load fills both Vectors before the JLists are built, so the lists start with the file
		// contents.
		load(baseMachineFileName, tempMachineFileName, vAvailable, vSelect);
		
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		
		JPanel mainPanel = new JPanel();
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        mainPanel.setLayout(layout);
        contentPane.add(mainPanel, BorderLayout.CENTER);
        
		JPanel p1 = new JPanel();//left panel
        p1.setLayout(new BorderLayout());
        p1.setMinimumSize(new Dimension(150, 300));
        
        JPanel p2 = new JPanel();//middle panel
        // Six rows hold five components: a blank label, the Slots label, the slot field, >> and
        // <<. The last row stays empty, and rows have 5-pixel gaps.
        p2.setLayout(new GridLayout(6, 1, 5, 5));
        
        JPanel p3 = new JPanel();//right panel
        p3.setMinimumSize(new Dimension(150, 300));
        p3.setLayout(new BorderLayout());
        
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 45.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(0, 0, 0, 0);
        layout.setConstraints(p1, c);
        mainPanel.add(p1);
        
        c.gridx = 1;
        c.gridy = 0;
        c.weightx = 10.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(0, 0, 0, 0); 
        layout.setConstraints(p2, c);
        mainPanel.add(p2);
        
        c.gridx = 2;
        c.gridy = 0;
        c.weightx = 45.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(0, 0, 0, 0);       
        layout.setConstraints(p3, c);
        mainPanel.add(p3);
        
        listAvailable = new JList(vAvailable);
        JScrollPane scrollPane = new JScrollPane(listAvailable);
        scrollPane.setMinimumSize(new Dimension(150, 300));
        p1.add(new JLabel("  Available Machines"), BorderLayout.NORTH);
        p1.add(scrollPane, BorderLayout.CENTER);
        
        selectBtn = new JButton(">>");
        removeBtn = new JButton("<<");
        
        slot = new JTextField("2", 2);
        
        p2.add(new JLabel(" "));
        p2.add(new JLabel("Slots"));
        p2.add(slot);
        p2.add(selectBtn);
        p2.add(removeBtn);
        
        listSelect = new JList(vSelect);
        scrollPane = new JScrollPane(listSelect);
        scrollPane.setMinimumSize(new Dimension(150, 300));
        p3.add(new JLabel("  Selected Machines"), BorderLayout.NORTH);
        p3.add(scrollPane, BorderLayout.CENTER);
		
		ap = new ActionPanel();
		contentPane.add(ap, BorderLayout.SOUTH);
		
		// One listener serves all four buttons and dispatches on the event source.
		ActionListener l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (e.getSource() == ap.getRunButton())
					doApply();
				else if (e.getSource() == ap.getCloseButton())
					doClose();
				else if (e.getSource() == selectBtn)
					doSelect();
				else if (e.getSource() == removeBtn)
					doRemove();
			}
		};
		
		ap.getRunButton().addActionListener(l);
		ap.getCloseButton().addActionListener(l);
		selectBtn.addActionListener(l);
		removeBtn.addActionListener(l);
		
		// Replaces the 400x300 size set earlier, so the dialog opens at 360x360.
		setSize(360, 360);
	}
	
	/**
	 * Reads the selection file before the base file because alreadySelected checks each base entry
	 * against vSelect. A machine already selected is therefore not listed as available. Selected
	 * nodes are built with showNode true, so a line hostA max_slots=4 shows its slot count, while
	 * base nodes show only the name. Any exception is printed, and whatever was read before it is
	 * kept.
	 */
	private void load(String base, String temp, Vector<MachineNode> vAvailable, Vector<MachineNode> vSelect)
	{
		try
		{
			File baseFile = new File(base);
			File tempFile = new File(temp);
			
			String line = null;
			
			if (tempFile.exists())
			{
				Scanner scanner = new Scanner(tempFile);
				while(scanner.hasNextLine())
				{
					line = scanner.nextLine().trim();
					if (line.length() == 0) continue;
					vSelect.add(new MachineNode(line, true));
				}
				scanner.close();
			}
			
			// After this warning the Scanner below throws FileNotFoundException, so the available
			// list stays empty.
			if (!baseFile.exists())
				JOptionPane.showMessageDialog(null, "Could not find file: " + base);
			
			Scanner scanner = new Scanner(baseFile);
			while(scanner.hasNextLine())
			{
				line = scanner.nextLine().trim();
				
				if (line.length() == 0) continue;
				
				MachineNode node = new MachineNode(line, false);
				
				if (alreadySelected(node)) continue;
				
				vAvailable.add(node);
			}
			scanner.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Matches by name only, through compareTo. A selected hostA max_slots=4 therefore hides a
	 * plain hostA from the base file. It reads the field vSelect, which is the same Vector the
	 * constructor passes to load.
	 */
	private boolean alreadySelected(MachineNode node)
	{
		if (node == null) return false;
		
		int count = vSelect.size();
		
		if (count == 0) return false;
		
		for (int i = 0; i < count; i++)
		{
			MachineNode n = vSelect.get(i);
			if (node.compareTo(n) == 0) return true;
		}
		return false;
	}
	
	/**
	 * Row with Apply then Close. The 10-pixel left inset on Close spaces the two buttons apart,
	 * and the getters let the outer listener compare event sources.
	 */
	class ActionPanel extends JPanel
	{
		private JButton runButton;
		private JButton closeButton;
		
		public ActionPanel()
		{
			GridBagLayout layout = new GridBagLayout();
			GridBagConstraints c = new GridBagConstraints();
			setLayout(layout);
			
			int col = 0;
			runButton = new JButton("Apply");
			c.gridx = col++;
			c.gridy = 0;
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			c.insets = new Insets(10, 0, 10, 0);
			layout.setConstraints(runButton, c);
			add(runButton);
			
			closeButton = new JButton("Close");
			c.gridx = col++;
			c.gridy = 0;
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			c.insets = new Insets(10, 10, 10, 0);
			layout.setConstraints(closeButton, c);
			add(closeButton);
		}

		public JButton getCloseButton()
		{
			return closeButton;
		}

		public JButton getRunButton()
		{
			return runButton;
		}
	}
	
	/**
	 * Collects the chosen nodes by index before changing either Vector, because removing while
	 * indexing would shift the remaining indices. removeAll matches on identity here, since
	 * MachineNode does not override equals, so only these exact objects leave vAvailable. Moved
	 * nodes are appended after the existing selections.
	 */
	private void doSelect()
	{
		int[] selectedIndices = listAvailable.getSelectedIndices();
		int selectedSize = selectedIndices.length;
		if (selectedIndices == null && selectedSize == 0) return;
		Vector<MachineNode> selected = new Vector<MachineNode>(selectedSize);
		for (int i = 0; i < selectedSize; i++)
		{
			MachineNode node = vAvailable.get(selectedIndices[i]);
			node.setMaxNodeVisible(true);
			// The slot text must parse as an int, or parseInt throws before either Vector changes.
			// With slot 2, hostB shows as hostB max_slots=2. A count of 0 or less shows just the
			// name, because toString requires maxNodes above 0.
			node.setMaxNodes(Integer.parseInt(slot.getText()));
			selected.add(node);
		}
		vAvailable.removeAll(selected);
		vSelect.addAll(selected);
		listAvailable.setListData(vAvailable);
		listSelect.setListData(vSelect);	
	}
	
	private void doRemove()
	{
		int[] selectedIndices = listSelect.getSelectedIndices();
		int selectedSize = selectedIndices.length;
		if (selectedIndices == null && selectedSize == 0) return;
		Vector<MachineNode> selected = new Vector<MachineNode>(selectedSize);
		for (int i = 0; i < selectedSize; i++)
		{
			MachineNode node = vSelect.get(selectedIndices[i]);
			// Hides the slot count but keeps maxNodes. A later doSelect overwrites it with the
			// current slot value.
			node.setMaxNodeVisible(false);
			selected.add(node);
		}
		vSelect.removeAll(selected);
		vAvailable.addAll(selected);
		listAvailable.setListData(vAvailable);		
		listSelect.setListData(vSelect);
	}
	
	/**
	 * Creates the parent directories, then overwrites the selection file with one toString per
	 * selected node, so an empty selection leaves an empty file. That text is what load parses the
	 * next time the dialog opens.
	 */
	private void doApply()
	{
		try
		{
			new File(tempMachineFileName).getParentFile().mkdirs();
			PrintWriter out = new PrintWriter(new FileOutputStream(tempMachineFileName));
			for (int i = 0; i < vSelect.size(); i++)
				out.println(vSelect.get(i));
			
			out.close();
		}
		catch (Exception e)
		{
			// A write failure is only printed, for example when tempMachineFileName
			// cannot be created. The dialog still closes.
			e.printStackTrace();
		}
		
		doClose();
	}
	
	private void doClose()
	{
		setVisible(false);
		dispose();
	}
	
	/**
	 * Gets the node name of the local machine, or null if it could not be read
	 */
	public static String getMasterName()
	{
		String execStr = "uname -n";
		String nodeStr = execWithMsg(execStr);
		
		// null comes only from an IOException inside execWithMsg.
		if (nodeStr == null) return null;
		
		nodeStr = nodeStr.trim();
		
		return nodeStr;
	}
	
	/**
	 * Runs the command, makes one read of at most 100 bytes from its standard output, and keeps
	 * the bytes before the first one outside 32 to 122. For output node01 followed by a newline,
	 * the newline (10) stops the scan at index 6 and the result is node01. Unfilled buffer bytes
	 * stay 0, which also stop the scan. If all 100 bytes are in range, slen stays 0 and the result
	 * is empty.
	 */
	private static String execWithMsg(String execStr)
    {
        try
        {
            Runtime rt = Runtime.getRuntime();
            Process myproc = rt.exec(execStr);

            BufferedInputStream is = new BufferedInputStream(myproc.getInputStream());

            byte b[] = new byte[100];
            is.read(b, 0, 100);

            //Check for only printable characters
            int slen = 0;
            for (int i = 0; i < 100; i++) 
            {
                if (b[i] < 32 || b[i] > 122) { slen = i; break; }
            }

            String result = new String(b, 0, slen);
            is.close();
            return result;
        }
        catch (IOException e)
        { return null; }
    }
}
