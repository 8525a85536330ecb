package com.quavilio.v3d.internal;

import com.quavilio.v3d.light.v3dLight;

import javax.media.j3d.AmbientLight;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.DirectionalLight;
import javax.media.j3d.Light;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.AxisAngle4f;
import javax.vecmath.Color3f;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

/**
 * Builds the view graph root -> mouse group -> axis group -> top-of-scene group -> scene-scale
 * group -> scene groups. The two lights hang directly from the root.
 */
public final class v3dViewCreator {
   private BranchGroup _sceneRoot = null; // Root of view branch graph
   private TransformGroup _tgForSceneMouse = null; // TG for mouse controller behaviors
   private TransformGroup _tgForSceneScale = null; // TG for scene scaling
   private Light _headLight = null; // Headlight of the scene
   private Light _ambientLight = null; // Ambient light of the scene
   private float _scaleValue = 0.f;
   private BoundingSphere _bounds = new BoundingSphere(new Point3d(0.d, 0.d, 0.d), 100.d);
   private TransformGroup _tgForAxis = null; // TG for axis with different coordinate system
   private Vector3f _unit_scale = new Vector3f(1.f, 1.f, 1.f);
   private Vector3d _view_scale = new Vector3d(1.d, 1.d, 1.d);
   private Vector3d _window_scale = new Vector3d(1.d, 1.d, 1.d);
   private BranchGroup _topOfScene = null; // Branch group that is on top of the scene group

   /**
    * These helpers are static and shared by all instances; each method resets them before use, so
    * none may rely on what they held before.
    */
   private static Transform3D coordT = new Transform3D();
   private static Vector3d dumyvector = new Vector3d();
   private static Vector3d boundvector = new Vector3d();
   private static Point3d dumypoint = new Point3d();

   public v3dViewCreator() {
      _sceneRoot = new BranchGroup(); // Create the root of the branch
                                      // graph
      _sceneRoot.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
      _sceneRoot.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
      _sceneRoot.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
      _sceneRoot.setCapability(BranchGroup.ALLOW_DETACH);
      _sceneRoot.setCapability(BranchGroup.ALLOW_BOUNDS_READ);

      _tgForSceneMouse = new TransformGroup();
      _tgForSceneMouse.setCapability(TransformGroup.ALLOW_TRANSFORM_READ); // For
                                                                           // mouse
                                                                           // behavior
      _tgForSceneMouse.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
      _tgForSceneMouse.setCapability(TransformGroup.ALLOW_CHILDREN_EXTEND);
      _tgForSceneMouse.setCapability(TransformGroup.ALLOW_CHILDREN_WRITE);
      _tgForSceneMouse.setCapability(TransformGroup.ALLOW_BOUNDS_READ);
      _sceneRoot.addChild(_tgForSceneMouse);

      _tgForAxis = new TransformGroup();
      _tgForAxis.setCapability(TransformGroup.ALLOW_TRANSFORM_READ); // For
                                                                     // mouse
                                                                     // behavior
      _tgForAxis.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
      _tgForAxis.setCapability(TransformGroup.ALLOW_CHILDREN_EXTEND);
      _tgForAxis.setCapability(TransformGroup.ALLOW_CHILDREN_READ);
      _tgForAxis.setCapability(TransformGroup.ALLOW_CHILDREN_WRITE);
      _tgForAxis.setCapability(TransformGroup.ALLOW_BOUNDS_READ);

      // reverse Y-Z axes
      coordT = new Transform3D();
      coordT.setIdentity();
      coordT.rotX(-Math.PI / 2.d);
      _tgForAxis.setTransform(coordT);

      _tgForSceneMouse.addChild(_tgForAxis);

      _topOfScene = new BranchGroup();
      // ALLOW_DETACH lets this branch be detached and re-added later by attachScene.
      _topOfScene.setCapability(BranchGroup.ALLOW_DETACH);
      _topOfScene.setCapability(BranchGroup.ALLOW_BOUNDS_READ);
      _topOfScene.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
      _topOfScene.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
      _topOfScene.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
      _tgForAxis.addChild(_topOfScene);

      _tgForSceneScale = new TransformGroup(); // Create the scene
                                               // transform group node
      _tgForSceneScale.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
      _tgForSceneScale.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
      _tgForSceneScale.setCapability(TransformGroup.ALLOW_CHILDREN_EXTEND);
      _tgForSceneScale.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
      _tgForSceneScale.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
      _tgForSceneScale.setCapability(TransformGroup.ALLOW_BOUNDS_READ);
      _topOfScene.addChild(_tgForSceneScale);

      // Create headlight and add it to the root of the view branch graph
      _headLight = new DirectionalLight(new Color3f(1.f, 1.f, 1.f), new Vector3f(0.f, 0.f, -2.f));
      _headLight.setCapability(Light.ALLOW_STATE_READ);
      _headLight.setCapability(Light.ALLOW_STATE_WRITE);
      _headLight.setCapability(Light.ALLOW_COLOR_READ);
      _headLight.setCapability(Light.ALLOW_COLOR_WRITE);
      _headLight.setCapability(Light.ALLOW_SCOPE_READ);
      _headLight.setCapability(Light.ALLOW_SCOPE_WRITE);
      _headLight.setCapability(Light.ALLOW_INFLUENCING_BOUNDS_WRITE);
      _headLight.setInfluencingBounds(_bounds);
      // The lights sit under the root rather than the mouse group, so mouse transforms do not move
      // them. Their scope limits them to the scene-scale subtree, so groups added by addAxisBG are
      // outside it.
      _sceneRoot.addChild(_headLight);
      _headLight.addScope(_tgForSceneScale);

      // Create ambient light and add it to the root of the view branch
      // graph
      _ambientLight = new AmbientLight(true, new Color3f(0.2f, 0.2f, 0.2f));
      _ambientLight.setCapability(AmbientLight.ALLOW_STATE_READ);
      _ambientLight.setCapability(AmbientLight.ALLOW_STATE_WRITE);
      _ambientLight.setCapability(AmbientLight.ALLOW_COLOR_READ);
      _ambientLight.setCapability(AmbientLight.ALLOW_COLOR_WRITE);
      _ambientLight.setCapability(AmbientLight.ALLOW_INFLUENCING_BOUNDS_WRITE);
      _ambientLight.setInfluencingBounds(_bounds);
      _sceneRoot.addChild(_ambientLight);
      _ambientLight.addScope(_tgForSceneScale);
   }

