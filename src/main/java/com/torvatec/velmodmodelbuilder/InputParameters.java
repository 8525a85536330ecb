/*
 * Holds run settings as fields with default values, and moves them between memory and two text
 * formats. load reads a keyed file with one "key value" pair per line, matching keys without
 * regard to case. save writes the same keys in the same order, so a file written by save can be
 * read back by load. saveParmeters writes a second format with no keys and several values per
 * line, whose meaning rests only on line and column order. save falls back to the name that load
 * last accepted, so a null name only works after a successful load.
 */
package com.torvatec.velmodmodelbuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.StringTokenizer;

/**
 * Every field except fileName has package access, so classes in the same package read and set them
 * directly. The initializers are the values that stay in place when a loaded file lacks that key.
 */
public class InputParameters {
    /**
     * Set only after load finds that the file exists and before parsing starts, so it stays set
     * even if parsing then fails. save uses it when its argument is null.
     */
    private String fileName=null;
    String path;
    String parameterFileName = "velmod_MigTomo.par";
    String modelFileName;
    String tomoFileName;
    String cogSegyOnePanelFileName;
    String csgSegyFileName;  // common shot segy file name
    /**
     * These three names and receiverLRType have defaults. The other String fields stay null until
     * a file names them.
     */
    String pickedLineFileName = "segy-pick.txt";
    String pickedGroupFileName = "rp-group.txt";
    String outPointsFileName = "premig-pvalue.dat";
    /**
     * Numeric fields without an initializer start at 0 or 0.0 and keep that value if the loaded
     * file never mentions them.
     */
    int npx;
    int npy;
    float leftx;
    float rightx;
    int leftIndex;
    int rightIndex;
    int nIteration;
    float cogOffset;
    float cogdr;
    int nshot;
    int nreceiver;
    float shotmin;
    float shotdx;
    float csgdr;
    float minoffset;
    String receiverLRType="right";
    float pmin = -0.6f;
    float pmax = 0.6f;
    int npoints = 360;
    int ntracewindow=5;
    /**
     * save writes this through Float.toString, which gives "1.0E-4" for 0.0001f. Float.parseFloat
     * in load accepts that form, so the value survives a save and reload.
     */
    float ampl=(float)0.0001;
    float dipanglemin=-50.0f;
    float dipanglemax=50.0f;
    float hmin = 0.001f;
    float hmax = 0.04f;
    float hincrement = 0.004f;
    float eps = 0.001f;
    int kmax = 10000;
    int npmax = 365;
    int ipskip = 1;
    float rpinterval=0.075f;
    float max_offset=5.0f;
    float crplimit=3.0f;
    float deltatvration=0.005f;
    int fitting=1;
    int maxmisfit=300;
    float upcoff=2.0f;
    float downcoff=0.4f;
    float vmin=1.3f;
    float vmax=4.5f;
    float damping=0.8f;
    int congroup=0;
    /**
     * Kept as text because it may hold several tokens. The line "ngroup 3 5 7" loads as "3 5 7",
     * and both writers print it unchanged.
     */
    String ngroup="0";
    
