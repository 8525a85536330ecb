/*
 * Connects a seismic cube display and its interface layers to a viewer and routes the toolbar's
 * action commands to them. Shapes are kept in per-type lists whose position in _tableList equals
 * the shape type id. start must run first: it adds the cube shape, and the layer loaders read that
 * shape's boundary from the first entry of the SEISMIC list. Layers come from files when the
 * viewer flag is 0, or from the viewer's own grid otherwise. A listener registered on each added
 * shape feeds delete and add events back into these lists.
 */
package com.torvatec.thrustLine.dsp3d;

import com.torvatec.gui.plot.ColorBarPlot;
import com.torvatec.thrustLine.rmsvel.sgyToxyz;
import com.quavilio.v3d.model.v3dNode;
import com.quavilio.v3d.model.v3dShape;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.vecmath.Point3f;
import javax.vecmath.Point3i;

public class GeotController implements ActionListener,NMLZP
{
	private ArrayList _tableList=new ArrayList();
	private GeotShape _selectedShape=null;
	private Viewer _viewer=null;

	private ArrayList _toolButtonList=new ArrayList();

	private String _vx=null,_xt=null,_vt=null;
	private String _cubName=null;
	private String _sgyName=null;
	private ViewerBars _bar=null;
	/**
	 * Trace balancing mode for extlyv: 8 turns it off, 0, 2, 4 and 6 select rms, max, average and
	 * AGC, and any other value keeps the raw traces.
	 */
	private int _balance=8;
	private int _agcn=30;
	private float _contr=3f;

	public GeotController(Viewer w,HashMap args,ViewerBars bar)
	{
		_viewer=w;
		_bar=bar;
		int[] types=GeotShape.getTypeList();
		for(int i=0;i<types.length;i++)
		{
			// List.add(index, element) needs each type id to be no greater than the current list
			// size, so ids must arrive in order from 0 with no gaps; getDisplayList then indexes
			// by type.
			_tableList.add(types[i],new ArrayList());
		}

		_vx=(String)args.get("vx");
		_xt=(String)args.get("xt");
		_vt=(String)args.get("vt");
		_cubName=(String)args.get("cubeName");
		_sgyName=(String)args.get("SegyName");

	}
	/**
	 * Does nothing without a "cubeName" argument. Float.parseFloat throws if the scale field does
	 * not hold a number. The color bar is labelled with the cube's y range, from corner 0 to
	 * corner 3.
	 */
	public void start(ColorBarPlot clbar)
	{

		if(_cubName==null) return;
		Geot3mdlbReader cubReader=new Geot3mdlbReader(_cubName,_viewer);
		cubReader.setContrast(Float.parseFloat(_bar.getScale().getText()));
		this.addObject(new GeotSVS(cubReader,_bar));
		Point3f[] corners=cubReader.getCorner();
		clbar.updateLabel(corners[0].y,corners[3].y);

		if(_viewer.flag!=0)
		{
			this.loadLayer2();
		}else{
			this.loadLayer();
		}
	}


	/**
	 * Tries the vx, xt and vt layer paths in that order; index i also picks the matching toolbar
	 * toggle, which is enabled and sets the layer's initial visibility. Missing or absent files
	 * are skipped.
	 */
	private void loadLayer()
	{
		String[] paths={this._vx, this._xt, this._vt};
		ArrayList list=this.getDisplayList(GeotShape.SEISMIC);
		GeotSVS seisModel=(GeotSVS)list.get(0);
		GeotInterfaceShape shape=null;

		for(int i=0;i<3;i++)
		{
			if(paths[i]!=null&&new File(paths[i]).exists())
			{
				_bar.getxvt()[i].setEnabled(true);
				Geot3layReader reader=new Geot3layReader(paths[i]);
				shape=new GeotInterfaceShape(reader,_viewer.getBarColor(),seisModel.getBoundary());
				shape.setScale(Float.parseFloat(_bar.getScale().getText()));
 				shape.setVisible(_bar.getxvt()[i].isSelected());
				addObject(shape);
			}
		}

	}
	private void loadLayer2()
	{

		ArrayList list=this.getDisplayList(GeotShape.SEISMIC);
		GeotSVS seisModel=(GeotSVS)list.get(0);
		// Builds one layer from the grid size, origin, spacing and data the viewer already holds,
		// so its visibility follows only the first (vx) toggle.
		Geot3layReader reader=new Geot3layReader(_viewer._nx,_viewer._ny, _viewer._originX,_viewer._originY,_viewer._dx, _viewer._dy, _viewer._data);
		GeotInterfaceShape shape=new GeotInterfaceShape(reader,_viewer.getBarColor(),seisModel.getBoundary());
		shape.setScale(Float.parseFloat(_bar.getScale().getText()));
		shape.setVisible(_bar.getxvt()[0].isSelected());
		addObject(shape);


	}
	public void addObject(GeotShape shape)
	{
		// Shapes without a scene node are ignored and never enter any list.
		if(shape.getShape()==null) return;

		int shapeType=shape.getType();
		((ArrayList)_tableList.get(shapeType)).add(shape);

		v3dNode node=shape.getShape();

		// Registering the listener lets the shape later request its own removal or add children
		// through DELETE_SHAPE and ADD_SHAPE.
		shape.addListener(this._shapeListener);

		_viewer.addShape(node);
		shape.setCanvas(_viewer.getFrame());
	}

