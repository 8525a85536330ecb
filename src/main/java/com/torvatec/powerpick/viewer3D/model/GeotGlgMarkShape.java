/*
 * Turns the points of a GeotgmkReader into 3D markers. Each point becomes the 8 corners of a cube
 * with half-width _scale, and _geoType selects an index pattern that joins those corners into
 * lines, quads or triangles. The resulting shape is colored by a v3dScaleColor spanning its z
 * range and wrapped in a v3dContainer. A Swing properties dialog changes the marker type or size,
 * and each change rebuilds the container's child from the current _verts. toString writes the
 * settings as "$"-separated key=value pairs, whose Scale, Color, GeomType and Visible keys are the
 * ones the props constructor parses.
 */
package com.torvatec.powerpick.viewer3D.model;

import com.torvatec.powerpick.viewer3D.DoLayout;
import com.torvatec.powerpick.viewer3D.Resource;
import com.quavilio.v3d.model.v3dShape;
import com.quavilio.v3d.model.v3dTriangleMesh;
import com.quavilio.v3d.model.v3dContainer;
import com.quavilio.v3d.model.v3dLineBase;
import com.quavilio.v3d.model.v3dIndexedLine;
import com.quavilio.v3d.model.v3dQuadMesh;
import com.quavilio.v3d.model.v3dLineStrips;
import com.quavilio.v3d.model.v3dScaleColor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.vecmath.Color4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;

public class GeotGlgMarkShape extends GeotShape{

	private Color4f [] scaleColor;
	/**
	 * Opaque red by default; it is the single color used for both ends of the scale when
	 * highlighted.
	 */
	private Color4f _dfColor = new Color4f(new Color(1.0f, 0.0f,0.0f,1.0f));
	/**
	 * Created by creatShape, so setHighlightColor does nothing until a shape has been built.
	 */
	private v3dScaleColor _att = null;
	// 标记类型
	private int _geoType =0;
	// 标记形状大小
	private float _scale = 5.0f;
	// 坐标系，为 true 时翻转 z 轴
	private boolean _coord = true;
	// 顶点
	private float [] _verts = null;

