/*
 * Shows a dialog listing the loaded seismic file's information, and offers static trace tools. The
 * four gain methods scale a FloatBuffer in place with absolute get and put over its whole
 * capacity, so position and limit are ignored and left unchanged. Each computes one factor, or one
 * per sample for agc, and multiplies every sample by it. The copy helper writes one file to
 * another path, creating parent folders, and reports failures through Debug instead of throwing.
 */
package com.torvatec.thrustLine.dsp3d;

import com.torvatec.Debug;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class GeotTool {

    private GeotController _controller = null;
    private Container _container = null;

    public GeotTool(GeotController g,Container c) {
        _controller = g;
        _container = c;
    }

    /**
     * Reads from the parent of the first seismic shape in the controller's display list, so at
     * least one must be displayed or get(0) throws. Each info line is split at '=' into a label
     * pair. Limit -1 keeps 'key=' as an empty value. A line without '=' has no line[1] and throws,
     * and text after a second '=' is dropped.
     */
    public void infor() {
        ArrayList l = _controller.getDisplayList(GeotShape.SEISMIC);
        Geot3mdlbReader rd = (Geot3mdlbReader)((GeotSVS)l.get(0)).getParent();

        ArrayList m = rd.getinfor();
        final JDialog dl = new JDialog(JOptionPane.getFrameForComponent(_container),rd.getPath());

        dl.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dl.getContentPane().setLayout(new BorderLayout());
        int size = m.size();
        JPanel pn = new JPanel();
        pn.setBorder(new TitledBorder(new EtchedBorder(),"Information:"));
        pn.setLayout(new GridLayout(size,2));
        String[] line = null;
        for (int i=0;i<size;i++){
            line = ((String)m.get(i)).split("=", -1);
            pn.add(new JLabel(line[0]));
            pn.add(new JLabel(line[1]));
        }

        JButton bt = new JButton("Close");
        bt.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dl.dispose();
            }
        });
        dl.getContentPane().add(pn,BorderLayout.CENTER);
        JPanel pn2 = new JPanel();
        pn2.add(bt);
        dl.getContentPane().add(pn2,BorderLayout.SOUTH);
        dl.setSize(new Dimension(300,400));
        dl.setVisible(true);

    }

     /**
      *  Trace Absolute value
      * @param source Seismic data
      * @param desired Signal level
      */
     public static void tav(FloatBuffer source, float desired){//seismic trace
         int n = source.capacity();

         float tsum = 0;
         //trace absolute value
         for(int i = 0;i < n; i++)
             tsum += Math.abs(source.get(i));

         //Normalization to set an average value to desired
         float factor = 0;
         // The factor makes the mean absolute value equal desired: for {1, -3} with desired 1,
         // tsum is 4, factor is 1*2/4 = 0.5 and the trace becomes {0.5, -1.5}. A zero trace keeps
         // factor 0 and stays zero.
         if(tsum > 0)
             factor = (desired*n)/tsum;
         for(int i= 0; i < n;i++)
             source.put(i,source.get(i) * factor);

     }

     /**
      *  Scales the trace so that its maximum absolute value becomes desired.
      * @param source Seismic data
      * @param desired Signal level
      */
     public static void tmax(FloatBuffer source, float desired) {
         int n = source.capacity();

         // Because max starts at negative infinity, an empty buffer leaves max below zero, so the
         // factor stays 0. For {2, -4} with desired 1, max is 4 and the trace becomes {0.5, -1}.
         float max = Float.NEGATIVE_INFINITY;
         float v = 0;

         for (int i = 0; i < n; i++) {
             v = Math.abs(source.get(i));
             if(v > max)
                 max = v;
         }

         double factor = 0.0;
         if(max > 0)
             factor = desired/max;

         for(int i = 0 ;i < n; i++)
             source.put(i,(float)(source.get(i)*factor));
     }

     public static void trms(FloatBuffer source, float desired) {
          int n = source.capacity();

          double trms = 0.0;
          double sumX2 = 0;

          //trms
          for (int i = 0; i < n; i++) {
              sumX2 += source.get(i)*source.get(i);
          }

          // For {3, -4}, sqrt(25/2) is about 3.54, so desired 1 gives a factor of about 0.283. An
          // empty buffer gives NaN, which fails the > 0 test and leaves factor 0.
          trms = Math.sqrt(sumX2/n);

          double factor = 0.0;
          if(trms > 0)
              factor = desired/trms;

          for(int  i =0 ; i < n; i++)
              source.put(i,(float)(source.get(i) * factor));


     }

    /**
      *
      * Automatic gain control: each sample is scaled by the desired level
      * divided by the mean absolute amplitude in a sliding window around it.
      *
      * @param source seismic trace
      * @param desired Signal level
      * @param np window length
      */
     public static void agc(FloatBuffer source, float desired, int np) {
         int size = source.capacity();
         int N = np;
         // Rounds the window to an odd length so it centers on a sample: np 4 or 5 both give N 5.
         // Multiplying desired by N makes desired/sum equal desired divided by the window's mean
         // absolute value.
         N = N / 2 * 2 + 1;  //odd number
         desired *= N;

         float[] gt = new float[size];
         Arrays.fill(gt, 0);
         float sum = 0;

         // Needs at least N samples, or an absolute get past capacity throws. A window whose
         // absolute sum is not above 1e-5 keeps gain 0, which mutes near-silent stretches.
         for (int i = 0; i < N; i++) {
             sum += Math.abs(source.get(i));
         }
         if (sum > 1e-5f) {
             gt[N / 2] = desired / sum;
         }

         // The window slides by adding the sample entering on the right and subtracting the one
         // leaving on the left. With N 3, desired 1 and {1, 2, 3, 4}, the first sum 6 gives gt[1]
         // = 3/6 = 0.5. Then the sum 6 + 4 - 1 = 9 gives gt[2] = 1/3.
         for (int i = N / 2 + 1; i < size - N / 2; i++) {
             sum += Math.abs(source.get(i + N / 2)) -
                  Math.abs(source.get(i - N / 2 - 1));
             if (sum > 1e-5f) {
                 gt[i] = desired / sum;
             }
         }

         // The first and last N/2 samples have no full window, so they copy the nearest computed
         // gain: in the example gt[0] = 0.5 and gt[3] = 1/3.
         for (int i = 0; i < N / 2; i++) {
             gt[i] = gt[N / 2];
             gt[size - 1 - i] = gt[size - 1 - N / 2];
         }

         for (int i = 0; i < size; i++) {
             source.put(i, source.get(i) * gt[i]);
         }
    }

    public static void cp(String s, String d) {
         FileInputStream rin = null;
         RandomAccessFile wout = null;
         try {
             File filein = new File(s);
             rin = new FileInputStream(filein);
             File fileout = new File(d);
             if (fileout.getParentFile() != null)
                 fileout.getParentFile().mkdirs();
             wout = new
                                     RandomAccessFile(fileout, "rw");
             byte[] buff = null;
             if (rin.available() > 8192) {
                 buff = new byte[8192];
             }
             else {
                 buff = new byte[rin.available()];
             }
             while (rin.available() != 0) {
                 if (rin.available() < buff.length) {
                     buff = new byte[rin.available()];
                 }
                 rin.read(buff);
                 wout.write(buff);
             }
             // Trims the destination to the bytes just written, so a longer existing file at d
             // does not keep its old tail.
             wout.setLength(wout.getFilePointer());
         }
         catch (Exception e) {
             Debug.printStackTrace(e);
         }
         finally {
             try {
                 if (rin != null)
                     rin.close();
             }
             catch (Exception e) {
                 Debug.printStackTrace(e);
             }
             try {
                 if (wout != null)
                     wout.close();
             }
             catch (Exception e) {
                 Debug.printStackTrace(e);
             }
         }

     }



}
