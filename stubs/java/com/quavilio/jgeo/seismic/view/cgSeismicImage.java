/* Stand-in for the absent seismic display toolkit (com.quavilio.jgeo.seismic), written from the project's calls only. */
package com.quavilio.jgeo.seismic.view;

/**
 * Orientation of a seismic image from a view direction. Direction bits: 1 traces left to right,
 * 2 right to left, 4 samples top to bottom, 8 bottom to top; 16 and 32 do the same with the
 * axes swapped (traces down, samples across). The orientation is the direction with the default
 * bits filled in (traces 1, samples 4); 12 and above mean the axes are swapped.
 */
public class cgSeismicImage {
    public static int calculateOrientation(int d) {
        int traces = d & 3;
        int samples = d & 12;
        if (traces == 0) {
            traces = 1;
        }
        if (samples == 0) {
            samples = 4;
        }
        if ((d & 48) != 0) {
            // axes swapped: traces run vertically
            return 12 + ((d & 48) >> 4);
        }
        return traces | samples;
    }
}
