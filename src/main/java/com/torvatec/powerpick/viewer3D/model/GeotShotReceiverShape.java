/*
 * Builds one 3D scene node that shows the shot and receiver points a Geot3dttReader supplies: a
 * cylinder at each shot, a small pyramid at each receiver, and a bent line strip hanging from each
 * shot, all held in one v3dContainer. The constructor can restore settings from a map using the
 * same keys that toString writes as "key=value" pairs joined by "$". The shared listener _al
 * handles the property dialog from createEditor and the reader's "addrcv"/"addsht" commands. Any
 * change of size or new data goes through updateShape, which swaps one child by matching its
 * attribute object.
 */
package com.torvatec.powerpick.viewer3D.model;

import com.torvatec.powerpick.viewer3D.Resource;
import com.quavilio.v3d.model.v3dShape;
import com.quavilio.v3d.model.v3dTriangleMesh;
import com.quavilio.v3d.model.v3dContainer;
import com.quavilio.v3d.model.v3dQuadMesh;
import com.quavilio.v3d.model.v3dLineStrips;
import com.quavilio.v3d.model.v3dSingleColor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.vecmath.Color3f;
import javax.vecmath.Color4f;
import javax.vecmath.Point3f;

public class GeotShotReceiverShape extends GeotShape
{
/**
 * These Color4f objects are changed in place with set, both by the map restore and by the color
 * dialog, so any attribute built later picks up the current values.
 */
private Color4f _dfShotColor=new Color4f( new Color(0.8f,0.0f,0.0f,1.0f)); /* 红色*/
private Color4f _dfReceiverColor=new Color4f( new Color(0.0f,1.0f,0.0f,1.0f)); /* 绿色*/
private Color4f _dfWireColor=new Color4f( new Color(1.0f,1.0f,0.0f,1.0f)); /* 黄色*/
/**
 * updateShape finds the child to replace by reference equality with these fields, so each produce
 * method must assign a fresh attribute whenever it rebuilds.
 */
private v3dSingleColor _ShotAtt=null,_ReceiverAtt=null,_wireAtt=null;
/**
 * Also sets the size of the wire strip. The editor steps it by 2 and keeps it in [2,128], starting
 * from 12.
 */
private float _shotRadius=12.0f;
private float _receiverScale=8.0f;
/**
 * Number of vertices per cylinder ring. Each cap is drawn as _detail/2 quads that each span two
 * ring edges, so the ring is fully covered only when the value is even.
 */
private int _detail=8;
private boolean _coord=true;
/**
 * Slot 0 holds shots, slot 1 receivers and slot 2 wires. A slot is null when the reader returns no
 * ID list.
 */
private v3dShape[] _shapes=null;

public String toString()
{
	// The reader's second path goes through string concatenation, so a null path is written as the
	// text "null". The constructor checks for that text.
	return "ShapeType"+"="+"SHOTRECEIVER"+"$"+
				 "Source"+"="+((GeotReader)getParent()).getPath()+"$"+
				 "Source2"+"="+((Geot3dttReader)getParent()).getPath2()+"$"+
				 "Detail"+"="+_detail+"$"+
				 "ShotRadius"+"="+_shotRadius+"$"+
				 "ReceiverScale"+"="+_receiverScale+"$"+
				 "ShotColor"+"="+_dfShotColor.toString()+"$"+ 
				 "ReceiverColor"+"="+_dfReceiverColor.toString()+"$"+
				 "WireColor"+"="+_dfWireColor.toString()+"$"+
				 "Visible"+"="+isVisible();
}

public GeotShotReceiverShape(Object obj)
{
	this(obj,null);	
}

public GeotShotReceiverShape(Object obj,HashMap map)
{
	this(obj,map,8);	
}

/**
 * When a map is given, every key must be present. These parses run outside the try, so a missing
 * "Detail" throws NumberFormatException and a missing "Visible" throws NullPointerException back
 * to the caller. The map's Detail overrides the detail argument.
 */
public GeotShotReceiverShape(Object obj,HashMap map,int detail)
{
	super(obj,GeotShape.SHOTRECEIVER);
	_detail=detail;
	boolean visible=true;
	String path2=null;
	if(map!=null)
	{
		_detail=Integer.parseInt((String)map.get("Detail"));
		_shotRadius=Float.parseFloat((String)map.get("ShotRadius"));
		_receiverScale=Float.parseFloat((String)map.get("ReceiverScale"));
		_dfShotColor.set(Resource.passeColor4f((String)map.get("ShotColor")));
		_dfReceiverColor.set(Resource.passeColor4f((String)map.get("ReceiverColor")));
		_dfWireColor.set(Resource.passeColor4f((String)map.get("WireColor")));
		path2=(String)map.get("Source2");
		visible=((String)map.get("Visible")).equals("true");
	}
	// Allocated before the try so that the editor and listener can test the slots even if building
	// fails.
	_shapes=new v3dShape[3];
	try
	{
		// If obj is not a Geot3dttReader, the cast fails inside the try, and the exception is only
		// printed.
		Geot3dttReader ttr=(Geot3dttReader)obj;
		
		setID(ttr.getFileName());
		// The reader gets the same listener that handles the "addrcv" and "addsht" rebuild
		// commands.
		ttr.setActionListener(_al);
		
		v3dContainer cont=new v3dContainer();
		
		_shapes[0]=produceShots(ttr);
		_shapes[1]=produceReceiver(ttr);
		_shapes[2]=produceFireWire(ttr);
		
		cont.addChild(_shapes[0]);
		cont.addChild(_shapes[1]);
		cont.addChild(_shapes[2]);
		
		cont.setVisible(visible);
		setShape(cont);
		
		// The second source is loaded only after the geometry exists. An existing file path is
		// read as a File; any other string is parsed as a URL, and a malformed one throws and is
		// caught below.
		if((path2!=null)&&(!path2.equals("null")))
		{
			if((new File(path2)).exists())
				ttr.addShotOrRcv(new File(path2));
			else if((new URL(path2))!=null)
				ttr.addShotOrRcv(new URL(path2));
		}
	}
	catch(Exception e)
	{
		e.printStackTrace();
	}
}

public Color4f getShotColor()
{
	return _dfShotColor;
}

public Color4f getReceiverColor()
{
	return _dfReceiverColor;
}

//对象改变后跟节点的孩子们的更新
private	void updateShape(v3dSingleColor att)
{
	// Takes a snapshot with toArray so children can be removed while looping. It keeps the
	// visibility of the removed child, regenerates the matching shape with the current size, then
	// re-adds it with that visibility.
	v3dContainer cont=(v3dContainer)getShape();
	Object[] obj=cont.getObjectList().toArray();
	boolean vis=true;
	for(int i=0;i<obj.length;i++)
	{
		if(((v3dShape)obj[i]).getAttribute()==att)
		{
			vis=((v3dShape)obj[i]).isVisible();
			cont.removeChild(((v3dShape)obj[i]));
		}
	}
	v3dShape g=null;
	// The produce method also replaces the attribute field, so the old att reference is used only
	// for this match.
	if(att==_ShotAtt)
		g=produceShots((Geot3dttReader)getParent());
	else if(att==_ReceiverAtt)
		g=produceReceiver((Geot3dttReader)getParent());
	else if(att==_wireAtt)
		g=produceFireWire((Geot3dttReader)getParent());
	else
		return;
	if(g!=null)g.setVisible(vis);
	cont.addChild(g);

}
private v3dShape produceFireWire(Geot3dttReader reader)            //produce the wire 
{
	// The template polyline starts at the shot, goes straight down 1.5 radii, then bends sideways.
	// With rd=12 its points are (0,0,0), (0,0,-18), (6,0,-24), (12,0,-24) before translation and
	// flip.
	float rd = _shotRadius;
   	
   	float[]		wire = 
			{0.0f,0.0f,0.0f,
			0.0f,0.0f,-1.5f*rd,
			0.5f*rd,0.0f,-2.0f*rd,
			rd,0.0f,-2.0f*rd,
			};
  
	int numwp=4;
	int[] list=reader.getAllShotIDList();
	if(list==null){_shapes[2]=null;return null;}
	float[] verts=new float[list.length*numwp*3];	
	Point3f p=null;
	
	for(int i=0;i<list.length;i++)
	{
		// Each shot takes 12 floats (4 points × 3), so shot i starts at float i*12.
		int cont=i*wire.length;
		System.arraycopy(wire,0,verts,cont,wire.length);
		p=reader.getShotPoint(list[i]);
		for(int j=0;j<numwp;j++)
		{
			verts[cont+j*3]+=p.x;
			verts[cont+j*3+1]+=p.y;
			verts[cont+j*3+2]+=p.z;
		}
	}
	if(_coord)flip(verts);
	// For line strips, the index array holds vertex counts per strip (4 each), not vertex indices.
	int []index=new int[list.length];
	Arrays.fill(index,numwp);
	_shapes[2]=new v3dLineStrips(verts,index);
	

	
	_wireAtt=new v3dSingleColor(_dfWireColor);
	_shapes[2].setAttribute(_wireAtt);
	_shapes[2].setUserData(this);
	return _shapes[2];
	
}


//产生炮点图形：每个炮点处一个圆柱体
private v3dShape produceShots(Geot3dttReader reader)   //create 2 rings of _detail vertices plus 2 cap centers.
{
	float	rd=_shotRadius;
	int[] list=reader.getAllShotIDList();
	if(list==null){_shapes[0]=null;return null;}
	
	float d_angle=360.0f/_detail;  //每份的角度
	float[] boxverts=new float[(_detail*2+2)*3];  
	Arrays.fill(boxverts,0f);
	int i;
	for(i=0;i<_detail;i++)
	{
	    boxverts[i*3]=rd*(float)Math.cos(i*d_angle*(float)Math.PI/180.0f);
	    boxverts[i*3+1]=rd*(float)Math.sin(i*d_angle*(float)Math.PI/180.0f);
	    boxverts[i*3+2]=-rd;
	}
	// Copies the first ring, still at z=-rd, into the second ring's slot. The next line then lifts
	// the first ring to +rd.
	System.arraycopy(boxverts,0,boxverts,_detail*3,_detail*3);
	for(i=0;i<_detail;i++)boxverts[i*3+2]=rd;
	// The centres keep x=y=0 from the fill, so only their z is set.
	boxverts[_detail*2*3+2]=rd;
	boxverts[_detail*2*3+2+3]=-rd;
	
	float[]verts=new float[list.length*boxverts.length];
	
	Point3f p=null;
	int numpInbox=boxverts.length/3;
	for(i=0;i<list.length;i++)
	{
		int cont=i*boxverts.length;
		System.arraycopy(boxverts,0,verts,cont,boxverts.length);
		p=reader.getShotPoint(list[i]);
		for(int j=0;j<numpInbox;j++)
		{
			verts[cont+j*3]+=p.x;
			verts[cont+j*3+1]+=p.y;
			verts[cont+j*3+2]+=p.z;
		}
	}
	if(_coord)flip(verts);
	
	// Holds 2*_detail quads of 4 indices: _detail side quads plus _detail/2 quads per cap. With
	// _detail=8 that is 16 quads and 64 ints.
	int []boxInd=new int[_detail*2*4];
	// Side quad i joins i, i+1 and their matches on the other ring. The last quad wraps to 0 and
	// _detail.
	for(i=0;i<_detail;i++)
	{	
		boxInd[i*4]=i;
		if(i==_detail-1)
		{
			boxInd[i*4+1]=0;
			boxInd[i*4+2]=_detail;
		}
		else
		{
			boxInd[i*4+1]=i+1;
			boxInd[i*4+2]=_detail+i+1;
		}
		boxInd[i*4+3]=_detail+i;
	}
	int cont=_detail/2;
	i=_detail*4;
	// Top cap quad j is (2j+2, 2j+1, 2j, top centre), with the last quad wrapping to 0. For
	// _detail=8, j=3 gives (0,7,6,16).
	for(int j=0;j<cont;j++)
	{
		boxInd[i+j*4+3]=_detail*2;
		boxInd[i+j*4+2]=j*2;
		boxInd[i+j*4+1]=j*2+1;
		if(j==cont-1)
			boxInd[i+j*4]=0;
		else
			boxInd[i+j*4]=j*2+2;
	}
	// The bottom cap starts after the side and top quads, at offset 6*_detail (48 for 8), and its
	// vertices run in the opposite order.
	i=_detail*4+4*_detail/2;
	for(int j=0;j<cont;j++)
	{
		boxInd[i+j*4]=_detail*2+1;
		boxInd[i+j*4+1]=_detail+j*2;
		boxInd[i+j*4+2]=_detail+j*2+1;
		if(j==cont-1)
			boxInd[i+j*4+3]=_detail;
		else
			boxInd[i+j*4+3]=_detail+j*2+2;
	}
	int[] index=new int[boxInd.length*list.length];
	i=0;
	int cont2=0;
	for(;i<list.length;i++)
	{	
		cont=i*boxInd.length;
		System.arraycopy(boxInd,0,index,cont,boxInd.length);
		// (_detail+1)*2 is the vertex count of one cylinder (18 for 8), so each copy of the
		// template points into its own shot's block.
		cont2=i*(_detail+1)*2;
		for(int j=0;j<boxInd.length;j++)
			index[cont+j]+=cont2;
	}
	
	_shapes[0]=new v3dQuadMesh(verts,null,index);

	
	
	_ShotAtt=new v3dSingleColor(_dfShotColor);
	_shapes[0].setAttribute(_ShotAtt);
	// A white specular color with shininess 30 gives the cylinders a highlight.
	_ShotAtt.getMaterial().setSpecularColor(new Color3f(1f,1f,1f));
	_ShotAtt.getMaterial().setShininess(30f);
	_shapes[0].setUserData(this);

	return _shapes[0];
}

//翻转z坐标
private void flip(float[] verts)
{
	// Negates every third float, the z of each point. The array length must be a multiple of 3.
	int n=verts.length/3;
	for(int i=0;i<n;i++)
	{
		verts[i*3+2]=-verts[i*3+2];
	}
}

//产生检波器图形：每个检波器点处一个三角锥
private v3dShape produceReceiver(Geot3dttReader reader)
{
	float ss=_receiverScale;
	// A pyramid with its apex at z=+ss over a triangular base at z=-ss. That is 4 vertices, or 12
	// floats per receiver.
	float[] 	boxverts={0.0f,0.0f,ss,
								0.0f,-ss,-ss,
								ss,ss,-ss,
								-ss, ss, -ss	
								};
	int[] list=reader.getReceiverIDList();
	if(list==null){_shapes[1]=null;return null;}
	float[] verts=new float[list.length*boxverts.length];
	Point3f p=null;
	for(int i=0;i<list.length;i++)
	{
		int cont=i*boxverts.length;
		System.arraycopy(boxverts,0,verts,cont,boxverts.length);
		p=reader.getReceiverPoint(list[i]);
			
		for(int j=0;j<4;j++)
		{
			verts[cont+j*3]+=p.x;
			verts[cont+j*3+1]+=p.y;
			verts[cont+j*3+2]+=p.z;
		}
	}
	if(_coord)flip(verts);
	// 15 indices form five triangles: three sides, then the base triangle (1,2,3) listed twice.
	int[] boxInd={	0,2,1,
					0,1,3,
					0,3,2,
					1,2,3,1,2,3};
	int[] index=new int[boxInd.length*list.length];
	for(int i=0,cont=0,cont2=0;i<list.length;i++)
	{
		cont=i*boxInd.length;
		System.arraycopy(boxInd,0,index,cont,boxInd.length);
		// Each receiver adds 4 vertices, so receiver i's indices are shifted by 4*i.
		cont2=i*4;
		for(int j=0;j<boxInd.length;j++)
			index[cont+j]+=cont2;
	}
	_shapes[1]=new v3dTriangleMesh(verts,null,index);
	_ReceiverAtt=new v3dSingleColor(_dfReceiverColor);
	_shapes[1].setAttribute(_ReceiverAtt);
	// Emissive is half the receiver color and specular is the full color. The "rColor" handler
	// sets both the same way.
	Color3f c=new Color3f(_dfReceiverColor.get());
	c.scale(0.5f);
	_ReceiverAtt.getMaterial().setEmissiveColor(c);
	_ReceiverAtt.getMaterial().setSpecularColor(new Color3f(_dfReceiverColor.get()));
	_shapes[1].setUserData(this);
	return _shapes[1];
}

protected JDialog createEditor()
{
	// The grid is 7 rows of label plus control. Every control's command goes to _al. The two
	// checkboxes are stored in _checks and _checkr, which the "sv" and "rv" handlers read.
	_editor=new JDialog(_rootWindow);
	_editor.setTitle(" Properties: "+getID());
	Container contp=_editor.getContentPane();
	contp.setLayout(new BorderLayout());
	JPanel okPanle=new JPanel();
	okPanle.setLayout(new FlowLayout());
	contp.add(okPanle,"South");
	JPanel pn3=new JPanel();
	pn3.setBorder(new TitledBorder(new EtchedBorder(),""));
	pn3.setLayout(new GridLayout(7,2));
	contp.add(pn3,"Center");
	JLabel lb=null;
	JButton bt=new JButton("Ok");
	bt.setActionCommand("Ok");
	okPanle.add(bt);
	bt.addActionListener(_al);
	
	lb=new JLabel("Shot Visible:", JLabel.RIGHT);
	JCheckBox checkb=new JCheckBox();
	checkb.setActionCommand("sv");
	if(_shapes[0]!=null)checkb.setSelected(_shapes[0].isVisible());
	pn3.add(lb);
	pn3.add(checkb);
	checkb.addActionListener(_al);
	_checks=checkb;
	
	lb=new JLabel("Receiver Visible:", JLabel.RIGHT);
	checkb=new JCheckBox();
	checkb.setActionCommand("rv");
	if(_shapes[1]!=null)checkb.setSelected(_shapes[1].isVisible());
	pn3.add(lb);
	pn3.add(checkb);
	checkb.addActionListener(_al);
	_checkr=checkb;
	
	pn3.add(new JLabel("Shot Scale:",JLabel.RIGHT));
	JPanel sp=new JPanel();
	sp.setLayout(new FlowLayout());
	bt=new JButton("- <");
	bt.setActionCommand("-s");
	sp.add(bt);
	bt.addActionListener(_al);
	bt=new JButton("> +");
	bt.setActionCommand("+s");
	sp.add(bt);
	bt.addActionListener(_al);
	
	pn3.add(sp);
	
	pn3.add(new JLabel("Receiver Scale:",JLabel.RIGHT));
	sp=new JPanel();
	sp.setLayout(new FlowLayout());
	bt=new JButton("- <");
	bt.setActionCommand("-r");
	sp.add(bt);
	bt.addActionListener(_al);
	bt=new JButton("> +");
	bt.setActionCommand("+r");
	sp.add(bt);
	bt.addActionListener(_al);
	
	pn3.add(sp);
	
	lb=new JLabel("Shot color:",JLabel.RIGHT);
	bt=new JButton("");
	bt.setBackground(_dfShotColor.get());
	bt.setActionCommand("sColor");
	pn3.add(lb);
	pn3.add(bt);
	bt.addActionListener(_al);
	
	lb=new JLabel("Receiver color:",JLabel.RIGHT);
	bt=new JButton("");
	bt.setBackground(_dfReceiverColor.get());
	bt.setActionCommand("rColor");
	pn3.add(lb);
	pn3.add(bt);
	bt.addActionListener(_al);

	lb=new JLabel("Wire Color:",JLabel.RIGHT);
	bt=new JButton("");
	bt.setBackground(_dfWireColor.get());
	bt.setActionCommand("wColor");
	pn3.add(lb);
	pn3.add(bt);
	bt.addActionListener(_al);
	
	_editor.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				_editor.dispose();
				_editor=null;
			}
		});
	_editor.setSize(250,280);
	return _editor;
}

