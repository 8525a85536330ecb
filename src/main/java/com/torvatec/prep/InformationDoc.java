/*
 * Shows the mute definitions as a four-column table in a dialog owned by the given frame. Rows
 * come from the map's values in its iteration order, and each row's Mute column is labelled from
 * the signs of the first entries of the two time arrays.
 */
package com.torvatec.prep;

import com.torvatec.gui.util.WindowUtil;

import java.awt.Dimension;
import java.awt.Frame;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public class InformationDoc{
   Frame frame;
	public InformationDoc(Frame frame){
      this.frame=frame;
	}

   /**
    * A definition is labelled Both when both first times are non-negative, Outside when only time1
    * is, and Inside when only time2 is. It gets no row when both are negative, but still uses up a
    * sequence number, so three entries with the second skipped show as rows 1 and 3.
    */
   public void muteInformation(HashMap muteData){
      Vector dataset=new Vector();
      Data data;
      MuteData mute;
      Iterator iterator=muteData.values().iterator();
      int n=muteData.size();
      for(int i=0; i<n; ++i){
         mute=(MuteData)iterator.next();
         int is=i+1;
         int sID=mute.id;
         int nr2=mute.nr;
         float t1=mute.time1[0];
         float t2=mute.time2[0];
         if (t1>=0&&t2>=0){
            data=new Data(is,sID,nr2,"Both");
            dataset.add(data);
         }else if(t1>=0){
            data=new Data(is,sID,nr2,"Outside");
            dataset.add(data);
         }else if(t2>=0){
            data=new Data(is,sID,nr2,"Inside");
            dataset.add(data);
         }
      }
      showInformation2(dataset,"Mute Information");
   }
   
   /**
    * A three-column form of the table without the Mute column; it reads only the numeric fields of
    * each Data.
    */
   private void showInformation1(Vector dataset,String title){
      String[] headers={"Sequence","Shot ID","Number of Traces",};
      int row=dataset.size();
      TableModel dataModel = new DefaultTableModel(headers,row);
      Data data;
      for(int i=0; i<row; ++i){
         data=(Data)dataset.get(i);
         dataModel.setValueAt(new Integer(data.is),i,0);
         dataModel.setValueAt(new Integer(data.sID),i,1);
         dataModel.setValueAt(new Integer(data.nr),i,2);
      }

      JTable table= new JTable(dataModel);
      JScrollPane scrollPanel=new JScrollPane(table,
			ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
			ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

      // The 400×400 preferred size, with the horizontal scrollbar turned off, makes the columns
      // shrink to fit the width, while rows scroll vertically.
      scrollPanel.setPreferredSize(new Dimension(400,400));
      JDialog dialog= new JDialog(frame,title);
      dialog.getContentPane().add(scrollPanel);
      dialog.pack();
      WindowUtil.show(frame,dialog);
   }

   /**
    * Each dataset element must be a Data; its msg fills the fourth column.
    */
   private void showInformation2(Vector dataset,String title){
      String[] headers={"Sequence","Shot ID","Number of Traces","Mute"};
      int row=dataset.size();
      TableModel dataModel = new DefaultTableModel(headers,row);
      Data data;
      for(int i=0; i<row; ++i){
         data=(Data)dataset.get(i);
         dataModel.setValueAt(new Integer(data.is),i,0);
         dataModel.setValueAt(new Integer(data.sID),i,1);
         dataModel.setValueAt(new Integer(data.nr),i,2);
         dataModel.setValueAt(data.msg,i,3);
      }

      JTable table= new JTable(dataModel);
      JScrollPane scrollPanel=new JScrollPane(table,
			ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
			ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

      scrollPanel.setPreferredSize(new Dimension(400,400));
      JDialog dialog= new JDialog(frame,title);
      dialog.getContentPane().add(scrollPanel);
      dialog.pack();
      WindowUtil.show(frame,dialog);
   }

   /**
    * One table row: sequence number, shot id, trace count and an optional label; the
    * three-argument constructor leaves msg null.
    */
   class Data{
      int is;
      int sID;
      int nr;
      String msg;
      public Data(int is,int sID,int nr){
         this.is=is;
         this.sID=sID;
         this.nr=nr;
      }
      public Data(int is,int sID,int nr,String msg){
         this.is=is;
         this.sID=sID;
         this.nr=nr;
         this.msg=msg;
      }
   }
}
