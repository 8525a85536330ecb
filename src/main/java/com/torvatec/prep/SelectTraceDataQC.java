/*
 * Lets the user draw and reshape a quadrilateral window over a trace-versus-time plot and passes
 * it to the other QC panels. The corners live in static fields, so a selection persists across
 * instances. trace1 and trace2 are the left and right edges, time11 and time12 are the top and
 * bottom times on the left edge, and time21 and time22 are those on the right edge. type tracks
 * the mouse state: -1 means no selection, 0 means a selection with nothing grabbed, and 1 to 10
 * name the edge, corner or body being dragged. updateQC redraws the outline and then either sends
 * the window to the panels or clears their masks.
 */
package com.torvatec.prep;

import javax.swing.JOptionPane;

public class SelectTraceDataQC
{
    private prepView view;
    /**
     * -1 in both trace fields means no selection, which is exactly what the constructor tests.
     */
    public static float trace1 = -1;
    public static float trace2 = -1;
    public static float time11 = -1;
    public static float time12 = -1;
    public static float time21 = -1;
    public static float time22 = -1;
    
    private float startTrace;
    private float startTime;
    private int type;
    private int samples;
    private float sampleRate;
    
    public SelectTraceDataQC(prepView view )
    {
        this.view = view;
        
        // Restores the state implied by corners left behind by an earlier instance.
        if(SelectTraceDataQC.trace1 < 0 && SelectTraceDataQC.trace2 < 0){
            type = -1;
        }else{
            type = 0;
        }
    }
    
    public void onoff(boolean sign)
    {
        // Plot parameters are saved before the outline is cleared when QC is switched off.
        if(!sign) view.plotParameters.save();
        updateQC(sign);
    }
    
    private void clean()
    {
        type = -1;
        SelectTraceDataQC.trace1 = -1;
        SelectTraceDataQC.trace2 = -1;
        SelectTraceDataQC.time11 = -1;
        SelectTraceDataQC.time12 = -1;
        SelectTraceDataQC.time21 = -1;
        SelectTraceDataQC.time22 = -1;
        view._asPlot.clear(0);
    }
    
    public void mousePressed(float i, float t, boolean rightBtn)
    {
        if(rightBtn)// clean
        {   
            // A right click with no selection does nothing.
            if(type >= 0){
                clean();
                updateQC(false);
            }
        }
        else{
            if(type == -1) // new select
            {	
                // A new selection starts as a zero-size rectangle at the click; dragging then
                // moves only the trace2/time22 corner.
                this.trace1 = i;
                this.time11 = t;
                this.trace2 = i;
                this.time22 = t;
                rectangle();
            }
            else
            {
                // On an existing selection the grabbed part is chosen here, and the press point
                // becomes the drag origin for quadrilateral. A miss gives type 0, and dragging
                // then changes nothing.
                this.type = pickType(i,t);
                this.startTrace = i;
                this.startTime = t;
            }
        }
    }
    
    public void mouseDragged(float i, float t)
    {
        if(type == -1) // new select
        {
            trace2 = i;
            time22 = t;
            rectangle();
            drawLine();
        }
        else
        {   quadrilateral(i, t);
            drawLine();
        }
    }
    
    public void mouseReleased()
    {
        if(type == -1)
        {
            type = 0;
            // Dragging up or left leaves the corners reversed. Ordering them makes trace1 the left
            // edge and time11 the top before anything is sent.
            rectangleOrder();
            updateQC(true);
        }
        else
        {
            updateQC(true);
        }
    }
    
    public void mouseWheelMoved(float dt)
    {
        if(this.type >= 0)
        {
            // The wheel amount is divided by 50, added to both top times and subtracted from both
            // bottom times; e.g. time11 1.0 and time12 1.5 with a wheel amount of 5 become 1.1 and
            // 1.4. The step is refused if the left-edge height would drop to 0.1 or below.
            dt = dt/50;
            if(this.time12-dt-this.time11-dt>0.1f)
            {
                this.time11 = this.time11+dt;
                this.time12 = this.time12-dt;
                this.time21 = this.time21+dt;
                this.time22 = this.time22-dt;
                updateQC(true);
            }
        }
    }
    