	@Override
	public String toString(){
		// The cast requires the parent to be a GeotReader, otherwise toString throws
		// ClassCastException.
		return "ShapeType=GEOLOGICALMARK$" +
			   "Source=" + ((GeotReader)getParent()).getPath() + "$" +
			   "Scale="+_scale+"$" +
			   "GeomType="+_geoType+"$" +
			   "Color="+_dfColor.toString()+"$" +
			   "Visible="+isVisible();

	}
	/**
	 * @param reader - GeotgmkReader */
	public GeotGlgMarkShape(Object reader, Color4f [] scaleColor){
		this(reader,null,scaleColor);
	}
	/**
	 * @param reader - GeotgmkReader */
	public GeotGlgMarkShape(Object reader){
		this(reader,null,null);
	}
	/**
	 * @param reader - GeotgmkReader */
	public GeotGlgMarkShape(Object reader, HashMap props, Color4f [] scaleColor){
		super(reader, GeotShape.GEOLOGICALMARK);
		this.scaleColor=scaleColor;
		boolean flag = true;
		if(props != null){
			// These parses run outside the try block, so a missing or non-numeric Scale, GeomType
			// or Visible entry makes the constructor throw.
			_scale =  Float.parseFloat((String)props.get("Scale"));
			_dfColor.set(Resource.passeColor4f ((String)props.get("Color")));
			_geoType = Integer.parseInt((String)props.get("GeomType"));
			flag = ((String)props.get("Visible")).equals("true");
		}
		// Any failure here, such as a reader that is not a GeotgmkReader, is only printed, and
		// setShape is then never reached.
		try{
			GeotgmkReader _reader = (GeotgmkReader)reader;
			setID(_reader.getFileName());
			// Vertices must exist before creatShape, which indexes into them; the data length
			// gives the marker count.
			_verts = createVertex(_reader.getData());
			v3dShape shape = creatShape(_verts, _reader.getData().length,_geoType);
			shape.setSelectable(false);
			v3dContainer container = new v3dContainer();
			container.addChild(shape);
			container.setVisible(flag);
			container.setUserData(this);
			setShape(container);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setHighlightColor(boolean isHighlight){
		if(_att == null) return ;
		// Highlighting puts _dfColor at both ends of the scale so the whole shape is one flat
		// color; otherwise the table is restored, which creatShape may have filled with the
		// rainbow map.
		if(isHighlight)
			_att.setColor(new Color4f []{_dfColor, _dfColor});
		else
			_att.setColor(scaleColor);
	}

	private void flip(float [] verts){
		// Negates every third float, i.e. the z of each x,y,z triple.
		int count = verts.length/3;
        for(int i=0;i<count;i++){
            verts[i*3 + 2] = -verts[i*3+2];
        }
	}
	/**
	 *根据标记点创建形状 */
	private v3dShape creatShape(float [] verts, int length, int type){
		v3dShape shape = null;
		int [] index = createIndex(length, type);
		switch (type){
		case 0:
		case 1:
			// 针对.gpp对象的属性
            if(getParent() instanceof GeotppReader){
                if(((GeotppReader) getParent()).getLinePoints() != null &&
                   ((GeotppReader) getParent()).getLineCount() != null){
                    shape = new v3dLineStrips(((GeotppReader) getParent()).getLinePoints(),
                                      ((GeotppReader) getParent()).getLineCount());
                    break;
                }
            }
            shape = new v3dIndexedLine(verts, index);
            break;
		case 2:
		case 3:
			shape = new v3dQuadMesh(verts,null,index);
			break;
		case 4:
		case 5:
			shape = new v3dTriangleMesh(verts,null,index);
			break;
		default: break;
		}
		// Filled lazily and then kept, so later rebuilds and setHighlightColor reuse the same
		// table.
		if(scaleColor==null)  scaleColor = Resource.getColorTable("colormap/rainbow.cmp");
		Point3d [] bound = shape.getBoundary();
		// The color range runs from the z of the first boundary point to the z of the second, so
		// the colors follow depth.
		_att = new v3dScaleColor(scaleColor,new float[]{(float)bound[0].z, (float)bound[1].z});
        _att.setLightingEnable(false);
        shape.setAttribute(_att);
		if (shape instanceof v3dLineBase){
			((v3dLineBase)shape).setWidth(2.0f);
		}
		shape.setUserData(this);
		return shape;
	}

	private void updateShape(int type){
		// The children are copied with toArray before removal so that removing them does not
		// disturb the list being walked; the new shape gets a fresh _att.
		v3dContainer cont = (v3dContainer)getShape();
		Object [] objs = cont.getObjectList().toArray();
		for(int i=0; i < objs.length; i++){
			cont.removeChild((v3dShape)objs[i]);
		}
		v3dShape shape = creatShape(_verts, ((GeotgmkReader)getParent()).getData().length,type);
		cont.addChild(shape);
	}
	/**
	 * 每种标记类型对应的单个标记（8个顶点）的索引 */
	private int [] unitIndex(int type){
		// Corners follow createVertex: 0-3 are the +z face at (-,-), (+,-), (+,+), (-,+), and 4-7
		// are the -z face in the same xy order. Type 0 uses the four body diagonals, type 1 the 12
		// edges, type 2 the six faces as quads, type 3 two diagonal quads, and types 4 and 5
		// triangle lists.
		switch (type){
		case 0:
			int [] CrossLineUnit = {0,6, 1,7, 2,4, 3,5};
			return CrossLineUnit;
		case 1:
			int [] wBoxUnit = {0,1,1,2,2,3,3,0,4,5,5,6,6,7,7,4,0,4,1,5,2,6,3,7};
			return wBoxUnit;
		case 2:
			int [] BoxUnit = {0,1,2,3, 0,4,5,1, 1,5,6,2, 2,6,7,3, 3,7,4,0, 7,6,5,4};
			return BoxUnit;
		case 3:
			int [] cPlaneUnit = {0,4,6,2, 1,5,7,3};
			return cPlaneUnit;
		case 4:
			int [] triUnit = {0,1,3, 1,4,5, 5,7,6, 3,2,7, 0,7,4, 1,6,2};
			return triUnit;
		case 5:
			int [] tri2Unit = {0,5,2, 0,2,7, 0,7,5, 2,5,7, 0,5,2};
			return tri2Unit;
		default: return null;
		}
	}


	/**
	 * Repeats the unit pattern once per marker and shifts it by that marker's first corner. For
	 * example, type 0 at i=1 yields {8,14, 9,15, 10,12, 11,13}; three type-2 markers give 24*3=72
	 * indices.
	 */
	private int [] createIndex(int pointLength, int type){
		int plength = pointLength;
		int offset = 0;
		int[] boxInd = unitIndex(type);
		int [] index = new int [boxInd.length*plength];
		int cont = 0;
		for(int i=0;i<plength;i++){
			cont = i*boxInd.length;
			System.arraycopy(boxInd,0,index,cont,boxInd.length);
			// The 8 here must equal the corners per cube in createVertex.
			offset = i*8;
			for(int j=0;j<boxInd.length;j++){
				index[cont+j]+=offset;
			}
		}
		return index;
	}


	/**
	 * 为每个标记点生成一个以该点为中心的立方体的8个顶点 */
	private float [] createVertex(Point3f[] points){
		// Each cube spans 2*_scale per axis. With scale 5 and point (10,0,0), corner 0 becomes
		// (5,-5,5) and then (5,-5,-5) after the flip.
		float ss = _scale;
		float[] boxverts={
			-ss, -ss, ss,  ss, -ss, ss,  ss, ss, ss,  -ss, ss, ss,
			-ss, -ss, -ss, ss, -ss, -ss, ss, ss, -ss, -ss, ss, -ss};

		int numVpu =  (boxverts.length/3);
		// Each point gets 24 floats, i.e. 8 corners times 3 coordinates.
		float [] verts = new float[(points.length*boxverts.length)];
		int cont;
		Point3f p = null;
        for (int i=0; i<points.length; i++){
        	cont = i*boxverts.length;
        	// 拷贝模型顶点
            System.arraycopy(boxverts,0,verts,cont,boxverts.length);
        	// 平移到坐标点
            p = points[i];
            for(int j=0;j<numVpu;j++){
            	verts[cont + j*3]+=p.x;
                verts[cont + j*3+1]+=p.y;
                verts[cont + j*3+2]+=p.z;
            }
        }
		// The flip runs after translation, so each point's own z is negated as well; _coord is
		// never changed in this class.
		if(_coord)// 翻转 z 轴
		    flip(verts);

        return verts;
	}

    protected JDialog createEditor(){
        // _editor and _rootWindow are inherited; the dialog is stored so the Ok handler can close
        // it.
        _editor = new JDialog(_rootWindow);
        _editor.setTitle(" Properties: "+getID());

        Container contp=_editor.getContentPane();
        contp.setLayout(new BorderLayout());
        JPanel okPanle = new JPanel();
        okPanle.setLayout(new FlowLayout());
        contp.add(okPanle, BorderLayout.SOUTH);
        // 属性组件，用来放置属性组件的组件
        JPanel pn3 = new JPanel();
        pn3.setLayout( new GridBagLayout());
        contp.add(pn3, BorderLayout.CENTER);

        JButton bt = new JButton("Ok");
        bt.setActionCommand("Ok");
        okPanle.add(bt);
        // All buttons share _al, which dispatches on the action command.
        bt.addActionListener(_al);

        JPanel legendp = new JPanel();
        legendp.setLayout(new BoxLayout(legendp, BoxLayout.Y_AXIS));
        legendp.setBorder(new TitledBorder(new EtchedBorder(),"Legend :"));

        ButtonGroup group1 = new ButtonGroup();
        String [] rbNames = {"Cross Line", "Wire Box", "Box","Cross Plane","Triangle Box","Quadro Letter"};
        JRadioButton rb=null;
        // The index i is the geometry type, so each label lines up with the matching case in
        // unitIndex, and the button for the current _geoType starts selected.
        for(int i=0; i<6; i++){
            rb = new JRadioButton(rbNames[i]);
            rb.setActionCommand("rbutton"+i);
            if(i == _geoType)	rb.setSelected(true);
            rb.addActionListener(_al);
            group1.add(rb);
            legendp.add(rb);
        }
        DoLayout.doLayout(pn3, legendp, 0, 0,15, 20);


        JPanel scalep = new JPanel();
        scalep.setBorder(new TitledBorder(new EtchedBorder(),"Scale :"));
        scalep.setLayout(new FlowLayout());

        bt = new JButton("- < ");
        bt.setActionCommand("-");
        bt.addActionListener(_al);
        scalep.add(bt);
        bt = new JButton(" > +");
        bt.setActionCommand("+");
        bt.addActionListener(_al);
        scalep.add(bt);
        DoLayout.doLayout(pn3, scalep, 0, 20,15, 5);

        _editor.setSize(200,330);
        return _editor;
    }

    private ActionListener _al= new ActionListener(){
        public void actionPerformed(ActionEvent e){
            String command=e.getActionCommand();
            if(command.equals("rColor")){
                Color c=JColorChooser.showDialog(null, "change color", _dfColor.get());
                if(c==null) return;
                _dfColor.set(c);
                ((JButton)e.getSource()).setBackground(c);
            }
            else if(command.equals("Ok")){
                // Clearing _editor after dispose drops the closed dialog.
                _editor.setVisible(false);
                _editor.dispose();
                _editor = null;
            }
            else if( command.equals("Apply")){
            }
            else if( command.equals("-")){
            	// Size moves in steps of 1 within 1..100. The size is baked into the vertices, so
            	// they are regenerated before the shape is rebuilt.
            	if(_scale > 1){
	            	_scale -= 1;
	            	_verts =  createVertex(((GeotgmkReader)getParent()).getData());
	            	updateShape(_geoType);
            	}
            }
            else if( command.equals("+")){
            	if(_scale < 100){
	            	_scale += 1;
	            	_verts =  createVertex(((GeotgmkReader)getParent()).getData());
	            	updateShape(_geoType);
            	}
            }
            else if( command.startsWith("rbutton")){
            	// Strips the 7-character "rbutton" prefix. A type change only needs a new index,
            	// so the existing _verts are reused.
            	_geoType = Integer.parseInt(command.substring(7));
            	updateShape(_geoType);

            }
        }
    };
    public void dispose(){
    	((v3dContainer)getShape()).dispose();
    	super.dispose();
    }
}
