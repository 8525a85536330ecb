package com.torvatec.thrustLine.postp;

/**
 * Merge panel whose buttons read Run and Close.
 */
public class MergePanel2 extends MergePanel {
    public MergePanel2() {
        super("Run");
    }
}