	public ArrayList getDisplayList(int type)
	{
		// Type ids past the last list give null; callers such as lyVColor use the result without a
		// null check.
		if(type>this._tableList.size()-1) return null;
		return (ArrayList)_tableList.get(type);
	}

	protected ArrayList getAllDisplayList()
	{
		return this._tableList;
	}


	public int getTP()
	{
		return _balance;

	}
	public void setTP(int set)
	{
		_balance=set;
	}

	@Override
	public void setAGCN(int n) 
	{
		_agcn=n;

	}

	@Override
	public int getAGCN() 
	{

		return _agcn;
	}

	@Override
	public void setContrast(float c) 
	{
		_contr=c;

	}

	@Override
	public float getContrast() 
	{

		return _contr;
	}

	public void actionPerformed(ActionEvent e)
	{
		String command=e.getActionCommand();
		if(command.equals("Progress"))
		{
			this.updateStatus(e);

		}else if(command.equals("property"))
		{
			selectShape((JButton)e.getSource());

		}else if(command.equals("deleteAll"))
		{
			this.clearList(99);

		}else if(command.equals("info"))
		{
			new GeotTool(this, _viewer.getFrame()).infor();

		}else if(command.equals("ccolor"))
		{
			ArrayList list=this.getDisplayList(GeotShape.SEISMIC);
			// The playback commands below forward to the first seismic shape and are ignored while
			// no cube is loaded.
			if(list.size()==0) return;
			((GeotSVS)list.get(0)).actionPerformed(new ActionEvent(this,0,"ColorBar"));

		}else if(command.equals("back"))
		{
			ArrayList list=this.getDisplayList(GeotShape.SEISMIC);
			if(list.size()==0) return;
			((GeotSVS)list.get(0)).actionPerformed(e);

		}else if(command.equals("forward"))
		{
			ArrayList list=this.getDisplayList(GeotShape.SEISMIC);
			if(list.size()==0) return;
			((GeotSVS)list.get(0)).actionPerformed(e);

		}else if(command.equals("play"))
		{
			ArrayList list=this.getDisplayList(GeotShape.SEISMIC);
			if(list.size()==0) return;
			((GeotSVS)list.get(0)).actionPerformed(e);
		}else if(command.equals("vx"))
		{
			this.lyVisible("_VX_");

		}else  if(command.equals("xt"))
		{
			this.lyVisible("_XT_");

		}else if(command.equals("vt"))
		{
			this.lyVisible("_VT_");
		}
		else if(command.equals("rmsp"))
		{
			new Balancer(this,this,_viewer.getFrame());

		}else if(command.equals("vColor"))
		{
			// Layers are recolored first, then the cube shape is told, with the viewer's bar
			// colors as the event source.
			this.lyVColor(true);

			ArrayList seis=this.getDisplayList(GeotShape.SEISMIC);
			if(seis.size()==0) return;
			((GeotSVS)seis.get(0)).actionPerformed(new ActionEvent(_viewer.getBarColor(),1,"colorChanged"));

		}else if(command.equals("rst"))
		{
			this.hardReset(e);
		}
		else if(command.equals("rcVolume"))
		{

			new sgyToxyz(_sgyName,_cubName,this);


		}else if(command.equals("end"))
		{

			// Unlike the other seismic forwards, this one does not check for an empty list first.
			ArrayList layers=this.getDisplayList(GeotShape.SEISMIC);
			((GeotSVS)layers.get(0)).actionPerformed(new ActionEvent(this,0,"normaliz"));
		}else if(command.equals("balance"))
		{
			this.lycoding();
		}
	}
	/**
	 * Disposes every shape, then rebuilds the cube and the file-based layers; it always uses
	 * loadLayer, whatever the viewer flag.
	 */
	private void end()
	{
		this.clearList(99);
		Geot3mdlbReader cubReader=new Geot3mdlbReader(_cubName,_viewer);
		cubReader.setContrast(Float.parseFloat(_bar.getScale().getText()));
		this.addObject(new GeotSVS(cubReader,_bar));
		this.loadLayer();


	}
	private void updateStatus(ActionEvent e)
	{
		_viewer.getStatuBar().setProgressValue(e.getID());
		// The event source must be a String or this cast throws.
		_viewer.getStatuBar().setText((String)e.getSource());

	}
	private void lyVColor(boolean apply)
	{


		ArrayList list=this.getDisplayList(GeotShape.INTERFACE);
		if(list.size()==0) return;
		for(int i=0;i <list.size();i++)
		{

			((GeotInterfaceShape)list.get(i)).updateColor(_viewer.getBarColor(),apply);

		}


	}