    private int pickType(float i, float t)
    {
        // Hit testing near the left edge uses a tolerance of 2 traces. A point within 0.01 of
        // time11 or time12 grabs that corner (5 or 8), and a point between them grabs the edge
        // (1). The right edge likewise gives 6, 7 or 3.
        if(Math.abs(i-trace1)<=2)
        {
            if(Math.abs(t-time11)<0.01f)
                return 5;
            if(Math.abs(t-time12)<0.01f)
                return 8;
            if(t>time11&&t<time12)
                return 1;
        }
        
        if(Math.abs(i-trace2)<=2)
        {
            if(Math.abs(t-time21)<0.01f)
                return 6;
            if(Math.abs(t-time22)<0.01f)
                return 7;
            if(t>time21&&t<time22)
                return 3;
        }
        
        if(i>trace1&&i<trace2)
        {
            // Between the edges, the top and bottom lines are interpolated linearly at trace i;
            // trace1 10, trace2 20, time11 1.0 and time21 1.2 give t1 1.1 at trace 15. Points near
            // those lines grab the top (2) or bottom (4) edge, and points at least 0.02 inside
            // grab the whole shape (10).
            float t1 = time11+(i-trace1)*(time21-time11)/(trace2-trace1);
            float t2 = time12+(i-trace1)*(time22-time12)/(trace2-trace1);
            if(Math.abs(t-t1)<0.01f)
                return 2;
            if(Math.abs(t-t2)<0.01f)
                return 4;
            if(t>t1+0.02&&t<t2-0.02)
                return 10;
        }
        return 0;
    }
    
    private void rectangle()
    {
        // Squares the shape so each side shares its edge times: the bottom takes time22 and the
        // top takes time11.
        time12 = time22;
        time21 = time11;
    }
    
    private void rectangleOrder()
    {
        if(trace1>trace2)
        {   float tmp = trace1;
            trace1 = trace2;
            trace2 = tmp;
        }
        if(time11>time22)
        {   float tmp = time11;
            time11 = time22;
            time22 = tmp;
            rectangle();
        }
    }
    
    private void quadrilateral(float i, float t)
    {
        // Each drag step applies only the change since the previous event, then resets the origin
        // at the end. Type 10 shifts every corner.
        if(type == 10)
        {
            trace1 += i-startTrace;
            trace2 += i-startTrace;
            time11 += t-startTime;
            time12 += t-startTime;
            time21 += t-startTime;
            time22 += t-startTime;
        }
        
        else if(type == 1)
        {
            // An edge or corner move is dropped for this event if the width would fall to 10
            // traces or less, or if the height would fall below 0.1; the height checks use only
            // time11 and time12.
            if(trace2-(trace1+i-startTrace)<=10) return;
            trace1 += i-startTrace;
            time11 += t-startTime;
            time12 += t-startTime;
        }
        
        else if(type == 2)
        {
            if(time12-(time11+t-startTime)<0.1f)return;
            time11 += t-startTime;
            time21 += t-startTime;
        }
        
        else if(type == 3)
        {
            if(trace2+i-startTrace-trace1<=10) return;
            trace2 += i-startTrace;
            time21 += t-startTime;
            time22 += t-startTime;
        }
        
        else if(type == 4)
        {
            if(time12+t-startTime-time11<0.1f)return;
            time12 += t-startTime;
            time22 += t-startTime;
        }
        
        else if(type == 5)
        {
            // Corner handles move one side's trace position and shift both times of the top or
            // bottom line, so the opposite corner on that line also moves in time.
            if(trace2-(trace1+i-startTrace)<=10) return;
            if(time12-(time11+t-startTime)<0.1f)return;
            trace1 += i-startTrace;
            time11 += t-startTime;
            time21 += t-startTime;
        }
        
        else if(type == 6)
        {
            if(trace2+i-startTrace-trace1<=10) return;
            if(time12-(time11+t-startTime)<0.1f)return;
            trace2 += i-startTrace;
            time11 += t-startTime;
            time21 += t-startTime;
        }
        
        else if(type == 7)
        {
            if(trace2+i-startTrace-trace1<=10) return;
            if(time12+t-startTime-time11<0.1f)return;
            trace2 += i-startTrace;
            time12 += t-startTime;
            time22 += t-startTime;
        }
        
        else if(type == 8)
        {
            if(trace2-(trace1+i-startTrace)<=10) return;
            if(time12+t-startTime-time11<0.1f)return;
            trace1 += i-startTrace;
            time12 += t-startTime;
            time22 += t-startTime;
        }
        
        startTrace = i;
        startTime = t;
    }
    
