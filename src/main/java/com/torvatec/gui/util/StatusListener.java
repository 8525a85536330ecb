package com.torvatec.gui.util;

/**
 * Receives begin, progress and completion notices from a long task.
 */
public interface StatusListener
{
   void statusBegin();

   void statusUpdate(float progress, String message);

   void statusUpdate(float progress);

   void statusComplete();
};