	private void hardReset(ActionEvent e)
	{

		ArrayList list=this.getDisplayList(GeotShape.SEISMIC);
		if(list.size()==0) return;
		((GeotSVS)list.get(0)).actionPerformed(e);

	}

	/**
	 * Recolors every interface layer with balanced trace amplitudes. When extlyv returns values
	 * the layer takes the cube shape's palette; when it returns null (balance off, file missing or
	 * a read error) it falls back to the bar colors and receives null values.
	 */
	private void lycoding()
	{
		ArrayList shapes=this.getDisplayList(GeotShape.INTERFACE);
		if(shapes.size()==0) return;
		ArrayList seisList=this.getDisplayList(GeotShape.SEISMIC);
		if(seisList.size()==0) return;

		// The cube shape's parent is taken to be the Geot3mdlbReader that start created.
		Geot3mdlbReader cubeReader=(Geot3mdlbReader)((GeotSVS)seisList.get(0)).getParent();
		Point3i dms=cubeReader.getDimention();

		for(int i=0;i<shapes.size();i++)
		{
			Geot3layReader reader=(Geot3layReader) ((GeotInterfaceShape)shapes.get(i)).getParent();

			float[] values=extlyv(reader.getPath(),dms,cubeReader.getMinimumValue(),cubeReader.getMaximumValue());
			Color[] colors=null;
			if(values!=null)
			{
				colors=((GeotSVS)seisList.get(0)).getColors();
			}else{

				colors=_viewer.getBarColor();
			}

			GeotInterfaceShape interfaceShape=(GeotInterfaceShape)shapes.get(i);
			interfaceShape.setScale(_contr);
			interfaceShape.setColor(colors);
			interfaceShape.set4D(values);
		}

	}
	// reads the SEG-Y traces belonging to a layer and balances each trace by the selected mode
	private float[] extlyv(String path,Point3i dms,float min,float max)
	{

		// Reads traces as SEG-Y: a 3600-byte file header, then per trace a 240-byte header and 4
		// bytes per sample. Trace i's samples start at 3600 + i*(240+4n) + 240, so with n=1000
		// trace 2 starts at 12320.
		if(_balance==8) return null;

		int fileHeaderSize=3600;
		int traceHeaderSize=240;
		long position=0L;

		float maxAbs=Math.abs(max)>Math.abs(min)?Math.abs(max):Math.abs(min);

		String fn=null;
		if(_viewer.flag==0)
		{
			// With flag 0 the SEG-Y sits next to the layer file, and every ".mdl" in the path is
			// replaced by ".sgy".
			fn=path.replace(".mdl", ".sgy");
		}else{
			fn=_viewer._extractSegyName;
		}

		if(fn!=null&&new File(fn).exists())
		{
			int traceCount=dms.x;
			int sampleCount=dms.z;
			if(_viewer.flag!=0)
			{
				// In viewer mode the trace and sample counts come from the viewer grid, not from
				// the cube's x and z sizes.
				traceCount=_viewer._nx;
				sampleCount=_viewer._ny;

			}

			byte[] tracedata=new byte[sampleCount*4];
			// fb views tracedata, so each readFully refreshes it, and ByteBuffer's default
			// big-endian order decodes the samples.
			FloatBuffer fb=ByteBuffer.wrap(tracedata).asFloatBuffer();
			int trLength=sampleCount*4;
			float[]data=new float[traceCount*sampleCount];

			try (RandomAccessFile segy=new RandomAccessFile(fn,"r"))
			{
				for(int i=0;i<traceCount;i++)
				{

					position=fileHeaderSize+i*(traceHeaderSize+trLength)+traceHeaderSize;
					segy.seek(position);
					segy.readFully(tracedata);

					// AGC runs only when its window is shorter than the trace; otherwise mode 6
					// leaves the trace raw. The AGC level uses the larger absolute cube bound,
					// while the other modes use 10% of max.
					if (_balance==6&&this._agcn <fb.capacity())
					{

	                    GeotTool.agc(fb,maxAbs*0.1f,_agcn);

					}else if(_balance==0)
					{
						GeotTool.trms(fb,max*0.1f);

					}else if(_balance==2)
					{
						GeotTool.tmax(fb,max*0.1f);

					}else if(_balance==4)
					{
						GeotTool.tav(fb,max*0.1f);


					}
					for(int j=0;j<sampleCount;j++)
					{
						// Output is trace-fastest (i + j*traceCount), the same layout
						// Geot3mdlbReader.extlyv expects for its sampleData.
						data[i+j*traceCount]=fb.get(j);
					}
				}
				return data;

			}catch(Exception e)
			{
				e.printStackTrace();
				return null;
			}

		}else{

			JOptionPane.showMessageDialog(_viewer.getFrame(), fn+" is not ready.");
			return null;
		}

	}
	private void lyVisible(String tag)
	{
		ArrayList list=this.getDisplayList(GeotShape.INTERFACE);
		if(list.size()==0) return;
		// In viewer mode there is a single layer, which is toggled whatever the tag; otherwise
		// each layer whose file name contains the tag, e.g. "_VX_", is toggled.
		if(_viewer.flag!=0)
		{
			((GeotInterfaceShape)list.get(0)).setVisible(!((GeotInterfaceShape)list.get(0)).isVisible());
		}else{
			for(int i=0;i<list.size();i++)
			{

				String name=((Geot3layReader)((GeotInterfaceShape)list.get(i)).getParent()).getFileName();
				if(name.contains(tag))
				{
					((GeotInterfaceShape)list.get(i)).setVisible(!((GeotInterfaceShape)list.get(i)).isVisible());
				}
			}
		}

	}



