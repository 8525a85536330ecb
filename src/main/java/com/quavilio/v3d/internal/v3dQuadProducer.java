/*
 * Builds Java 3D shapes for quad meshes. createBaseShape makes the indexed quad surface with
 * optional normals and gray per-vertex colors. createOutline walks each quad's four sides, orders
 * each side smaller index first, and hands it to addEdge, which cancels sides met twice. The sides
 * left over become two-index line strips. When none are left, createFastOutline draws every quad
 * in line mode.
 */
package com.quavilio.v3d.internal;

import com.quavilio.v3d.model.v3dShape;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.media.j3d.Appearance;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.IndexedLineStripArray;
import javax.media.j3d.IndexedQuadArray;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.Shape3D;

public class v3dQuadProducer {
    private static float[] defaultColor={0.5f,0.5f,0.5f,1.0f};
    private v3dQuadProducer(){}
    public static Shape3D createBaseShape(v3dShape inp, int[] indices, float[] vnorms){
        int pattern=JView3D.GeoMeshFormat;
        // Without normals the other format is used and no normal array is set.
        if(vnorms==null){
            pattern=JView3D.GeoFormat;
        }

        IndexedQuadArray quad= new IndexedQuadArray(inp.getCoordRefFloat().length/3,pattern,indices.length);
        JView3D.setCapability(quad,true);
        quad.setCoordRefFloat(inp.getCoordRefFloat());
        if(vnorms!=null) quad.setNormalRefFloat(vnorms);
        quad.setCoordinateIndices(0,indices);

        int vcount=inp.getCoordRefFloat().length/3;
        float[] cv=new float[4*vcount];
        for(int i=0;i<4*vcount;i+=4){
            cv[i]=defaultColor[0];
            cv[i+1]=defaultColor[1];
            cv[i+2]=defaultColor[2];
            cv[i+3]=defaultColor[3];
        }
        quad.setColorRefFloat(cv);

        Shape3D outline = new Shape3D();
        outline.setGeometry(quad);
        JView3D.setCapability(outline);
        return outline;
    }

    public static Shape3D createOutline( v3dShape inp, int[] indices){
        int faceV =4;
        // Every four indices form one quad. A leftover of fewer than four indices is dropped by
        // the integer division.
        int ilen = indices.length/faceV;
        int cindex=0;
        HashMap map = new HashMap();
        ArrayList all_seg = new ArrayList();
        // One Edge is reused for every side, and addEdge copies its values into an int array, so
        // overwriting it on the next pass does not disturb stored edges.
        Edge seg = new Edge();
        for(int i=0; i< ilen; i++){
            for(int j=0; j<faceV; j++){
                seg.start = indices[i*faceV+j];
                if(j==faceV-1){
                    seg.end = indices[i*faceV];
                }else{
                    seg.end = indices[i*faceV+j+1];
                }
                // Ordering the pair makes 2-1 and 1-2 the same edge, so a side shared by two quads
                // cancels.
                if(seg.start>seg.end){
                    cindex = seg.start;
                    seg.start=seg.end;
                    seg.end=cindex;
                }
                addEdge(map,all_seg,seg);

            }
        }

        // Example: quads 0,1,2,3 and 1,4,5,2 share edge 1-2, which is added and then removed,
        // leaving 6 edges. lindex then holds 12 indices and vstrips holds six 2s. The line order
        // follows the HashMap's iteration order.
        int [] lindex = new int[2*map.size()];
        int[] vstrips  = new int[map.size()];
        Arrays.fill(vstrips,2);
        Object[] tmp = map.values().toArray();
        int[] seg_points;
        for(int i=0; i< map.size(); i++){
            seg_points = (int[])tmp[i];
            lindex[i*2] = seg_points[0];
            lindex[i*2+1] = seg_points[1];
        }

        map.clear();  all_seg.clear();

        tmp=null;
        // lindex is empty when every edge was cancelled, as on a closed mesh where each edge joins
        // two quads.
        if(lindex.length==0){
            return createFastOutline(inp,indices);
        }else {
            IndexedLineStripArray gln = new IndexedLineStripArray(inp.getCoordRefFloat().length/3, GeometryArray.COORDINATES|GeometryArray.BY_REFERENCE,
                    lindex.length, vstrips);
            JView3D.setCapability(gln,true);
            gln.setCoordRefFloat(inp.getCoordRefFloat());
            gln.setCoordinateIndices(0, lindex);
            Shape3D outline = new Shape3D(gln,JView3D.getOutlineAttribute());
            outline.setPickable(false);
            outline.setCapability(Shape3D.ALLOW_GEOMETRY_READ);
            return outline;
        }
    }

    public static Shape3D createFastOutline( v3dShape inp, int[] indices){
        IndexedQuadArray quad= new IndexedQuadArray(inp.getCoordinates().length,GeometryArray.COORDINATES|GeometryArray.BY_REFERENCE,indices.length);
        JView3D.setCapability(quad,true);
        quad.setCoordRefFloat(inp.getCoordRefFloat());
        quad.setCoordinateIndices(0,indices);

        // With culling off and line mode, every quad edge is visible from both sides, shared ones
        // included.
        PolygonAttributes pol = new PolygonAttributes();
        pol.setCullFace(PolygonAttributes.CULL_NONE);
        pol.setPolygonMode(PolygonAttributes.POLYGON_LINE);

        Appearance aw = JView3D.getOutlineAttribute();
        aw.setPolygonAttributes(pol);
        Shape3D outline = new Shape3D(quad,aw);
        outline.setPickable(false);
        outline.setCapability(Shape3D.ALLOW_GEOMETRY_READ);
        return outline;
    }

    /**
     * Toggles an edge. A key already in gmap is removed and its array goes into c_indices for
     * reuse. Otherwise an array from that pool, or a new one, stores the pair under the key. An
     * edge met an odd number of times stays in the map.
     */
    private static void addEdge(HashMap gmap,ArrayList c_indices,
                                                Edge edge){
        // The key packs start and end into one long, so distinct edges never share a key.
        Object key = Long.valueOf(((long)edge.start<<32)|(edge.end&0xffffffffL));
        Object found = null;

        found=gmap.remove(key);
        if(found!=null){
            c_indices.add(found);
            return;
        }

        int[] id;
        if(c_indices.size()>0){
            id = (int[])c_indices.remove(0);
        }else {
            id=new int[2];
        }
        id[0] = edge.start;
        id[1] = edge.end;
        gmap.put(key,id);
    }

    private static class Edge{
        public int start;
        public int end;
        public int hashCode(){
            return (start <<(11+10))|end;
        }
    }
}