   public void addBranchGroup(BranchGroup bg) {
      _tgForSceneScale.addChild(bg);
   }

   public BranchGroup getRoot() {
      return _sceneRoot;
   }

   public TransformGroup getTGForSceneMouse() {
      return _tgForSceneMouse;
   }

   public TransformGroup getTGForSceneScale() {
      return _tgForSceneScale;
   }

   /**
    * Fits the bounds into a unit box at the origin, and changes the given points in place: a flat
    * axis is widened by 0.01 on each side. Example: (0,0,0)-(4,2,0) gives dz 0.02, ds 4, window
    * scale (1, 0.5, 0.005), scale 0.25 and translation (-0.5, -0.25, 0). If either bound is null,
    * the transform becomes identity.
    */
   public void updateTGForSceneScale(Point3d lowerBound, Point3d upperBound) {
      coordT.setIdentity();
      // Check bound values.
      if (lowerBound != null && upperBound != null) {
         // Widen flat edges to avoid a zero scale.
         if (upperBound.x == lowerBound.x) {
            upperBound.x += 1.f / 100.f;
            lowerBound.x -= 1.f / 100.f;
         }
         if (upperBound.y == lowerBound.y) {
            upperBound.y += 1.f / 100.f;
            lowerBound.y -= 1.f / 100.f;
         }
         if (upperBound.z == lowerBound.z) {
            upperBound.z += 1.f / 100.f;
            lowerBound.z -= 1.f / 100.f;
         }
         // Get extents on each axis
         double dx = upperBound.x - lowerBound.x;
         double dy = upperBound.y - lowerBound.y;
         double dz = upperBound.z - lowerBound.z;
         // Get maximum extent
         double ds = max(dx, dy, dz);

         _window_scale.set(dx / ds, dy / ds, dz / ds);
          updateAxisScale();

         // Create unit length
         dumyvector.set(1.d / ds, 1.d / ds, 1.d / ds);
         coordT.setScale(dumyvector);
         // All three components equal 1/ds, so this is simply 1/ds.
         _scaleValue = (float) max(dumyvector.x, dumyvector.y, dumyvector.z);

         // Translate to origin to be negative bound center
         dumyvector.set(-(lowerBound.x + upperBound.x) * 0.5d / ds, -(lowerBound.y + upperBound.y) * 0.5d / ds,
               -(lowerBound.z + upperBound.z) * 0.5d / ds);
         coordT.setTranslation(dumyvector);

         _tgForSceneScale.setTransform(coordT);

         // Set BoundingSphere center and radius
         dumypoint.set((lowerBound.x + upperBound.x) * 0.5d, (lowerBound.y + upperBound.y) * 0.5d,
               (lowerBound.z + upperBound.z) * 0.5d);
         _bounds.setCenter(dumypoint);
         // The radius is the full diagonal length in unscaled units, about 4.47 for the example
         // above. This same _bounds object is passed to every light.
         boundvector.set(dx, dy, dz);
         _bounds.setRadius(boundvector.length());
      }
      else {
         _tgForSceneScale.setTransform(coordT);
      }

   }

   
   private double max(double x, double y, double z) {
      if (x >= y && x >= z) return x; else
      if (y >= x && y >= z) return y; else
      if (z >= x && z >= y) return z; else return 1.0; // only reached with NaN input
   }