    public InputParameters() { 
    }
    /**
     * Returns null on success, a single space when the name is null or no such file exists, and
     * otherwise the failure text. Keys absent from the file leave fields as they were. A repeated
     * key takes its last value, and an unrecognised key is skipped.
     */
    public String load(String filename) {
        if(filename==null)
            return " ";
        File file= new File(filename);
        if(!file.exists())
            return " ";
        fileName=filename;
    // try-with-resources closes the reader on the normal path and also when a parse error jumps to
    // the catch block.
    try (BufferedReader in = new BufferedReader(new FileReader(filename))) {
        String line=null;String paramStr;String data;
        StringTokenizer st;
        while ( ((line = in.readLine()) ) != null) {
        // StringTokenizer with no delimiter argument splits on spaces, tabs and line-break
        // characters. A value therefore cannot contain spaces: "path my dir" sets path to "my".
        // Tokens after the value are ignored for every key except ngroup.
        st = new StringTokenizer(line);
        // A blank line is skipped. A key without a value reads as "", as save writes an empty
        // ngroup; a numeric key then fails to parse, which ends the load with that message, and
        // fields assigned from earlier lines keep their new values.
        if (!st.hasMoreTokens()) continue;
        paramStr=st.nextToken();
        data=st.hasMoreTokens() ? st.nextToken() : "";
        // Each branch ends with continue, so only one key is acted on per line. A line whose key
        // matches no branch falls through to the next read.
        if (paramStr.compareToIgnoreCase("path")==0) {
            path=data;
            continue;
        }
        if (paramStr.compareToIgnoreCase("parameterFileName") ==0) {
            parameterFileName=data;
            continue;
        }
        if (paramStr.compareToIgnoreCase("modelFileName") ==0) {
            modelFileName=data;
            continue;
        }
        if (paramStr.compareToIgnoreCase("tomoFileName") ==0) {
            tomoFileName=data;
            continue;
        }

        if (paramStr.compareToIgnoreCase("csgSegyFileName") ==0) {
            csgSegyFileName=data;
            continue;
        }        
        if (paramStr.compareToIgnoreCase("cogSegyOnePanelFileName")==0) {
            cogSegyOnePanelFileName=data;
            continue;
        }    
        if (paramStr.compareToIgnoreCase("pickedLineFileName")==0) {
            pickedLineFileName=data;
            continue;
        }        
        if (paramStr.compareToIgnoreCase("pickedGroupFileName")==0) {
            pickedGroupFileName=data;
            continue;
        }    
        if (paramStr.compareToIgnoreCase("outPointsFileName")==0) {
            outPointsFileName=data;
            continue;
        }       
        if (paramStr.compareToIgnoreCase("npx")==0) {
            // Integer.parseInt rejects a decimal such as "12.0". The NumberFormatException is
            // caught below, and its message becomes the return value.
            npx=Integer.parseInt(data);
            continue;
        }
        if (paramStr.compareToIgnoreCase("npy")==0) {
            npy=Integer.parseInt(data);
            continue;
        }    
        if (paramStr.compareToIgnoreCase("leftx")==0) {
            leftx=Float.parseFloat(data);
            continue;
        }        
        if (paramStr.compareToIgnoreCase("rightx")==0) {
            rightx=Float.parseFloat(data);
            continue;
        }     
        if (paramStr.compareToIgnoreCase("leftIndex")==0) {
            leftIndex=Integer.parseInt(data);
            continue;
        }    
        if (paramStr.compareToIgnoreCase("rightIndex")==0) {
            rightIndex=Integer.parseInt(data);
            continue;
        }    
        if (paramStr.compareToIgnoreCase("nIteration")==0) {
            nIteration=Integer.parseInt(data);
            continue;
        }    
        
        if (paramStr.compareToIgnoreCase("cogOffset")==0) {
            cogOffset=Float.parseFloat(data);
            continue;
        }        
        if (paramStr.compareToIgnoreCase("cogdr")==0) {
            cogdr=Float.parseFloat(data);
            continue;
        }    
        if (paramStr.compareToIgnoreCase("nshot")==0) {
            nshot=Integer.parseInt(data);
            continue;
        }
        if (paramStr.compareToIgnoreCase("nreceiver")==0) {
            nreceiver=Integer.parseInt(data);
            continue;
        }     
        if (paramStr.compareToIgnoreCase("shotmin")==0) {
            shotmin=Float.parseFloat(data);
            continue;
        }    

        if (paramStr.compareToIgnoreCase("shotdx")==0) {
            shotdx=Float.parseFloat(data);
            continue;
        }  
        if (paramStr.compareToIgnoreCase("receiverLRType")==0) {
            receiverLRType=data;
            continue;
        }      
        if (paramStr.compareToIgnoreCase("csgdr")==0) {
            csgdr=Float.parseFloat(data);
            continue;
        }     
        if (paramStr.compareToIgnoreCase("minoffset")==0) {
            minoffset=Float.parseFloat(data);
            continue;
        }  
        if (paramStr.compareToIgnoreCase("pmin")==0) {
            pmin=Float.parseFloat(data);
            continue;
        }  
        if (paramStr.compareToIgnoreCase("pmax")==0) {
            pmax=Float.parseFloat(data);
            continue;
        }  
        if (paramStr.compareToIgnoreCase("npoints")==0) {
            npoints=Integer.parseInt(data);
            continue;
        }    

        if (paramStr.compareToIgnoreCase("ntracewindow")==0) {
            ntracewindow=Integer.parseInt(data);
            continue;
        }       
        if (paramStr.compareToIgnoreCase("ampl")==0) {
            ampl=Float.parseFloat(data);
            continue;
        }    
        if (paramStr.compareToIgnoreCase("dipanglemin")==0) {
            dipanglemin=Float.parseFloat(data);
            continue;
        }      
        if (paramStr.compareToIgnoreCase("dipanglemax")==0) {
            dipanglemax=Float.parseFloat(data);
            continue;
        }       
        if (paramStr.compareToIgnoreCase("hmin")==0) {
            hmin=Float.parseFloat(data);
            continue;
        } 
        if (paramStr.compareToIgnoreCase("hmax")==0) {
            hmax=Float.parseFloat(data);
            continue;
        }      
    
        if (paramStr.compareToIgnoreCase("hincrement")==0) {
            hincrement=Float.parseFloat(data);
            continue;
        }             
        if (paramStr.compareToIgnoreCase("eps")==0) {
            eps=Float.parseFloat(data);
            continue;
        }        
        if (paramStr.compareToIgnoreCase("kmax")==0) {
            kmax=Integer.parseInt(data);
            continue;
        }    
        if (paramStr.compareToIgnoreCase("npmax")==0) {
            npmax=Integer.parseInt(data);
            continue;
        }       
        if (paramStr.compareToIgnoreCase("ipskip")==0) {
            ipskip=Integer.parseInt(data);
            continue;
        }  
        if (paramStr.compareToIgnoreCase("rpinterval")==0) {
            rpinterval=Float.parseFloat(data);
            continue;
        }  
        if (paramStr.compareToIgnoreCase("max_offset")==0) {
            max_offset=Float.parseFloat(data);
            continue;
        }   
        if (paramStr.compareToIgnoreCase("crplimit")==0) {
            crplimit=Float.parseFloat(data);
            continue;
        }
        if (paramStr.compareToIgnoreCase("deltatvration")==0) {
            deltatvration=Float.parseFloat(data);
            continue;
        }      
        if (paramStr.compareToIgnoreCase("fitting")==0) {
            fitting=Integer.parseInt(data);
            continue;
        }     
        if (paramStr.compareToIgnoreCase("maxmisfit")==0) {
            maxmisfit=Integer.parseInt(data);
            continue;
        }    
        if (paramStr.compareToIgnoreCase("upcoff")==0) {
            upcoff=Float.parseFloat(data);
            continue;
        }     
        if (paramStr.compareToIgnoreCase("downcoff")==0) {
            downcoff=Float.parseFloat(data);
            continue;
        }       
        if (paramStr.compareToIgnoreCase("vmin")==0) {
            vmin=Float.parseFloat(data);
            continue;
        }    
    
        if (paramStr.compareToIgnoreCase("vmax")==0) {
            vmax=Float.parseFloat(data);
            continue;
        }         
        if (paramStr.compareToIgnoreCase("damping")==0) {
            damping=Float.parseFloat(data);
            continue;
        }    
        if (paramStr.compareToIgnoreCase("congroup")==0) {
            congroup=Integer.parseInt(data);
            continue;
        }             
        if (paramStr.compareToIgnoreCase("ngroup")==0) {
            ngroup=data;
            // Rebuilds the rest of the line with single spaces, so tabs or repeated spaces between
            // group values collapse to one space.
            while (st.hasMoreTokens()) {
                ngroup=ngroup+" "+st.nextToken();
            }           
            continue;
        }         
        }    
        // Reached only after every line has been read without an exception.
        return null;
    } catch(Exception e) {
        e.printStackTrace();
        // Falls back to toString because some exceptions carry no message. This keeps a failure
        // from returning null, which callers read as success.
        return e.getMessage()!=null ? e.getMessage() : e.toString();
    }
}
/**
 * Writes every field as a "key  value" line in the order load recognises them.
 */
public void save(String sfileName) {
    if (sfileName==null)
        sfileName=fileName;
    if (sfileName==null)
        return;
    try {
    // FileOutputStream creates the file or truncates an existing one before anything is written.
    FileOutputStream outStream = new FileOutputStream(sfileName);
        PrintWriter printWriter = new PrintWriter(outStream);
        
        // The two spaces between key and value are just a separator, because load splits on any
        // whitespace. A null String field is written as the word null, and load would read that
        // back as the text "null".
        printWriter.println("path" +"  "+path);
        printWriter.println("parameterFileName" +"  "+parameterFileName);
        printWriter.println("modelFileName" +"  "+modelFileName);
        printWriter.println("tomoFileName" +"  "+tomoFileName);
        printWriter.println("csgSegyFileName" +"  "+csgSegyFileName);
        printWriter.println("cogSegyOnePanelFileName" +"  "+cogSegyOnePanelFileName);
        printWriter.println("pickedLineFileName" +"  "+pickedLineFileName);
        printWriter.println("pickedGroupFileName" +"  "+pickedGroupFileName);
        printWriter.println("outPointsFileName" +"  "+outPointsFileName);
        printWriter.println("npx" +"  "+npx);
        printWriter.println("npy" +"  "+npy);
        printWriter.println("leftx" +"  "+leftx);
        printWriter.println("rightx" +"  "+rightx);
        printWriter.println("leftIndex" +"  "+leftIndex);
        printWriter.println("rightIndex" +"  "+rightIndex);
        printWriter.println("nIteration" +"  "+nIteration);
        printWriter.println("cogOffset" +"  "+cogOffset);
        printWriter.println("cogdr" +"  "+cogdr);
        printWriter.println("nshot" +"  "+nshot);
        printWriter.println("nreceiver" +"  "+nreceiver);
        printWriter.println("shotmin" +"  "+shotmin);
        printWriter.println("shotdx" +"  "+shotdx);
        // The key names here must match the strings load compares against, or the value written
        // here will not be read back.
        printWriter.println("receiverLRType" +"  "+receiverLRType);
        printWriter.println("csgdr" +"  "+csgdr);
        printWriter.println("minoffset" +"  "+minoffset);
        printWriter.println("pmin" +"  "+pmin);
        printWriter.println("pmax" +"  "+pmax);
        printWriter.println("npoints" +"  "+npoints);
        printWriter.println("ntracewindow" +"  "+ntracewindow);
        printWriter.println("ampl" +"  "+ampl);
        printWriter.println("dipanglemin" +"  "+dipanglemin);
        printWriter.println("dipanglemax" +"  "+dipanglemax);
        printWriter.println("hmin" +"  "+hmin);
        printWriter.println("hmax" +"  "+hmax);
        printWriter.println("hincrement" +"  "+hincrement);
        printWriter.println("eps" +"  "+eps);
        printWriter.println("kmax" +"  "+kmax);
        printWriter.println("npmax" +"  "+npmax);
        printWriter.println("ipskip" +"  "+ipskip);
        printWriter.println("rpinterval" +"  "+rpinterval);
        printWriter.println("max_offset" +"  "+max_offset);
        printWriter.println("crplimit" +"  "+crplimit);
        printWriter.println("deltatvration" +"  "+deltatvration);
        printWriter.println("fitting" +"  "+fitting);
        printWriter.println("maxmisfit" +"  "+maxmisfit);
        printWriter.println("upcoff" +"  "+upcoff);
        printWriter.println("downcoff" +"  "+downcoff);
        printWriter.println("vmin" +"  "+vmin);
        printWriter.println("vmax" +"  "+vmax);
        printWriter.println("damping" +"  "+damping);
        printWriter.println("congroup" +"  "+congroup);
        // Written last, so its multi-token value ends the file. load reads every token after the
        // key back into it.
        printWriter.println("ngroup" +"  "+ngroup);
        // flush pushes buffered text to the stream before both are closed. The PrintWriter close
        // also closes the stream it wraps.
        printWriter.flush();
        printWriter.close();
        outStream.close();
    } catch (Exception e) {
    }
}


/**
 * The parameter hides the fileName field, so this method neither reads nor updates the remembered
 * name. It returns null on success and otherwise the exception message.
 */
public String saveParmeters(String fileName) {
    try {
    FileOutputStream outStream = new FileOutputStream(fileName);
        PrintWriter printWriter = new PrintWriter(outStream);
        
        // Fixed layout: each println is one line, and values sharing a line are separated by two
        // spaces. Their order must stay in step with whatever reads this file, since no keys are
        // written.
        printWriter.println(cogSegyOnePanelFileName);
        printWriter.println(cogOffset +"  "+ cogdr);
        printWriter.println(csgSegyFileName);
        // Six shot and receiver values share this line in this order: nshot, shotmin, shotdx,
        // nreceiver, minoffset, csgdr.
        printWriter.println(nshot +"  "+ shotmin + "  "+ shotdx + "  "+ nreceiver+ "  "+ minoffset+ "  "+ csgdr);
        printWriter.println(receiverLRType);
        printWriter.println(pickedLineFileName);
        printWriter.println(pickedGroupFileName);

        printWriter.println(pmin +"  "+ pmax + "  "+npoints);
        printWriter.println(ntracewindow +"  "+ ampl);
        printWriter.println(outPointsFileName);

        printWriter.println(dipanglemin+"  "+ dipanglemax);
        // hmax comes before hmin here, unlike the key order used by save and load.
        printWriter.println( hmax+"  "+hmin +"  "+hincrement);
        printWriter.println(eps+"  "+kmax+"  "+npmax);
        printWriter.println(ipskip+"  "+rpinterval);
        printWriter.println( max_offset+"  "+crplimit);
        // Some values, like this one, damping and congroup, take a whole line on their own.
        printWriter.println(deltatvration);
        printWriter.println(fitting+"  "+maxmisfit);
        printWriter.println(upcoff+"  "+downcoff);
        printWriter.println(vmin +"  "+vmax);
        printWriter.println(damping);
        // path, parameterFileName, modelFileName, tomoFileName, leftx, rightx and nIteration are
        // not written in this format at all.
        printWriter.println(leftIndex+"  "+rightIndex);
        printWriter.println(npx+"  "+npy);
        printWriter.println(congroup);
        // ngroup is the last line and keeps all of its space-separated tokens on that line.
        printWriter.println(ngroup);
        printWriter.flush();
        printWriter.close();
        outStream.close();
        // null signals that every line was written and the stream was closed without an exception.
        return null;
    } catch (Exception e) {
        e.printStackTrace();
        return e.getMessage();
    }

}
}
