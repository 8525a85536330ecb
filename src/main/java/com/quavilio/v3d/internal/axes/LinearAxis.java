/*
 * Turns a start/end range into evenly spaced tick positions and formatted labels and passes both
 * to set_tickmark_data. When _rlh is false each value is negated before formatting, which mirrors
 * the labels, and when fractions are off the labels are cut to integers. Changing the direction or
 * the annotation step rebuilds the ticks over the stored _axis_start to _axis_end range.
 */
package com.quavilio.v3d.internal.axes;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * A Linear Axis has to be assigned to an Axis Control. Tick marks positions and 
 * their labels need to be set. The axis length (in world coordinates) is known
 * by the Axis Control in which this Axis is added to.
 */
public class LinearAxis extends Axis
{
	private static final String _ZERO_STRING = "0.0";
        private static final String _NEGATIVE_ZERO_STRING = "-0.0";
	private NumberFormat _my_num_format = null;
	private boolean _rlh = true;	
	private boolean  _withFraction = true;
	
	public LinearAxis(String name)
	{
		this(name, new DecimalFormat("#0.0#"), true); 
	}
	
	public LinearAxis(String name, boolean withFraction)
	{
		this(name, new DecimalFormat("#0.0#"), withFraction); 
	}
	
	public LinearAxis(String name, NumberFormat type, boolean withFraction)
	{
		super(name, withFraction);

		_my_num_format = type;
		_withFraction = withFraction;
		// Seeds ticks over -0.5 to 0.5; a failure is printed rather than thrown, so construction
		// still completes.
		try{
			setTickValues(-0.5f,0.5f);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void setRLH(boolean flag)
	{
		_rlh = flag;
		try{
			setTickValues(_axis_start, _axis_end);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public boolean getRLH()
        {
                return _rlh;
        }	
	
	public boolean withFraction()
	{
		return _withFraction;
	}
	
	public void setWithFraction(boolean fraction)
	{
		_withFraction = fraction;
	}
	
	private String _format_value(float value) throws Exception
	{
		String str = null;
		float out;
		if( _rlh == false)
		{
			out = -value;
		}
		else
		{
			out = value;
		}
		
		// Without fractions the cast truncates toward zero, so 2.7 gives "2" and -2.7 gives "-2".
		if(_withFraction)
			str = _my_num_format.format(out);
		else
			str = "" + (int)out;
		
		// A tiny negative value can format as "-0.0", and it is shown as "0.0" instead.
		if(str.equals(_NEGATIVE_ZERO_STRING))
			str = _ZERO_STRING;
		
		return str;
	}

	
	public void setAnnotationStep(float current, float increment) throws Exception
	{
		if(_rlh){
			_userStart = current ;
			_userStep = increment;
		}else{
			// When mirrored, the start is shifted by whole steps toward the axis start. Example:
			// current 1, increment 0.5, _axis_start -0.5 gives (-1+0.5)/0.5 = -1, so _userStart is
			// -1+0.5 = -0.5.
			_userStart = -current - increment*(int)((-current-_axis_start)/increment);
			_userStep = increment;
		}
		setTickValues(_axis_start,_axis_end);
		int num = lineproxy.size();
		for(int i =0; i < num; i++){
			((AxisLineProxy)(lineproxy.get(i))).rebuildTicks();
		}
		
		super.setAnnotationStep(current, increment);
	}
	
	
	protected void setTickValues( float start, float end ) throws Exception
	{
                String[] dummystr = getTickmarkValues();
                float[] my_pos = getTickmarkPositions();
                
                // Positions and labels are rebuilt unless labels are missing while positions
                // exist; in that case both go to set_tickmark_data unchanged.
                if(!(dummystr==null&&my_pos!=null))
                {
                	
                	
                        int num_ticks = getNumGrid();
                        float delta = ( ( end - start ) / num_ticks );
                        
                        if(my_pos==null)
                                my_pos = new float[num_ticks];
                        if(dummystr==null)
                                dummystr = new String[num_ticks];
	                for( int i = 0; i <= num_ticks- 1; i++ ) 
	                {
	                	
	                    // The end value itself is never a position: -0.5 to 0.5 with 4 grid steps
	                    // gives delta 0.25 and positions -0.5, -0.25, 0, 0.25.
	                    my_pos[i] = start + delta*i;
	                    // With user annotation the existing labels stay and only the positions are
	                    // recomputed.
	                    if(!isUserAnnotation())
	                        dummystr[i] = _format_value( start + delta*i );
	                    
	                }
	               
	              
	    	}
                    	set_tickmark_data(my_pos, dummystr);
	}	
}
