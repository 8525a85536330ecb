/*
 * Declares the entry points of a native statics computation: run() and getErrorMessage() are
 * implemented outside Java, and iterationComplete() forwards progress to a single registered
 * IterationListener. Closing the window or exiting first fires a StaticsClose property change with
 * the value true, then the framework exit runs.
 */
package com.torvatec.tomoplus.statics;

import com.torvatec.gui.framework.App;

import java.beans.PropertyChangeSupport;

public class StaticsUp extends App
{
   public void iterationComplete(int iteration, int nIterations)
   {
      if (iterationListener != null)
      {
         iterationListener.iterationComplete(iteration, nIterations);
         try
         {
            Thread.sleep(1L);
         }
         catch(Exception e)
         {
         }
      }
   }

   private IterationListener iterationListener;

   public void addIterationListener(IterationListener listener)
   {
      // Holds just one listener, so this replaces any earlier one, and null turns notifications
      // off.
      iterationListener = listener;
   }

   public StaticsUp()
   {
   }

   public StaticsUp(String name)
   {
      super(name);
   }

   public void closeWindow()
   {
      exit();
   }

   public void exit()
   {
      closeFrame();
      super.exit();
   }

   public void closeFrame()
   {
      firePropertyChange(true, "StaticsClose");
   }

   public void firePropertyChange(boolean b, String name)
   {
      Object old_val = null;
      Object new_val = new Boolean(b);
      // With an old value of null the event is always delivered, since PropertyChangeSupport skips
      // only when both values are non-null and equal.
      firePropertyChange(name, old_val, new_val);
   }

   /**
    * Listeners register on this public field directly.
    */
   public PropertyChangeSupport propertyChangeSupport =
         new PropertyChangeSupport(this);

   public void firePropertyChange(String name, Object prev_val,
                                                Object new_val)
   {
      propertyChangeSupport.firePropertyChange(name, prev_val, new_val);
   }

   /**
    * Implemented in native code, so its library must be loaded before the first call or an
    * UnsatisfiedLinkError is thrown.
    */
   public native int run(String topofile,
      int toIteration,
      float tolerance,
      String statisFileName,
      String staicPredictFileName,
      int depth,
      float minStatic,
      float maxStatic,
      int isPS_new);

   // Return the error message.
   public static native String getErrorMessage();

   public interface IterationListener
   {
      public void iterationComplete(int iteration, int nIterations);
   }
}
