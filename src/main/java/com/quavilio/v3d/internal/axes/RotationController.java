/*
 * Works out from an orientation matrix which box facets face away from the camera, then shows or
 * hides grid and axis children to match. computeNormals turns each facet normal into view space,
 * picks the facet pointing up and the facet facing the camera, fills the visibility array, hands
 * both indices to BetterRotation for label alignment, and returns the lines shared by two hidden
 * facets. updateOrientation feeds the visibility array into the grid switch and those lines into
 * the axes switch. Facets i and 5-i are treated as opposite faces.
 */
package com.quavilio.v3d.internal.axes;

import java.util.ArrayList;
import java.util.BitSet;

import javax.media.j3d.Switch;
import javax.vecmath.Matrix4f;
import javax.vecmath.Vector3f;

/**
 * Calculates the visibility and orientation of axes and grid depending on the
 * current orientation of the object they belong to.
 */

class RotationController
{

    private Vector3f up = new Vector3f();
    private Vector3f eye = new Vector3f();
    private Vector3f origin = new Vector3f();

    public RotationController()
    {

    }

    public void updateOrientation(Matrix4f orienTrans, Switch axesS, Switch gridS, AxisUtility axisutil)
    {
        // Filled in by computeNormals, with one entry per facet.
        boolean[] visible = new boolean[axisutil.getFacets().length];

        ArrayList elements = computeNormals(orienTrans, axisutil, visible);

        // Visibility of grid...
        if (gridS != null)
        {
            this.updateGridVisibility(gridS, visible);
        }
        // Visibility of axes..
        this.updateAxisVisibility(axesS, axisutil.getAxisLines(), elements);

    }
	
	
	
	private void updateGridVisibility( Switch gridS, boolean[] visible )
	{
		// Grid child i follows facet i, so visible needs at least as many entries as the switch
		// has children.
		BitSet bs = gridS.getChildMask();
		
		int length = gridS.numChildren();
		
		for( int i=0; i<length; i++ )
		{
			if( visible[i] )
				bs.set( i );
			else
				bs.clear( i );
		}
		
		gridS.setChildMask( bs );
	}
	
	

    private void updateAxisVisibility(Switch axesS, AxisLine[] lines, ArrayList duplicates)
    {
        BitSet bs = axesS.getChildMask();

        int max_lines = axesS.numChildren();
        int slot = 0;
        int iduplicate;
        AxisLine mine = null;
        for (int i = 0; i < lines.length; i++)
        {
            // Every line is shown again on each call, so lines hidden under an earlier orientation
            // come back before the duplicates are applied.
            lines[i].getLineProxy().setVisible(true);
            bs.set(slot++);
        }
        int num_duplicates = duplicates.size();
        for (int i = 0; i < num_duplicates; i++)
        {

            iduplicate = ((AxisLine) duplicates.get(i)).getID();

            bs.clear(iduplicate);

            for (int j = 0; j < lines.length; j++)
            {
                mine = lines[j];
                // hide the line whose index mirrors the duplicate's index
                if (mine.getID() == (max_lines - 1) - iduplicate)
                {
                    mine.getLineProxy().setVisible(false);
                }

            }

        }

        axesS.setChildMask(bs);

    }

    private ArrayList computeNormals(Matrix4f orienTrans, AxisUtility axisutil, boolean[] visible)
    {

        AxisFacet[] facets = axisutil.getFacets();
        Vector3f[] planen = new Vector3f[facets.length];
        for (int i = 0; i < planen.length; i++)
        {
            // The copies let the transforms below work without touching the facets' own normals.
            planen[i] = new Vector3f(facets[i].getPlane().getAxisFacetNormal());
        }

        // ensures that normals will be consistent with the present view
        planen[0].set(0, 0, 1);
        // Indices 0, 1, 4 and 5 are fixed to axis directions, while 2 and 3 keep their facet
        // normals, so at least six facets are needed.
        planen[1].set(0, 1, 0);
        planen[4].set(0, -1, 0);
        planen[5].set(0, 0, -1);

        // up vector in view coordinates
        up.set(0, 1, 0);

        // eye vector
        eye.set(0, 0, 0);
        origin.set(0, 0, 0);

        // get planen into same coordinate system
        orienTrans.setTranslation(eye);

        // get origin into right coordinate system

        orienTrans.transform(origin);

        // The eye vector served as the zero translation and now becomes the view direction
        // (0,0,1). setTranslation wrote into the caller's matrix, so only its rotation acts on the
        // normals.
        eye.set(0, 0, 1);

        // compute normals in view coordinates
        for (int i = 0; i < planen.length; i++)
        {

            orienTrans.transform(planen[i]);
            planen[i].sub(origin);
            planen[i].normalize();

        }

        float m_value = -Float.MAX_VALUE;
        int ind_max = -1;

        // which one points up

        for (int i = 0; i < planen.length; i++)
        {
            float next_value = planen[i].dot(up);
            {
                // The strict comparison keeps the first facet when two tie.
                if (next_value > m_value)
                {
                    m_value = next_value;
                    ind_max = i;
                }
            }
        }

        // SHOW ALL
        for (int i = 0; i < planen.length; i++)
        {
            visible[i] = true;
        }
        // compute the page that is facing the camera
        m_value = -Float.MAX_VALUE;
        int p_value = -1;
        float proj;

        for (int i = 0; i < planen.length; i++)
        {

            proj = planen[i].dot(eye);

            // The up facet and its opposite are skipped, so with ind_max 1 only facets 0, 2, 3 and
            // 5 compete to face the camera.
            if (i != ind_max && i != 5 - ind_max)
            {
                if (proj > m_value)
                {
                    m_value = proj;
                    p_value = i;
                }
            }

            // A facet counts as visible when it faces away from the camera or is nearly edge-on: a
            // projection of 0.03 is visible, 0.2 is not.
            if (proj < 0.05)
            {
                visible[i] = true;
            }
            else
                visible[i] = false;
        }

        for (int i = 0; i < 3; i++)
        {
            // If both faces of an opposite pair pass, the one with the smaller projection stays:
            // projections -0.9 for i and 0.01 for 5-i keep i and hide 5-i.
            if (visible[i] && visible[5 - i])
            {
                if (planen[i].dot(eye) < planen[5 - i].dot(eye))
                    visible[5 - i] = false;
                else
                    visible[i] = false;
            }

        }

        ArrayList possibleDuplicates = new ArrayList();

        for (int i = 0; i < visible.length; i++)
        {
            if (!visible[i])
            {
                // Every line of a hidden facet is added, so a line bordering two hidden facets
                // appears twice.
                AxisLine[] temp = facets[i].getAxisLine();
                for (int j = 0; j < temp.length; j++)
                {
                    possibleDuplicates.add(temp[j]);
                }
            }
        }

        // lines shared by two hidden facets
        ArrayList duplicates = new ArrayList();

        for (int i = 0; i < possibleDuplicates.size(); i++)
        {
            for (int j = i + 1; j < possibleDuplicates.size(); j++)
            {
                // Lines are matched by identity, and the break stops the search at the first later
                // match.
                if (possibleDuplicates.get(i) == possibleDuplicates.get(j))
                {
                    duplicates.add(possibleDuplicates.get(i));
                    break;
                }
            }
        }

        BetterRotation tt = new BetterRotation();

        // Label alignment runs here with the up and camera indices, before updateOrientation
        // applies visibility to the switches.
        tt.doAlignment(visible, ind_max, p_value, axisutil.getAxisLines());

        return duplicates;

    }

}
