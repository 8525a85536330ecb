/*
 * Temporarily disables a button. sleep disables it at once and starts a thread that waits n
 * milliseconds, then re-enables it and gives it a raised bevel border. The one-argument form waits
 * 1000 ms.
 */
package com.torvatec.util;

import javax.swing.JButton;
import javax.swing.border.BevelBorder;

public class SleepButton extends Thread {
    JButton button;
    int n;
    BevelBorder border = new BevelBorder(BevelBorder.RAISED);

    public SleepButton(JButton button, int n) {

        this.button = button;
        this.n = n;
    }

    public void run() {
        try {

            sleep(n);

        } catch (Exception e) {
        }
        button.setEnabled(true);
        button.setBorder(border);
    }

    public static void sleep(JButton button, int n) {
        button.setEnabled(false);
        SleepButton task = new SleepButton(button, n);
        task.start();
    }

    public static void sleep(JButton button) {
        sleep(button, 1000);
    }
}