   private float max(float x, float y, float z) {
      if (x >= y && x >= z) return x; else
      if (y >= x && y >= z) return y; else
      if (z >= x && z >= y) return z; else return 1.f; // only reached with NaN input
   }

   private float _min(float x, float y, float z) {
      if (x <= y && x <= z) return x; else
      if (y <= x && y <= z) return y; else
      if (z <= x && z <= y) return z; else return 1.f; // only reached with NaN input
   }

   float getScaleValue() {
      return _scaleValue;
   }

   /**
    * Returns true if the headlight is enabled, otherwise false.
    * 
    * @return headLightEnable
    */
   public boolean getHeadLightEnable() {
      return _headLight.getEnable();
   }

   /**
    * Enables the headlight when the parameter is true and disables it when the
    * parameter is false.
    * 
    * @param headLightEnable
    */
   public void setHeadLightEnable(boolean headLightEnable) {
      _headLight.setEnable(headLightEnable);
   }

   /**
    * Returns true if the ambient light is enabled, otherwise false.
    * 
    * @return AmbientLightEnable
    */
   public boolean getAmbientLightEnable() {
      return _ambientLight.getEnable();
   }

   /**
    * Enables the ambient light when the parameter is true and disables it when
    * the parameter is false.
    * 
    * @param ambientLightEnable
    */
   public void setAmbientLightEnable(boolean ambientLightEnable) {
      _ambientLight.setEnable(ambientLightEnable);
   }

   /**
    * Returns this node component's color associated with the light source.
    * 
    * @return color
    */
   public Color3f getHeadLightColor() {
      Color3f color = new Color3f();
      _headLight.getColor(color);
      return color;
   }

   /**
    * Sets the value of this node component's color associated with the light
    * source. The initial color is white (1.0, 1.0, 1.0).
    * 
    * @param headLight
    */
   public void setHeadLightColor(Color3f headLight) {
      _headLight.setColor(headLight);
   }

   /**
    * Sets the value of the headlight's direction vector. The initial
    * direction vector is (0, 0, -2).
    * 
    * @param x
    * @param y
    * @param z
    */
   public void setHeadLightDirection(float x, float y, float z) {
      ((DirectionalLight) _headLight).setDirection(x, y, z);
   }

   /**
    * Returns this node component's color associated with the light source.
    * 
    * @return color
    */
   public Color3f getAmbientLightColor() {
      Color3f color = new Color3f();
      _ambientLight.getColor(color);
      return color;
   }

   /**
    * Sets the value of this node component's color associated with the light
    * source. The initial color is (0.2, 0.2, 0.2).
    * 
    * @param ambientLight
    */
   public void setAmbientLightColor(Color3f ambientLight) {
      _ambientLight.setColor(ambientLight);
   }

   /**
    * Expects the same BranchGroup that addLight attached.
    */
   public void removeLight(v3dLight light) {
      BranchGroup lightBg = (BranchGroup) light.getInfo();
      _tgForSceneScale.removeChild(lightBg);
   }

   /**
    * The light's info must be a BranchGroup whose first child is a Light. A default scope is added
    * only when none is set, so a light with its own scope keeps it.
    */
   public void addLight(v3dLight light) {
      BranchGroup lightBg = (BranchGroup) light.getInfo();
      Light lightNode = (Light) lightBg.getChild(0);
      lightNode.setInfluencingBounds(_bounds);
      if (lightNode.numScopes() == 0) {
         // Set up default scope for the light if it has no scope reference
         lightNode.addScope(_tgForSceneScale);
      }
      _tgForSceneScale.addChild(lightBg);
   }

