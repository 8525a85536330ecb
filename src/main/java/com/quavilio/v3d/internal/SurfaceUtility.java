/*
 * Builds Java 3D shapes for a triangle mesh given as flat x,y,z vertices and index triples.
 * createBaseShape makes a mid-grey triangle shape with normals and colours held by reference.
 * createOutline keeps only the edges used by an odd number of triangles, because addEdge toggles
 * each sorted edge in a map, so an edge shared by two triangles cancels out. If every edge
 * cancels, it draws all triangles as lines using the shared outline appearance instead.
 */
package com.quavilio.v3d.internal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.media.j3d.Appearance;
import javax.media.j3d.IndexedLineStripArray;
import javax.media.j3d.IndexedTriangleArray;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.Shape3D;

public class SurfaceUtility {
    private SurfaceUtility() {}

    /**
     * The vertex count is vertices.length/3. normalArray needs 3 floats per vertex and vert_index
     * one triple per triangle, and all three arrays are used by reference.
     */
    public static Shape3D createBaseShape(float[] vertices,
                                          int[] vert_index,
                                          float[] normalArray) {

        IndexedTriangleArray tris = new IndexedTriangleArray(vertices.length/3,
                                                             JView3D.GeoMeshFormat,
                                                             vert_index.length);
        JView3D.setCapability(tris, true);
        tris.setCoordRefFloat(vertices);
        tris.setNormalRefFloat(normalArray);

        // Four floats per vertex give every vertex opaque grey 0.5,0.5,0.5,1.
        float[] colorArray = new float[4 * (vertices.length/3)];
        for(int i=0; i< colorArray.length; i+=4) {
            colorArray[i] = 0.5f;
            colorArray[i+1] = 0.5f;
            colorArray[i+2] = 0.5f;
            colorArray[i+3] = 1.0f;
        }

        tris.setColorRefFloat(colorArray);
        tris.setCoordinateIndices(0,vert_index);

        Shape3D shape = new Shape3D();
        shape.setGeometry(tris);
        JView3D.setCapability(shape);
        return shape;
    }

    public static Shape3D createOutline(float[] vertices, int[] vert_index) {
        // treat every triangle as an independent shape
        int _shape_num = vert_index.length/3;
        // map edges with index vertices
        HashMap<Edge,int[]> edges = new HashMap<Edge,int[]>();
        // edge reserved list
        ArrayList<int[]>   indexCache   = new ArrayList<int[]>();

        // A new Edge is built for each side because edges serve as map keys and must not change
        // after insertion.
        Edge tempEdge = new Edge();
        for(int i=0; i< _shape_num; i++) {
            // create a hash index list
            for(int j=0; j< 3; j++ ) {
                tempEdge = new Edge();
                tempEdge.start = vert_index[i*3+j];
                // Triangle i yields sides (a,b), (b,c) and (c,a) from indices 3i to 3i+2.
                if (j==2) tempEdge.end = vert_index[i*3];
                else tempEdge.end = vert_index[i*3+j+1];

                // Sorting makes (5,2) and (2,5) the same key. For example, triangles (0,1,2) and
                // (0,2,3) cancel (0,2) and leave four edges.
                if (tempEdge.start > tempEdge.end) {
                    int temp = tempEdge.start;
                    tempEdge.start = tempEdge.end;
                    tempEdge.end = temp;
                }

                addEdge(edges,indexCache,tempEdge);
            }
        }

        int n = edges.size();
        int[] coordIndex = new int[n * 2];
        int[] stripVertexCount = new int[n];

        /* since it's mesh mode, all strips are 2-vertex length */
        Arrays.fill(stripVertexCount, 2);

        // Strips follow HashMap order, which is unspecified. Each strip is one edge of two
        // indices.
        Object[] values = edges.values().toArray();
        int[] item = null;
        for (int i=0; i< n; i++) {
            item = (int[]) values[i];
            coordIndex[i*2] = item[0];
            coordIndex[i*2+1] = item[1];
        }

        // coordIndex already holds copies of the pairs, so the map and cache can be cleared.
        edges.clear();
        indexCache.clear();

        IndexedLineStripArray l = null;
        Shape3D line = null;

        // coordIndex is empty when every edge cancelled, for example for a closed mesh or an empty
        // index array.
        if (coordIndex.length != 0) {
            l = new IndexedLineStripArray(vertices.length/3,
                                          IndexedLineStripArray.COORDINATES | IndexedLineStripArray.BY_REFERENCE,
                                          coordIndex.length,
                                          stripVertexCount);
            JView3D.setCapability(l, true);
            l.setCoordRefFloat(vertices);
            l.setCoordinateIndices(0,coordIndex);

            line = new Shape3D(l, JView3D.getOutlineAttribute());
        }
        else {
            IndexedTriangleArray area = new IndexedTriangleArray(vertices.length/3,
                                                         IndexedTriangleArray.COORDINATES | IndexedTriangleArray.BY_REFERENCE,
                                                         vert_index.length);
            JView3D.setCapability(area, true);
            area.setCoordRefFloat(vertices);
            area.setCoordinateIndices(0,vert_index);
            PolygonAttributes pAttrib = new PolygonAttributes();
            pAttrib.setCullFace(PolygonAttributes.CULL_NONE);
            pAttrib.setPolygonMode(PolygonAttributes.POLYGON_LINE);
            Appearance outlineAppearance = JView3D.getOutlineAttribute();
            // This sets polygon attributes on the shared outline appearance, so every shape using
            // that appearance gets them.
            outlineAppearance.setPolygonAttributes(pAttrib);

            line = new Shape3D(area, outlineAppearance);
        }

        line.setPickable(false);
        line.setCapability(Shape3D.ALLOW_GEOMETRY_READ);
        return line;
    }


    /**
     * A second sighting of an edge removes it and recycles its pair array into cache. A new edge
     * reuses a cached array before allocating a new one.
     */
    private final static void addEdge(HashMap edgeList,  ArrayList cache, Edge edge) {
        int[] old = null;
        old = (int[])edgeList.remove(edge);
        int[] reserve ;
        if (old != null) {
            cache.add(old);
            return ;
        }
        else {
            if (cache.size() > 0) reserve = (int[])cache.remove(0);
            else reserve = new int[2];

            reserve[0] = edge.start;
            reserve[1] = edge.end;
            edgeList.put(edge,reserve);
        }
    }

    private static class Edge {
        public int start;
        public int end;

        @Override
        public int hashCode() {
            // start is multiplied into the hash. For example, (1,3) gives 34. Distinct edges
            // can share a hash; equals tells them apart.
            return start * 31 + end;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Edge)) return false;
            Edge e = (Edge) o;
            // Both ends must match. Edges are sorted before insertion, so direction never matters.
            return start == e.start && end == e.end;
        }
    }
}