	private void setlyScale(float scale)
	{
		ArrayList list=this.getDisplayList(GeotShape.INTERFACE);
		if(list.size()==0) return;
		for(int i=0;i<list.size();i++)
		{
			((GeotInterfaceShape)list.get(i)).setScale(scale);
		}

	}
	// listIndex 99 clears every list
	private void clearList(int listIndex)
	{
		ArrayList list=null;
		GeotShape shape=null;
		if(listIndex!=99)
		{
			list=(ArrayList)this._tableList.get(listIndex);
	   	    // Each shape is taken off the list before it is disposed.
	   	    while(!list.isEmpty())
	   	    {
	   	        shape=(GeotShape)list.get(0);
		        list.remove(0);
                list.trimToSize();
                shape.dispose();
	   	    }
		}else{
			// With 99 every type list is emptied but kept, so later additions still find their
			// lists.
			for(int j=0;j<_tableList.size();j++)
			{
				list=(ArrayList)this._tableList.get(j);
		   	    while(!list.isEmpty())
		   	    {
		   	        shape=(GeotShape)list.get(0);
		   	        list.remove(0);
                    list.trimToSize();
                    shape.dispose();
		   	    }
			}

		}

	}

	private void setToolsEnabled(boolean enabled)
	{
		for(int i=0;i<_toolButtonList.size();i++)
		{
			String command=((JButton)_toolButtonList.get(i)).getActionCommand();
			// Only the "delete" and "property" buttons are switched.
			if(command.equals("delete")||command.equals("property"))
			{
				JButton button=(JButton)_toolButtonList.get(i);
				button.setEnabled(enabled);
			}
		}
	}

	private void selectShape(JButton button)
	{

		v3dShape shape=_viewer.getSelectionTool().getSelectedShape();
		if(shape==null) return;

		// Only shapes whose user data is a GeotShape can be opened in an editor.
		if(!(shape.getUserData() instanceof GeotShape)) return;
		_selectedShape=(GeotShape)shape.getUserData();

		_selectedShape.setEditorVisible(true);


	}

	/**
	 * The event's parent is the shape to drop. It is only unlisted, not disposed; if it was
	 * selected, its editor is hidden and the delete and property tools are disabled.
	 */
	private void removeShape(GeotEvent e)
	{

		GeotShape shape=(GeotShape)e.getParent();
		ArrayList list=this.getDisplayList(shape.getType());

		if(list!=null&&list.contains(shape))
		{
			list.remove(list.indexOf(shape));
		}
		if(shape==_selectedShape)
		{
			_selectedShape.setEditorVisible(false);
			setToolsEnabled(false);
			_selectedShape=null;
		}
	}
	private GeotEventListener _shapeListener=new GeotEventListener()
	{
		public int getID()
		{
			return 100;

		}
		public void processEvent(GeotEvent e)
		{
			switch(e.getID())
			{

				// Events other than delete and add are ignored.
				case GeotEvent.DELETE_SHAPE:
					GeotController.this.removeShape(e);
				break;
				case GeotEvent.ADD_SHAPE:
					GeotController.this.addObject((GeotShape)e.getChild());

				break;

			}

		}

	};




}