   /**
    * Returns the same -90 degree X rotation the axis group uses: scene (0,0,1) maps to (0,1,0) and
    * (0,1,0) to (0,0,-1). coordT is shared, so this overwrites whatever it held.
    */
   Matrix4f getInverseCoordMatrix() {
      coordT.setIdentity();
      coordT.rotX(-Math.PI / 2.d);
      Matrix4f coord = new Matrix4f();
      coordT.get(coord);
      return coord;
   }

   /**
    * Scales the geometries.
    *
    * @param vec
    *           input scale vector.
    */
   public void addScale(Vector3f vec) {
      Transform3D localT = new Transform3D();
      _tgForSceneMouse.getTransform(localT);
      Transform3D temp = new Transform3D();
      // The axis group turns scene Z onto the parent's Y and scene Y onto its Z, so the factors
      // are swapped to match. _view_scale keeps them in scene order.
      temp.setScale(new Vector3d(vec.x, vec.z, vec.y)); // Y-Z swap.
      // Premultiplying applies the new scale after the existing mouse transform, in the parent
      // frame.
      temp.mul(localT);
      _tgForSceneMouse.setTransform(temp);
      localT = null;
      temp = null;
      _view_scale.x *= vec.x;
      _view_scale.y *= vec.y;
      _view_scale.z *= vec.z;
    }

   /**
    * Rotates the geometries.
    *
    * @param axis
    *           input axis.
    * @param ang
    *           input angle in degree.
    */
   public void addRotation(Vector3f axis, float ang) {
      Matrix4f y_z_switch = getInverseCoordMatrix();
      // The caller's axis vector is transformed in place and is changed on return.
      y_z_switch.transform(axis);
      AxisAngle4f newRot = new AxisAngle4f(axis.x, axis.y, axis.z, ang * 0.017453292f); // degrees to radians
      Transform3D localT = new Transform3D();
      _tgForSceneMouse.getTransform(localT);
      Transform3D temp = new Transform3D();
      temp.set(newRot);
      Vector3f tempVec = new Vector3f();
      // The translation is taken out so the rotation turns about the parent's origin and the
      // current position is kept.
      localT.get(tempVec);
      localT.setTranslation(new Vector3f(0.f, 0.f, 0.f));
      localT.mul(temp, localT);
      localT.setTranslation(tempVec);
      _tgForSceneMouse.setTransform(localT);
      localT = null;
      tempVec = null;
      temp = null;
      newRot = null;
      y_z_switch = null;
    }

   /**
    * Translates the geometries.
    *
    * @param tran
    *           input translate vector.
    */
   public void addTranslation(Vector3f tran) {
      Matrix4f y_z_switch = getInverseCoordMatrix();
      // The caller's vector is transformed in place and is changed on return.
      y_z_switch.transform(tran);
      Transform3D localT = new Transform3D();
      _tgForSceneMouse.getTransform(localT);
      Transform3D temp = new Transform3D();
      temp.set(tran);
      // Premultiplied, so the offset is in the parent frame whatever the current rotation.
      temp.mul(localT);
      _tgForSceneMouse.setTransform(temp);
      y_z_switch = null;
      localT = null;
      temp = null;
    }

   public void resetOrientation() {
      Transform3D localT = new Transform3D();
      _tgForSceneMouse.setTransform(localT);
      localT = null;
   }

   /**
    * Scales the geometries.
    *
    * @param vec
    *           input scale vector.
    */
   public void setScale(Vector3f vec) {
      Transform3D localT = new Transform3D();
      _tgForSceneMouse.getTransform(localT);
      // Replaces only the scale part; the rotation and translation of the mouse transform are
      // kept.
      localT.setScale(new Vector3d(vec.x, vec.z, vec.y)); // Y-Z swap.
      _tgForSceneMouse.setTransform(localT);
      localT = null;
      _view_scale.set(vec);
   }

