package com.torvatec.format;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * The load panel of one cluster node in MonitorClusterDialog. surf draws the latest value as a
 * bar and the recent values as a graph; the dialog's query thread feeds it with setCurrentLoad.
 * Type 1 is the CPU load (uptime), shown against the maximum CPU count; type 2 the memory and
 * type 3 the disk, given as used, free and total.
 */
public class PerformanceMonitor extends JPanel {

    public Surface surf;
    private String nodeName;

    public PerformanceMonitor(String nodeName, long sleepAmount, int type) {
        this.nodeName = nodeName;
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createTitledBorder(nodeName));
        surf = new Surface(sleepAmount, type);
        add(surf, BorderLayout.CENTER);
    }

    /**
     * false greys the panel out, for a node that did not answer; a later value turns it on again.
     */
    public void onOffPanel(boolean on) {
        surf.on = on;
        setBorder(BorderFactory.createTitledBorder(on ? nodeName : nodeName + " (no answer)"));
        surf.repaint();
    }

    public void setSleepAmount(long sleepAmount) {
        surf.sleepAmount = sleepAmount;
    }

    /** CPU view with the given number of CPUs as full scale. */
    public void setType(int type, int maxCpu) {
        surf.maxCpu = Math.max(1, maxCpu);
        setType(type);
    }

    public void setType(int type) {
        surf.type = type;
        surf.clear();
    }

    public class Surface extends JPanel implements Runnable {
        private static final int HISTORY = 200;

        long sleepAmount;
        int type;
        int maxCpu = 2;
        boolean on = true;
        private Thread thread;
        private final float[] history = new float[HISTORY]; // fractions 0..1
        private int count;
        private String text = "";

        Surface(long sleepAmount, int type) {
            this.sleepAmount = sleepAmount;
            this.type = type;
            setBackground(Color.black);
            setPreferredSize(new Dimension(360, 110));
        }

        synchronized void clear() {
            count = 0;
            text = "";
            repaint();
        }

        /** CPU load average of the node. */
        public void setCurrentLoad(float load) {
            add(load / maxCpu, "Load " + load + " / " + maxCpu + " CPU");
        }

        /** Memory (MB) or disk (GB): used, free and total. */
        public void setCurrentLoad(float used, float free, float total) {
            String unit = type == 2 ? " MB" : " GB";
            add(total > 0 ? used / total : 0,
                "Used " + used + unit + "  Free " + free + unit + "  Total " + total + unit);
        }

        private synchronized void add(float fraction, String label) {
            if (count == HISTORY) {
                System.arraycopy(history, 1, history, 0, HISTORY - 1);
                count--;
            }
            history[count++] = Math.max(0f, fraction);
            text = label;
            if (!on) {
                onOffPanel(true);
            }
            repaint();
        }

        public void start() {
            thread = new Thread(this, "PerformanceMonitor " + nodeName);
            thread.setDaemon(true);
            thread.start();
        }

        public synchronized void stop() {
            thread = null;
            notifyAll();
        }

        public void run() {
            Thread me = Thread.currentThread();
            while (thread == me) {
                repaint();
                synchronized (this) {
                    try {
                        wait(Math.max(100, sleepAmount));
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        }

        protected synchronized void paintComponent(Graphics g) {
            super.paintComponent(g);
            Graphics2D g2 = (Graphics2D) g;
            int w = getWidth(), h = getHeight();
            g2.setFont(new Font("Dialog", Font.PLAIN, 11));
            FontMetrics fm = g2.getFontMetrics();
            int textH = fm.getHeight();
            Color fg = on ? Color.green : Color.gray;

            g2.setColor(fg);
            g2.drawString(text, 4, textH);

            int top = textH + 4, bottom = h - 4;
            int gh = Math.max(1, bottom - top);
            // bar of the latest value
            int barW = 24;
            float last = count > 0 ? Math.min(1f, history[count - 1]) : 0f;
            g2.setColor(Color.darkGray);
            g2.fillRect(4, top, barW, gh);
            g2.setColor(last > 0.9f && on ? Color.red : fg);
            int bh = Math.round(last * gh);
            g2.fillRect(4, bottom - bh, barW, bh);

            // graph of the recent values
            int gx = barW + 12, gw = Math.max(1, w - gx - 4);
            g2.setColor(new Color(46, 139, 87));
            g2.drawRect(gx, top, gw, gh);
            for (int k = 1; k < 4; k++) {
                g2.drawLine(gx, top + k * gh / 4, gx + gw, top + k * gh / 4);
            }
            g2.setColor(on ? Color.yellow : Color.gray);
            for (int i = 1; i < count; i++) {
                int x1 = gx + gw - (count - i) * gw / HISTORY;
                int x2 = gx + gw - (count - 1 - i) * gw / HISTORY;
                int y1 = bottom - Math.round(Math.min(1f, history[i - 1]) * gh);
                int y2 = bottom - Math.round(Math.min(1f, history[i]) * gh);
                g2.drawLine(x1, y1, x2, y2);
            }
        }
    }
}
