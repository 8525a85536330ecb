/*
 * Checked exception that carries only a message string.
 */
package com.torvatec.gui.util;

public class InvalidFieldException extends Exception
{
    public InvalidFieldException(String msg) 
    {
        super(msg);
    }
}