   /**
    * Rotates the geometries.
    *
    * @param axis
    *           input axis.
    * @param ang
    *           input angle in degree.
    */
   public void setRotation(Vector3f axis, float ang) {
      Matrix4f y_z_switch = getInverseCoordMatrix();
      y_z_switch.transform(axis);
      AxisAngle4f newRot = new AxisAngle4f(axis.x, axis.y, axis.z, ang * 0.017453292f); // degrees to radians
      Transform3D localT = new Transform3D();
      _tgForSceneMouse.getTransform(localT);
      // Replaces the rotation part; the translation is kept.
      localT.setRotation(newRot);
      _tgForSceneMouse.setTransform(localT);
      localT = null;
      newRot = null;
      y_z_switch = null;
   }

   /**
    * Translates the geometries.
    *
    * @param tran
    *           input translate vector.
    */
   public void setTranslation(Vector3f tran) {
      Matrix4f y_z_switch = getInverseCoordMatrix();
      // The caller's vector is mapped through the axis rotation in place before use.
      y_z_switch.transform(tran);
      Transform3D localT = new Transform3D();
      _tgForSceneMouse.getTransform(localT);
      localT.setTranslation(tran);
      _tgForSceneMouse.setTransform(localT);
      localT = null;
      y_z_switch = null;
   }

   /**
    * @param axisGroup
    *           Tree Branch Graph of axis. The axis are located parallel to
    *           coordinates of the world. A.K.A. y-z swapped.
    */
   public void addAxisBG(BranchGroup axisGroup) {
      _tgForAxis.addChild(axisGroup);
   }

   /**
    * @param vec
    *           receives the unit scale. The scale is based on the
    *           coordinates of the world.
    */
   public void getUnitScale(Vector3f vec) {
      // The effective scale on each scene axis is the product of the unit, view and window scales.
      vec.set((float)(_unit_scale.x * _view_scale.x * _window_scale.x), (float)(_unit_scale.y * _view_scale.y * _window_scale.y),
            (float)(_unit_scale.z * _view_scale.z * _window_scale.z));
   }

   /**
    * @param x
    * @param y
    * @param z
    *           unit scale. The scale is based on the coordinates of the world.
    */
   public void setUnitScale(float x, float y, float z) {
      _unit_scale.set(x, y, z);
      updateSceneScale();
      updateAxisScale();
   }

   public void updateSceneScale() {
      Transform3D localT = new Transform3D();
      _tgForAxis.getTransform(localT);
      // setScale keeps this group's Y-Z rotation and replaces only its scale.
      localT.setScale(new Vector3d(_unit_scale));
      _tgForAxis.setTransform(localT);
      localT = null;
   }

   /**
    * Expects the first group added by addAxisBG at child index 1, after _topOfScene at index 0,
    * with a TransformGroup as its first child. attachScene appends _topOfScene at the end, which
    * changes this order. With no axis group yet, this does nothing.
    */
   public void updateAxisScale() {
      if (_tgForAxis.numChildren() > 1) {
         BranchGroup sceneGroup = (BranchGroup) _tgForAxis.getChild(1);
         TransformGroup axisScale = (TransformGroup) sceneGroup.getChild(0);
         Transform3D localT = new Transform3D();
         axisScale.getTransform(localT);
         localT.setScale(new Vector3d(_window_scale));
         axisScale.setTransform(localT);
         localT = null;
      }
   }

   /**
    * Yields mouse * axis * scene-scale, the full transform from a group added by addBranchGroup up
    * to the root.
    */
   public void getAllTransform(Transform3D allT) {
      Transform3D localT = new Transform3D(); // local for output
      _tgForSceneScale.getTransform(localT);
      allT.set(localT);
      _tgForAxis.getTransform(localT);
      allT.mul(localT, allT);
      _tgForSceneMouse.getTransform(localT);
      allT.mul(localT, allT);
      localT = null;
   }

   public BranchGroup getTopScene() {
      return _topOfScene;
   }

   public void attachScene() {
      _tgForAxis.addChild(_topOfScene);
   }

   /**
    * After this, getRoot and the group getters return null and the instance cannot be reused.
    */
   public void dispose() {
      _bounds = null;
      _headLight = null;
      if (_tgForSceneScale != null) {
         _tgForSceneScale.removeAllChildren();
         _tgForSceneScale = null;
      }
      if (_tgForSceneMouse != null) {
         _tgForSceneMouse.removeAllChildren();
         _tgForSceneMouse = null;
      }
      if (_sceneRoot != null) {
         _sceneRoot.removeAllChildren();
         _sceneRoot = null;
      }
   }
}
