/*
 * Static helpers for export: one writes a TableModel as a two-column HTML table, one writes a text
 * pane's contents with its first line in bold as a title, and one copies a file in chunks. The
 * HTML helpers print to a PrintWriter supplied and still owned by the caller.
 */
package com.torvatec.thrustLine.deliv;

import java.awt.Font;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import javax.swing.JTextPane;
import javax.swing.table.TableModel;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class HTML2Utility
{
    public HTML2Utility()
    {
    }
    /** 儲存表格 TableModel */
    public static void saveTable(TableModel tm, PrintWriter pw)
    {
    	// Only columns 0 and 1 are written, each at half the table width.
    	pw.println("<table cellspacing=\"0\" cellpadding=\"0\" border=\"1\" width=\"100%\" >");					
    	int row = tm.getRowCount();
    	for(int i=0; i<row ; i++)
    	{
    		pw.println("<tr>");
    		pw.println("<td width=\"50%\">" + tm.getValueAt(i, 0) + "</td>");
    		Object value = tm.getValueAt(i, 1);
    		// Using a non-breaking space for an empty cell keeps the bordered cell visible.
    		if( value==null)
    			value="&nbsp;";
    		// Newlines become line breaks only when the first newline is past index 0. A value
    		// whose only newline is at the start is written unchanged.
    		if( value.toString().indexOf("\n") > 0)
    		value = value.toString().replace("\n", "<br>");		
    		pw.println("<td width=\"50%\">" + (value) + "</td>");
    		pw.println("</tr>");
    	}//table columns
    	pw.println("</table>");
    }
    
    /** 儲存文字Document */
    public static void saveText(JTextPane textPane, PrintWriter pw)throws BadLocationException
    {
       // write title, font size derived from the text pane font
    	Font font = textPane.getFont();
    	Document doc = textPane.getDocument();
    	// The pane's point size is divided by 3 to pick an HTML font size, so 12 pt becomes size
    	// 4.
    	pw.println("<P><FONT size=" + font.getSize()/3 +">" );
        String content = doc.getText(0, doc.getLength());
        int newlineIndex = content.indexOf("\n");
        // A newline among the first three characters means a blank or very short leading line,
        // which is dropped. For example, "\nTitle\nBody" becomes "Title\nBody". If no newline is
        // left after that, the index becomes 0, so the title is empty.
        if( newlineIndex==0 || newlineIndex==1 || newlineIndex==2)
        {
            content = content.substring(newlineIndex+1);
            newlineIndex = content.indexOf("\n");
            if( newlineIndex < 0)
                newlineIndex = 0;
        }
        
        //加入第一行為標題，用粗體呈現
        String title = content.substring(0, newlineIndex);
        pw.println("<B>" + title + "</B><BR>");
        pw.println(content.substring(newlineIndex+1));
        pw.println("</FONT></P>");

    }

    /** 從某一檔名 inName 複製到 outName  */
    public static void copyFile(String inName, String outName) throws Exception
    {
        File file =new File(inName);
        long fileSize2 = file.length();

        file = new File(outName);
        // Any existing target is deleted before the copy starts.
        if(file.exists())
            file.delete();

        String outFileName = file.getName();

        FileInputStream in = new FileInputStream(inName);
        FileOutputStream out = new FileOutputStream(outName);
        int chunkSize = 10 * 1024 * 1024; //10M
        byte[] buf = new byte[chunkSize];
        int bytes;
        long fileSize = 0;
        // The loop reads in 10 MiB chunks until read returns zero or -1, writing exactly the
        // number of bytes read each time.
        while (true)
        {
            bytes = in.read(buf, 0, chunkSize);
            if (bytes <= 0) break;
            fileSize += bytes;
            out.write(buf, 0, bytes);
        }
        out.close();
        in.close();
        buf = null;
    }

}