    private void drawLine()
    {
        view.plot._pickView.drawLineQC(trace1, trace2,time11,time12,time21,time22);
    }

    private void cleanLine()
    {
        view.plot._pickView.clearAll();
    }
    
   
    private void updateQC(boolean sign)
    {
        // Nothing is drawn or sent before a plot exists.
        if(view.plot == null) return;
        // plot mask line
        if(sign)
        {
            drawLine();
        }
        else
        {
            cleanLine();
        }
        
        // send message to other panels
        if(view.getHasQCPanel())
        {
            // A live selection is sent only if it is at least 10 traces wide and its left edge is
            // at least 0.1 tall; otherwise the user is warned and the panels are not updated.
            // Switching QC off, or having no selection, clears the masks instead.
            if(sign&&this.type!=-1)  // when selecting
            {
                // If neither trace position is positive, nothing is sent.
                if(SelectTraceDataQC.trace1>0||SelectTraceDataQC.trace2>0)
                {        
                    if(Math.abs(SelectTraceDataQC.trace1-SelectTraceDataQC.trace2)>=10&&
                        Math.abs(SelectTraceDataQC.time11-SelectTraceDataQC.time12)>=0.1f)	
                    {
                        processQCpanel();
                    }
                    else
                    {
                        JOptionPane.showMessageDialog(view.getParent(),
                                        "The quadrilateral is too small",
                                        "Warning", JOptionPane.WARNING_MESSAGE);
                    }
                }
            }
            else
            {
                processQCpanel_all();
            }
        }
    }
    
    /**
     * send "clear mask" command to other panels
     */
    private void processQCpanel_all()
    {
        view._asPlot.FFT_Process(view.plot._reader, view.plot.memorySegy, true);
        view._tvsPlot.FFT_Process(view.plot, true);
        view._acPlot.updatePlot(view.getReceiverCount(), true);
    }

    private void processQCpanel()
    {
       // setTraceData runs first, so sampleRate and samples match the current window when the
       // panels process.
       setTraceData();
       view._asPlot.FFT_Process(view.plot._reader, view.plot.memorySegy, false);
        view._tvsPlot.FFT_Process(view.plot, false);
        view._acPlot.updatePlot(view.getReceiverCount(), false);
    }
    
    public boolean isTraceOK(int i)
    {
        // i is compared with the edges shifted down by one; trace1 5 and trace2 20 accept i from 4
        // to 19 inclusive.
        if(i < SelectTraceDataQC.trace1-1 || i > SelectTraceDataQC.trace2-1)
            return false;
        
        return true;
    }
    
    private void setTraceData()
    {
        // set maximum number of samples per trace
        this.sampleRate = (float)view.plot._reader.getMetaData().getSampleRate();
        // Sized from the left-edge height. Copying the inclusive sample range of a window h tall
        // takes at most floor(h/sampleRate)+2 samples; e.g. 0.5 at 0.002 gives 252.
        this.samples = (int)((SelectTraceDataQC.time12-SelectTraceDataQC.time11)/this.sampleRate)+2;
    }
    
    public int getNumberSamples()
    {
        return this.samples;
    }
    
    public float[] getNewSamples(float[] trace, float it)
    {
        // it+1 aligns the index with the edge positions, as in isTraceOK, before the top and
        // bottom times are interpolated at that trace. The divisor trace2-trace1 is at least 10
        // once updateQC has accepted the window.
        float t1 = time11+(it+1-trace1)*(time21-time11)/(trace2-trace1);
        float t2 = time12+(it+1-trace1)*(time22-time12)/(trace2-trace1);
        
        int i1 = (int)(t1/sampleRate);
        int i2 = (int)(t2/sampleRate);
        
        // Window samples that fall outside the trace stay zero, and the copy always begins at
        // data[0] whatever i1 is.
        float[] data = new float[samples];
        int m = trace.length;
        for(int i=i1; i<=i2; i++)
        {
            if(i >= 0 && i < m)
            {
                data[i-i1] = trace[i];
            }
        }
        return data;
    }
}
