/*
 * Prints a fixed release banner and a few feature notes to standard output when run as a program.
 */
package com.torvatec.j3d;

public class Version {
	public static void main(String args[]) {
    System.out.println("GeotomJ3D Library 3.0 built on April 10th, 2008");
    System.out.println("New feature: Setting customized bytes array into Texture (vfwrap.java)");
    System.out.println("New feature: Setting MouseActionListener into v3dMouseEventDispatcher");
    System.out.println("Update feature: Replacing the width of outline with 2 in JView3D.java");
	}
}