private ActionListener _al=new ActionListener()
{
	public void actionPerformed(ActionEvent e)
	{
		// intern makes the == tests against string literals compare text, since literals are
		// interned.
		String com=e.getActionCommand().intern();

		if(com=="wColor")
		{
			Color c=JColorChooser.showDialog(null, "change wire color", _dfWireColor.get());
			// showDialog returns null on cancel, and then nothing changes.
			if(c==null)return;
			_dfWireColor.set(c);
			// Recolors through the existing attribute, so no geometry is rebuilt.
			_wireAtt.setColor(0, _dfWireColor);
			((JButton)e.getSource()).setBackground(c);
		}
		else if(com=="sColor")
		{
			Color c=JColorChooser.showDialog(null, "change shot color", _dfShotColor.get());
			if(c==null)return;
			_dfShotColor.set(c);
			_ShotAtt.setColor(0, _dfShotColor);
			((JButton)e.getSource()).setBackground(c);
		}
		else if(com=="rColor")
		{
			Color c=JColorChooser.showDialog(null, "change receiver color", _dfReceiverColor.get());
			if(c==null)return;
			_dfReceiverColor.set(c);
			_ReceiverAtt.setColor(0, _dfReceiverColor);
			Color3f c3f=new Color3f(c);
			c3f.scale(0.5f);
			_ReceiverAtt.getMaterial().setEmissiveColor(c3f);
			_ReceiverAtt.getMaterial().setSpecularColor(new Color3f(c));
			((JButton)e.getSource()).setBackground(c);
        }
        else if(com=="sv")
        {
			boolean st=((JCheckBox)e.getSource()).isSelected();
			// Turning one group off forces the other checkbox on, so shots and receivers are never
			// hidden together. Wires follow the shot setting.
			if(!st)_checkr.setSelected(!st);
			
			if(_shapes[0]!=null)
			{
				_shapes[0].setVisible(st);
				// The wire slot is built from the same shot ID list as slot 0, so it is expected
				// to be non-null whenever slot 0 is.
				_shapes[2].setVisible(st);
			}
			if(_shapes[1]!=null)
				_shapes[1].setVisible(_checkr.isSelected());
		}
        else if(com=="rv")
        {
			boolean st=((JCheckBox)e.getSource()).isSelected();
			if(!st)_checks.setSelected(!st);
			if(_shapes[1]!=null)_shapes[1].setVisible(st);
			if(_shapes[0]!=null){
				_shapes[0].setVisible(_checks.isSelected());
				_shapes[2].setVisible(_checks.isSelected());
			}
		}
		else if(com=="Ok")
		{
			_editor.setVisible(false);
			_editor.dispose();
			_editor=null;
		}
		else if(com=="-s")
		{
			// The wire size depends on _shotRadius, so shots and wires are rebuilt together.
			if(_shotRadius>2)
			{
				_shotRadius-=2;
				updateShape(_ShotAtt);
				updateShape(_wireAtt);
			}
		}
		else if(com=="+s")
		{
			if(_shotRadius<128)
			{
				_shotRadius+=2;
				updateShape(_ShotAtt);
				updateShape(_wireAtt);
			}
		}
		else if(com=="-r")
		{
			if(_receiverScale>2)
			{
				_receiverScale-=2;
				updateShape(_ReceiverAtt);
			}
		}
		else if(com=="+r")
		{
			if(_receiverScale<128)
			{
				_receiverScale+=2;
				updateShape(_ReceiverAtt);
			}
        }
		else if(com == "addrcv")
		{
			// Rebuilding from the reader picks up the points it has added.
			updateShape(_ReceiverAtt);
		}
		else if(com == "addsht")
		{
			updateShape(_ShotAtt);
			updateShape(_wireAtt);
		}
	}
};

/**
 * Set only by createEditor. The "sv" and "rv" handlers dereference them.
 */
private JCheckBox _checks,_checkr;

public void dispose()
{
	v3dContainer con=(v3dContainer)getShape();
	// The container's resources are released before the base class disposes.
	con.dispose();
	super.dispose();
}
}
