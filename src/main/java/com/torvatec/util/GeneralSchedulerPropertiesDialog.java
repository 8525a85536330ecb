/*
 * Builds the PBS job form and fills its machine, queue and runtime choices from configuration. On
 * apply it turns the entries into a batch script and a record in the user's created-jobs XML file.
 * getJobPanel creates the widgets that setJobManager fills, so it must run first; the widget
 * fields and jobProperties are shared with the parent class. apply checks the node and core
 * counts, copies every choice into jobProperties and puts the process count into the run command.
 * It then writes the script to ScriptName, appends a Job element, shows the job manager and closes
 * the dialog.
 */
package com.torvatec.util;

import com.torvatec.FileNameManager;
import com.torvatec.format.XmlUtility;
import com.torvatec.gui.util.JobManager;
import com.torvatec.gui.util.SpringUtilities;

import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Properties;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GeneralSchedulerPropertiesDialog extends JobSchedulerPropertiesDialog {

	public GeneralSchedulerPropertiesDialog(Frame parent,Properties p){
		super(parent,p);
	}
	
	@Override
	JPanel getJobPanel(){
		// Each row is a label followed by its field, in the order they are added.
		JPanel p  = new JPanel(new SpringLayout());
		JLabel label = new JLabel("Job Name: ");
		p.add(label);
		jobName = new JTextField(10);
		p.add(jobName);
		
		label = new JLabel("Number of Nodes: ");
		p.add(label);
		numberofNodes = new JTextField(10);
		p.add(numberofNodes);
		
		label = new JLabel("Cores per Node:");
		p.add(label);
		cpuPerNode = new JTextField(10);
		p.add(cpuPerNode);
		
		label = new JLabel("Machine Name:");
		p.add(label);
		machineNameBox = new JComboBox();
		p.add(machineNameBox);
		
		
		label=new JLabel("Queue Name: ");
		p.add(label);
		queueNameBox = new JComboBox();
		p.add(queueNameBox);
		
		label=new JLabel("Estimated Runtime: ");
		p.add(label);
		estimatedRuntime = new JComboBox();
		estimatedRuntime.setEditable(true);
		p.add(estimatedRuntime);

		
		label=new JLabel("User Specified Properties*: ");
	    p.add(label);
	    userSpecifiedProperties = new JTextField(10);
	    p.add(userSpecifiedProperties);
	    
		// Lays out seven rows of two columns, one row per label/field pair above, with 10-pixel
		// gaps. Adding a pair means raising the row count.
		SpringUtilities.makeCompactGrid(p,7,2,0,0,10,10);
		
		return p;
		
		
	}
	
	@Override
	void setJobManager() {
		machines = new ArrayList();
		machineMap = new HashMap();

		TorvaTecConfiguration config = TorvaTecConfiguration.getInstance();
		
		// The value lists machines separated by "--", each written as name~queue1;queue2. For
		// example, "a~q1;q2--b~q3" gives machine a with queues q1 and q2, and machine b with q3.
		// Both properties read here must be set, and each entry needs a "~", or trim or
		// partition[1] throws.
		String machineString = config.getProperty("Machine");
		String[] itemNames = machineString.trim().split("--");
		String[] partition;
		String machine;
		String[] firstQueues=null;
		String[] queues;
		
		for (int i = 0; i < itemNames.length; i++) {
			partition=itemNames[i].trim().split("~");
			machine = partition[0];
			if(machines==null){
			System.out.println("Null Machines");
			}
			if(machine==null){
			System.out.println("Null Machine");
			}
			machines.add(machine);
			machineNameBox.addItem(machine);
			queues=partition[1].trim().split(";");
			machineMap.put(machine, queues);
			
			if(i==0)
			    firstQueues=queues;
		}
		
		// At first only the first machine's queues are listed, which matches the combo box
		// selecting its first added item.
		for(int i=0;i<firstQueues.length;i++){
			queueNameBox.addItem(firstQueues[i]);
		}
		
		machineNameBox.addItemListener(new ItemListener (){
			@Override
			public void itemStateChanged(ItemEvent e) {
				
				// Swing sends a DESELECTED event for the old machine and then a SELECTED event for
				// the new one. Both events reload the queues, and the last one leaves the new
				// machine's list.
				String machine = (String) e.getItem();
				String[] queues = machineMap.get(machine);
				queueNameBox.removeAllItems();
				for(int i=0;i<queues.length;i++){
					queueNameBox.addItem(queues[i]);
				}
				
			}
		});

		String queueName = config.getProperty("EstimatedRuntime");
		// Runtime options are separated by ";". The box is editable, so the chosen value may also
		// be typed text.
		itemNames = queueName.trim().split(";");
		for (int i = 0; i < itemNames.length; i++)
			estimatedRuntime.addItem(itemNames[i]);

	}
	
	@Override
	void apply(){
		
		// An invalid job name leaves the dialog open with nothing stored.
		if(!isJobNameValid()){
			return;
		}
		
		int nodes,cpus;
		
		try{
			// A non-numeric entry throws NumberFormatException, and a count of zero or less throws
			// explicitly. Both reach the same warning and return with the dialog still open.
			nodes=Integer.parseInt(numberofNodes.getText());
			
			if(nodes<=0){//Invalid Input
				throw new Exception("Invalid Number of Nodes");
			}
			
			jobProperties.setProperty("JOBS", numberofNodes.getText());
			
		}catch(Exception e){
			//Warning
			JOptionPane.showMessageDialog(this, "Number of nodes has to be a positive integer.", "Warning", JOptionPane.WARNING_MESSAGE);

			return;
		}
		
		try{
			cpus=Integer.parseInt(cpuPerNode.getText());
			
			if(cpus<=0){
				throw new Exception("Invalid Cores per Node");
			}
			
			jobProperties.setProperty("CPUs", cpuPerNode.getText());
			
		}catch(Exception e){
			//Warning
			JOptionPane.showMessageDialog(this, "Cores per node has to be a positive integer.", "Warning", JOptionPane.WARNING_MESSAGE);
			return;
			
		}
		
		
		// Stores the parsed numbers in place of the raw text, so an entry of "+4" is kept as "4".
		jobProperties.setProperty("JOBS", String.valueOf(nodes));//Number of nodes
		jobProperties.setProperty("CPUs", String.valueOf(cpus));//Number of cpus per node
		
		jobProperties.setProperty("JobName", jobName.getText());
		jobProperties.setProperty("Machine", machineNameBox.getSelectedItem().toString());
		jobProperties.setProperty("Queue", queueNameBox.getSelectedItem().toString());
		jobProperties.setProperty("EstimatedRuntime", estimatedRuntime.getSelectedItem().toString());
		jobProperties.setProperty("UserProp", userSpecifiedProperties.getText());
		jobProperties.setProperty("JobType", "PBS");
		
		String runScriptName=jobProperties.getProperty("ScriptName");
		String runStr = jobProperties.getProperty("ScriptString");
		// Replace the process count placeholder in the run command
		String np=String.valueOf(nodes*cpus)+" -machinefile \\$PBS_NODEFILE";
		runStr = runStr.replaceFirst("NUM_JOBS_PLACE_HOLDER", np);
		jobProperties.setProperty("ScriptString", runStr);
		
		
		try {
			
			   String queue= jobProperties.getProperty("Queue");
			   String walltime=jobProperties.getProperty("EstimatedRuntime");
			   String operation=jobProperties.getProperty("Module");
			   String outputDir=jobProperties.getProperty("Path");
			   
				SimpleDateFormat format = new SimpleDateFormat ("yyyyMMddHHmmss");
				Calendar c = Calendar.getInstance();
				// The job-id file name is derived from the script name plus an underscore, a
				// 14-digit timestamp and ".jobid". The script's echo line below writes the
				// scheduler's job ID into this file.
				String output=FileNameManager.getFileName(runScriptName, "_"+format.format(c.getTime())+".jobid");
				
				//Write to the run script
		       PrintWriter scriptWriter=new PrintWriter(new FileOutputStream(runScriptName));
		       scriptWriter.println("#!/bin/bash");
		       
		       //Job Properties
		       scriptWriter.println("#PBS -N "+jobName.getText());
		       
		       scriptWriter.println("#PBS -o "+outputDir+"/pbs_"+operation+".out");
		       scriptWriter.println("#PBS -e "+outputDir+"/pbs_"+operation+".err");
		       
		       scriptWriter.println("#PBS -l nodes="+nodes+":ppn="+cpus);
		       // The walltime and queue directives are left out when the choice is null or
		       // "Default" in any letter case.
		       if(walltime!=null&&!walltime.equalsIgnoreCase("Default")){
		    	   scriptWriter.println("#PBS -l walltime="+walltime);
		       }
		       if(queue!=null&&!queue.equalsIgnoreCase("Default")){
		    	   scriptWriter.println("#PBS -q "+queue);
		       }
		       scriptWriter.println("echo $PBS_JOBID > "+output);
		       String shell = System.getProperty("app.shell");
		       // The rsh agent export is added only when the app.shell system property is exactly
		       // "rsh".
		       if ("rsh".equals(shell))
		           scriptWriter.println("export OMPI_MCA_pls_rsh_agent=/usr/bin/rsh");
		       
		       scriptWriter.println(runStr);
		       scriptWriter.close();
		       // PrintWriter hides write failures, so checkError turns them into an exception that
		       // the catch below handles.
		       if (scriptWriter.checkError()) throw new Exception("Error writing script file " + runScriptName);
		       
		       // Insert the job to created job library
	            Document doc = null;
	            Element rootElement = null;

	            String createdJobFile = System.getProperty("user.home") + "/.torvatec/geothrust_created_jobs.xml";
	            File f = new File(createdJobFile);
	            // An existing file is read, and the new job goes under its first CreatedJobs
	            // element. Otherwise a new document with that root is created.
	            if (f.exists()) {
	                doc = XmlUtility.loadXMLDocument(new FileInputStream(createdJobFile));
	                NodeList nlist = doc.getElementsByTagName("CreatedJobs");
	                rootElement = (Element) nlist.item(0);
	            }
	            else {
	                doc = XmlUtility.createXMLDocument();
	                rootElement = doc.createElement("CreatedJobs");
	                doc.appendChild(rootElement);
	            }

	            if (doc == null)
	                throw new Exception("Error accessing " + createdJobFile);

	            Element job = doc.createElement("Job");
	            // The current time in milliseconds becomes the job's ID attribute.
	            String id = String.valueOf(System.currentTimeMillis());
	            job.setAttribute("ID", id);

	            XmlUtility.appendTextNode(job, "JobName", jobProperties.getProperty("JobName"), doc);
	            XmlUtility.appendTextNode(job, "JOBS", jobProperties.getProperty("JOBS"), doc);
	            XmlUtility.appendTextNode(job, "CPUs", jobProperties.getProperty("CPUs"), doc);
	            XmlUtility.appendTextNode(job, "Machine", jobProperties.getProperty("Machine"), doc);
	            XmlUtility.appendTextNode(job, "Queue", jobProperties.getProperty("Queue"), doc);
	            XmlUtility.appendTextNode(job, "UserProp", jobProperties.getProperty("UserProp"), doc);
	            XmlUtility.appendTextNode(job, "OutputFile", output, doc);
	           // JobID, Pending, Running and JobLogFile start as "--", and JobStatus starts as
	           // "Created". The OutputFile entry names the file where the scheduler's job ID will
	           // be written.
	           XmlUtility.appendTextNode(job, "JobID", "--", doc);
	            XmlUtility.appendTextNode(job, "Pending", "--", doc);
	            XmlUtility.appendTextNode(job, "Running", "--", doc);
	            XmlUtility.appendTextNode(job, "JobLogFile", "--", doc);
	            XmlUtility.appendTextNode(job, "TomoHome", Preferences.getUserHome(), doc);
	            XmlUtility.appendTextNode(job, "JobType", jobProperties.getProperty("JobType"), doc);
	           XmlUtility.appendTextNode(job, "ScriptName", jobProperties.getProperty("ScriptName"), doc);
	            XmlUtility.appendTextNode(job, "ScriptString", jobProperties.getProperty("ScriptString"), doc);
	            XmlUtility.appendTextNode(job, "LogFile", jobProperties.getProperty("LogFile"), doc);
	            XmlUtility.appendTextNode(job, "JobStatus", "Created", doc);

	            rootElement.appendChild(job);

	            // The whole document is written back, replacing the file's earlier contents.
	            XmlUtility.saveXMLDocument(doc, createdJobFile);
				
				JobManager jb = JobManager.getInstance();
				jb.setVisible(true);
		} catch (Exception e) {
			// Any failure in the script or XML steps is reported, but the dialog still closes
			// below, with jobProperties already updated.
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, "Error creating job", "Error", JOptionPane.ERROR_MESSAGE);
		}
		
		this.setVisible(false);
        this.dispose();
		
	}

		
	
}
