/*
 * Builds a single-column Swing panel of workflow-stage buttons, each followed by an arrow label,
 * and recolours them from per-stage completion flags. Callers run loadIcon first so the buttons
 * and arrows get images, then setButton to build the panel inside a container, then setIcon
 * whenever stage status changes; setIcon works on the components that setButton created. Each
 * button click is forwarded to one method of the Listener held in the listener field. The
 * forTomoPlus flag is fixed at construction and cuts the column short after the datum button, and
 * both setButton and setIcon check it so they agree on which components exist.
 */
package com.torvatec;

import com.torvatec.gui.util.IconButton;
import com.torvatec.util.Preferences;
import com.torvatec.util.SleepButton;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * Holds the widgets and two icon variants for each stage. In setIcon the "1" icons mark a stage
 * whose flag is false and the "2" icons mark one whose flag is true.
 */
public class ThrustLineButton {

    /**
     * Public so the owner can set its text once the panel is built; setButton creates it with a
     * single space and nothing else here changes it.
     */
    public JLabel nameLabel;

    /**
     * The arrow icons fill the labels placed under the stage buttons: arrow1Icon while the stage
     * above is not done, arrow2Icon once it is.
     */
    private ImageIcon arrow1Icon, arrow2Icon;

    /**
     * Each stage has the same trio: the clickable button, its not-done and done icons, and the
     * arrow label shown beneath it.
     */
    private IconButton geomBtn;
    private ImageIcon geom1Icon, geom2Icon;
    private JLabel geomLabel;

    private IconButton timepickBtn;
    private ImageIcon timepick1Icon, timepick2Icon;
    private JLabel timepickLabel;

    private IconButton traveltimeBtn;
    private ImageIcon traveltime1Icon, traveltime2Icon;
    private JLabel traveltimeLabel;

    private IconButton tomographyBtn;
    private ImageIcon tomography1Icon, tomography2Icon;
    private JLabel tomographyLabel;

    private IconButton gridmodelBtn;
    private ImageIcon gridmodel1Icon, gridmodel2Icon;
    private JLabel gridmodelLabel;

    private IconButton staticsBtn;
    private ImageIcon statics1Icon, statics2Icon;
    private JLabel staticsLabel;

    private IconButton wdatumBtn;
    private ImageIcon wdatum1Icon, wdatum2Icon;
    private JLabel wdatumLabel;

    private IconButton vtcubeBtn;
    private ImageIcon vtcube1Icon, vtcube2Icon;
    private JLabel vtcubeLabel;

    private IconButton rmvelBtn;
    private ImageIcon rmvel1Icon, rmvel2Icon;
    private JLabel rmvelLabel;

    private IconButton pstmBtn;
    private ImageIcon pstm1Icon, pstm2Icon;
    private JLabel pstmLabel;

    private IconButton demigBtn;
    private ImageIcon demig1Icon, demig2Icon;
    private JLabel demigLabel;

    private IconButton intvelBtn;
    private ImageIcon intvel1Icon, intvel2Icon;
    private JLabel intvelLabel;

    private IconButton psdmBtn;
    private ImageIcon psdm1Icon, psdm2Icon;
    private JLabel psdmLabel;

    private IconButton updateBtn;
    private ImageIcon update1Icon, update2Icon;
    private JLabel updateLabel;

    private IconButton postpBtn;
    private ImageIcon postp1Icon, postp2Icon;
    private JLabel postpLabel;

    private IconButton delivBtn;
    private ImageIcon deliv1Icon, deliv2Icon;
    private JLabel delivLabel;

    /**
     * Read inside every click handler when the click happens, not when the handler is created, so
     * replacing it later redirects clicks that were already wired.
     */
    private Listener listener;
    /**
     * When true, setButton stops after the datum button, so the vtcube through deliv buttons and
     * the datum arrow stay null; setIcon depends on this flag to avoid touching them.
     */
    private boolean forTomoPlus = false;

    /**
     * Only swaps the callback target. The panel does not need to be rebuilt, because the handlers
     * read this field on each click.
     */
    public void AddListener(Listener listener) {
        this.listener = listener;
    }
    
    /**
     * Creates no widgets and loads no icons; loadIcon and then setButton must follow before
     * anything is shown.
     */
    public ThrustLineButton(Listener listener, boolean forTomoPlus) {
        this.listener = listener;
        this.forTomoPlus = forTomoPlus;
    }
    
    /**
     * Same as the two-argument constructor with forTomoPlus false, which builds the full column.
     */
    public ThrustLineButton(Listener listener) {
        this(listener, false);
    }

    /**
     * Must run before setButton. Otherwise every icon field is still null, the arrow labels get no
     * image, and only the geometry button falls back to text. Each lookup goes through
     * Preferences.getResourceImageIcon with a path under images/.
     */
    public void loadIcon() {
        arrow1Icon = Preferences.getResourceImageIcon("images/arrowRED.gif");
        arrow2Icon = Preferences.getResourceImageIcon("images/arrowGREEN.gif");

        geom1Icon = Preferences.getResourceImageIcon("images/geomRED2.gif");
        geom2Icon = Preferences.getResourceImageIcon("images/geomGREEN2.gif");

        timepick1Icon = Preferences.getResourceImageIcon("images/pickerRED.gif");
        timepick2Icon = Preferences.getResourceImageIcon("images/pickerGREEN.gif");

        traveltime1Icon = Preferences.getResourceImageIcon("images/traveltimeRED.gif");
        traveltime2Icon = Preferences.getResourceImageIcon("images/traveltimeGREEN.gif");

        tomography1Icon = Preferences.getResourceImageIcon("images/tomoRED.gif");
        tomography2Icon = Preferences.getResourceImageIcon("images/tomoGREEN.gif");

        gridmodel1Icon = Preferences.getResourceImageIcon("images/viewmRED.gif");
        gridmodel2Icon = Preferences.getResourceImageIcon("images/viewmGREEN.gif");

        statics1Icon = Preferences.getResourceImageIcon("images/statsRED.gif");
        statics2Icon = Preferences.getResourceImageIcon("images/statsGREEN.gif");

        wdatum1Icon = Preferences.getResourceImageIcon("images/prepRED.gif");
        wdatum2Icon = Preferences.getResourceImageIcon("images/prepGREEN.gif");

        vtcube1Icon = Preferences.getResourceImageIcon("images/vtcubeRED.gif");
        vtcube2Icon = Preferences.getResourceImageIcon("images/vtcubeGREEN.gif");

        rmvel1Icon = Preferences.getResourceImageIcon("images/rmsvelRED.gif");
        rmvel2Icon = Preferences.getResourceImageIcon("images/rmsvelGREEN.gif");

        pstm1Icon = Preferences.getResourceImageIcon("images/pstmRED.gif");
        pstm2Icon = Preferences.getResourceImageIcon("images/pstmGREEN.gif");

        demig1Icon = Preferences.getResourceImageIcon("images/demigRED.gif");
        demig2Icon = Preferences.getResourceImageIcon("images/demigGREEN.gif");

        intvel1Icon = Preferences.getResourceImageIcon("images/velmodRED.gif");
        intvel2Icon = Preferences.getResourceImageIcon("images/velmodGREEN.gif");

        psdm1Icon = Preferences.getResourceImageIcon("images/psdmRED.gif");
        psdm2Icon = Preferences.getResourceImageIcon("images/psdmGREEN.gif");

        update1Icon = Preferences.getResourceImageIcon("images/updateRED.gif");
        update2Icon = Preferences.getResourceImageIcon("images/updateGREEN.gif");

        postp1Icon = Preferences.getResourceImageIcon("images/postpRED.gif");
        postp2Icon = Preferences.getResourceImageIcon("images/postpGREEN.gif");
        
        // Both delivery icons use the same image, so this button looks the same whatever its
        // state. setIcon never updates it.
        deliv1Icon = Preferences.getResourceImageIcon("images/delivBLUE.gif");
        deliv2Icon = Preferences.getResourceImageIcon("images/delivBLUE.gif");
        
    }

    public void setButton(Container container) {
        JPanel panel = new JPanel();
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        panel.setLayout(layout);
        // The panel is added before it is filled. Swing allows this, but the container only lays
        // out the children once it is validated again.
        container.add(panel);

        // Incremented once per component, so each component gets its own grid row. A component
        // added without advancing it would overlap the previous one in the same cell.
        int row = 0;

        // One GridBagConstraints object is reused for every component.
        // GridBagLayout.setConstraints stores a copy, so later edits do not affect components
        // already placed. Settings such as fill and insets carry over to each following component
        // until they are changed again.
        c.gridx = 0;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(0, 0, 0, 0);

        // Stretched horizontally and indented five pixels on the left. This is the only component
        // anchored WEST; the separator below resets the anchor to CENTER.
        nameLabel = new JLabel(" ");
        c.gridy = row++;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 5, 0, 0);
        layout.setConstraints(nameLabel, c);
        panel.add(nameLabel);

        // Vertical insets of five pixels above and below set it apart from the name and the first
        // button.
        JSeparator separator = new JSeparator(JSeparator.HORIZONTAL);
        c.gridy = row++;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(5, 0, 5, 0);
        layout.setConstraints(separator, c);
        panel.add(separator);

//      Geometry ......................................................................
        if (geom1Icon != null)
            geomBtn = new IconButton(geom1Icon);
        else
            geomBtn = new IconButton("  Geom  ");

        // Resets fill and insets left over from the separator. Every later button and arrow
        // inherits these values, which is why most stages below set only gridy.
        c.gridy = row++;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(0, 0, 0, 0);
        layout.setConstraints(geomBtn, c);
        panel.add(geomBtn);
        
        // Each stage handler first passes its own button to SleepButton.sleep and only then calls
        // the listener. The same pattern repeats for every stage below, with only the button and
        // the listener method changing.
        ActionListener l = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                SleepButton.sleep(geomBtn);
                listener.geom();
            }
        };
        geomBtn.addActionListener(l);

        // Arrow labels always start with arrow1Icon; only setIcon switches them to arrow2Icon.
        geomLabel = new JLabel(arrow1Icon);
        c.gridy = row++;
        layout.setConstraints(geomLabel, c);
        panel.add(geomLabel);

//      Time Picking ......................................................................
        timepickBtn = new IconButton(timepick1Icon);
        // Repeats the geometry constraints, although they are already in effect. Unlike geometry,
        // this button is built straight from its icon with no text fallback.
        c.gridy = row++;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(0, 0, 0, 0);
        layout.setConstraints(timepickBtn, c);
        panel.add(timepickBtn);

        l = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                SleepButton.sleep(timepickBtn);
                listener.timepick();
            }
        };
        timepickBtn.addActionListener(l);

        timepickLabel = new JLabel(arrow1Icon);
        c.gridy = row++;
        layout.setConstraints(timepickLabel, c);
        panel.add(timepickLabel);

//      Traveltimes ......................................................................
        traveltimeBtn = new IconButton(traveltime1Icon);
        c.gridy = row++;
        layout.setConstraints(traveltimeBtn, c);
        panel.add(traveltimeBtn);

        l = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                SleepButton.sleep(traveltimeBtn);
                listener.traveltime();
            }
        };
        traveltimeBtn.addActionListener(l);

        traveltimeLabel = new JLabel(arrow1Icon);
        c.gridy = row++;
        layout.setConstraints(traveltimeLabel, c);
        panel.add(traveltimeLabel);

//      Tomography ......................................................................
        tomographyBtn = new IconButton(tomography1Icon);
        c.gridy = row++;
        layout.setConstraints(tomographyBtn, c);
        panel.add(tomographyBtn);

        l = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                SleepButton.sleep(tomographyBtn);
                listener.tomography();
            }
        };
        tomographyBtn.addActionListener(l);

        tomographyLabel = new JLabel(arrow1Icon);
        c.gridy = row++;
        layout.setConstraints(tomographyLabel, c);
        panel.add(tomographyLabel);

//      Grid Model ......................................................................
        gridmodelBtn = new IconButton(gridmodel1Icon);
        c.gridy = row++;
        layout.setConstraints(gridmodelBtn, c);
        panel.add(gridmodelBtn);

        l = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                SleepButton.sleep(gridmodelBtn);
                listener.gridmodel();
            }
        };
        gridmodelBtn.addActionListener(l);

        gridmodelLabel = new JLabel(arrow1Icon);
        c.gridy = row++;
        layout.setConstraints(gridmodelLabel, c);
        panel.add(gridmodelLabel);

//      Statics ......................................................................
        staticsBtn = new IconButton(statics1Icon);
        c.gridy = row++;
        layout.setConstraints(staticsBtn, c);
        panel.add(staticsBtn);

        l = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                SleepButton.sleep(staticsBtn);
                listener.statics();
            }
        };
        staticsBtn.addActionListener(l);

        staticsLabel = new JLabel(arrow1Icon);
        c.gridy = row++;
        layout.setConstraints(staticsLabel, c);
        panel.add(staticsLabel);

//      Datum ......................................................................
        wdatumBtn = new IconButton(wdatum1Icon);
        c.gridy = row++;
        layout.setConstraints(wdatumBtn, c);
        panel.add(wdatumBtn);

        l = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                SleepButton.sleep(wdatumBtn);
                listener.wdatum();
            }
        };
        wdatumBtn.addActionListener(l);

        // The datum arrow sits inside this block because in the short mode no stage follows it. As
        // a result, wdatumLabel stays null with forTomoPlus, and setIcon guards every use of it.
        if (!forTomoPlus) {
            wdatumLabel = new JLabel(arrow1Icon);
            c.gridy = row++;
            layout.setConstraints(wdatumLabel, c);
            panel.add(wdatumLabel);

//          V-Time Cube ......................................................................
            vtcubeBtn = new IconButton(vtcube1Icon);
            c.gridy = row++;
            layout.setConstraints(vtcubeBtn, c);
            panel.add(vtcubeBtn);

            l = new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    SleepButton.sleep(vtcubeBtn);
                    listener.vtcube();
                }
            };
            vtcubeBtn.addActionListener(l);

            vtcubeLabel = new JLabel(arrow1Icon);
            c.gridy = row++;
            layout.setConstraints(vtcubeLabel, c);
            panel.add(vtcubeLabel);

//          RMS Velocity ......................................................................
            rmvelBtn = new IconButton(rmvel1Icon);
            c.gridy = row++;
            layout.setConstraints(rmvelBtn, c);
            panel.add(rmvelBtn);

            l = new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    SleepButton.sleep(rmvelBtn);
                    listener.rmsvel();
                }
            };
            rmvelBtn.addActionListener(l);

            rmvelLabel = new JLabel(arrow1Icon);
            c.gridy = row++;
            layout.setConstraints(rmvelLabel, c);
            panel.add(rmvelLabel);

//          PSTM ......................................................................
            pstmBtn = new IconButton(pstm1Icon);
            c.gridy = row++;
            layout.setConstraints(pstmBtn, c);
            panel.add(pstmBtn);

            l = new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    SleepButton.sleep(pstmBtn);
                    listener.pstm();
                }
            };
            pstmBtn.addActionListener(l);

            pstmLabel = new JLabel(arrow1Icon);
            c.gridy = row++;
            layout.setConstraints(pstmLabel, c);
            panel.add(pstmLabel);

//          Demigration ......................................................................
            demigBtn = new IconButton(demig1Icon);
            c.gridy = row++;
            layout.setConstraints(demigBtn, c);
            panel.add(demigBtn);

            l = new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    SleepButton.sleep(demigBtn);
                    listener.demig();
                }
            };
            demigBtn.addActionListener(l);

            demigLabel = new JLabel(arrow1Icon);
            c.gridy = row++;
            layout.setConstraints(demigLabel, c);
            panel.add(demigLabel);

//          Interval Velocity ......................................................................
            intvelBtn = new IconButton(intvel1Icon);
            c.gridy = row++;
            layout.setConstraints(intvelBtn, c);
            panel.add(intvelBtn);

            l = new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    SleepButton.sleep(intvelBtn);
                    listener.intvel();
                }
            };
            intvelBtn.addActionListener(l);

            intvelLabel = new JLabel(arrow1Icon);
            c.gridy = row++;
            layout.setConstraints(intvelLabel, c);
            panel.add(intvelLabel);

//          Depth Migration ......................................................................
            psdmBtn = new IconButton(psdm1Icon);
            c.gridy = row++;
            layout.setConstraints(psdmBtn, c);
            panel.add(psdmBtn);

            l = new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    SleepButton.sleep(psdmBtn);
                    listener.psdm();
                }
            };
            psdmBtn.addActionListener(l);

            psdmLabel = new JLabel(arrow1Icon);
            c.gridy = row++;
            layout.setConstraints(psdmLabel, c);
            panel.add(psdmLabel);

//          Velocity Update ......................................................................
            updateBtn = new IconButton(update1Icon);
            c.gridy = row++;
            layout.setConstraints(updateBtn, c);
            panel.add(updateBtn);

            l = new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    SleepButton.sleep(updateBtn);
                    listener.update();
                }
            };
            updateBtn.addActionListener(l);

            updateLabel = new JLabel(arrow1Icon);
            c.gridy = row++;
            layout.setConstraints(updateLabel, c);
            panel.add(updateLabel);

//          Post Processing ......................................................................
            postpBtn = new IconButton(postp1Icon);
            c.gridy = row++;
            layout.setConstraints(postpBtn, c);
            panel.add(postpBtn);

            l = new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    SleepButton.sleep(postpBtn);
                    listener.postp();
                }
            };
            postpBtn.addActionListener(l);

            postpLabel = new JLabel(arrow1Icon);
            c.gridy = row++;
            layout.setConstraints(postpLabel, c);
            panel.add(postpLabel);

            // Delivery is the last stage. It gets a button and a click handler but no arrow label,
            // so the closing separator comes right after it.
            delivBtn = new IconButton(deliv1Icon);
            c.gridy = row++;
            layout.setConstraints(delivBtn, c);
            panel.add(delivBtn);

            l = new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    SleepButton.sleep(delivBtn);
                    listener.deliv();
                }
            };
            delivBtn.addActionListener(l);
        }

        // Restores horizontal fill and five-pixel vertical insets, which the stage buttons had
        // turned off. Runs in both modes, so the closing rows follow whichever stage came last.
        separator = new JSeparator(JSeparator.HORIZONTAL);
        c.gridy = row++;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(5, 0, 5, 0);
        layout.setConstraints(separator, c);
        panel.add(separator);

        // Fill and insets are reset here and inherited by the two text labels below, which set
        // only their rows.
        JLabel titleLabel3 = new JLabel("ThrustLine");
        c.gridy = row++;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(0, 0, 0, 0);
        layout.setConstraints(titleLabel3, c);
        panel.add(titleLabel3);

        JLabel titleLabel2 = new JLabel("Copyright \u00a9 2019");
        c.gridy = row++;
        layout.setConstraints(titleLabel2, c);
        panel.add(titleLabel2);
        JLabel titleLabel1 = new JLabel("Acme  Seismic");
        c.gridy = row++;
        layout.setConstraints(titleLabel1, c);
        panel.add(titleLabel1);
    }

    /**
     * Requires setButton to have run, because it calls setIcon on the buttons and labels created
     * there. For each stage, a true flag on fileManager selects the "2" button icon and
     * arrow2Icon, and a false flag selects the "1" icon and arrow1Icon. For example, with geomOK
     * true and timepickOK false, the geometry button and its arrow switch to their done images
     * while time picking stays not-done. Each call sets every covered widget, so calling it
     * repeatedly is harmless.
     */
    public void setIcon(FileNameManager fileManager) {
        if (fileManager.dataOK) {
        	timepickBtn.setIcon(timepick2Icon);
        } else {
        	timepickBtn.setIcon(timepick1Icon);
        }

        // Geometry is updated after the first time-picking block, and each pair of button and
        // arrow reflects only its own flag, not the stages before it.
        if (fileManager.geomOK) {
            geomBtn.setIcon(geom2Icon);
            geomLabel.setIcon(arrow2Icon);
        } else {
        	geomBtn.setIcon(geom1Icon);
        	geomLabel.setIcon(arrow1Icon);
        }

        // Sets the time-picking button again from timepickOK, so the value this call leaves on
        // that button is decided by this block.
        if (fileManager.timepickOK) {
            timepickBtn.setIcon(timepick2Icon);
            timepickLabel.setIcon(arrow2Icon);
        } else {
            timepickBtn.setIcon(timepick1Icon);
            timepickLabel.setIcon(arrow1Icon);
        }

        if (fileManager.traveltimeOK) {
            traveltimeBtn.setIcon(traveltime2Icon);
            traveltimeLabel.setIcon(arrow2Icon);
        } else {
            traveltimeBtn.setIcon(traveltime1Icon);
            traveltimeLabel.setIcon(arrow1Icon);
        }

        if (fileManager.tomographyOK) {
            tomographyBtn.setIcon(tomography2Icon);
            tomographyLabel.setIcon(arrow2Icon);
        } else {
            tomographyBtn.setIcon(tomography1Icon);
            tomographyLabel.setIcon(arrow1Icon);
        }

        if (fileManager.gridmodelOK) {
            gridmodelBtn.setIcon(gridmodel2Icon);
            gridmodelLabel.setIcon(arrow2Icon);
        } else {
            gridmodelBtn.setIcon(gridmodel1Icon);
            gridmodelLabel.setIcon(arrow1Icon);
        }

        if (fileManager.staticsOK) {
            staticsBtn.setIcon(statics2Icon);
            staticsLabel.setIcon(arrow2Icon);
        } else {
            staticsBtn.setIcon(statics1Icon);
            staticsLabel.setIcon(arrow1Icon);
        }

        // The datum button exists in both modes, but its arrow exists only when forTomoPlus is
        // false, hence the inner checks.
        if (fileManager.wdatumOK) {
            wdatumBtn.setIcon(wdatum2Icon);
            if (!forTomoPlus)
                wdatumLabel.setIcon(arrow2Icon);
        } else {
            wdatumBtn.setIcon(wdatum1Icon);
            if (!forTomoPlus)
                wdatumLabel.setIcon(arrow1Icon);
        }

        // In the short mode the widgets below were never created and are null, so the method must
        // stop here. Removing this return would throw a NullPointerException at the vtcube button.
        if (forTomoPlus)
            return;

        // From here each stage follows the same rule as the ones above. The delivery button has no
        // flag in this method and keeps the icon it was built with.
        if (fileManager.vtcubeOK) {
            vtcubeBtn.setIcon(vtcube2Icon);
            vtcubeLabel.setIcon(arrow2Icon);
        } else {
            vtcubeBtn.setIcon(vtcube1Icon);
            vtcubeLabel.setIcon(arrow1Icon);
        }

        if (fileManager.rmvelOK) {
            rmvelBtn.setIcon(rmvel2Icon);
            rmvelLabel.setIcon(arrow2Icon);
        } else {
            rmvelBtn.setIcon(rmvel1Icon);
            rmvelLabel.setIcon(arrow1Icon);
        }

        if (fileManager.pstmOK) {
            pstmBtn.setIcon(pstm2Icon);
            pstmLabel.setIcon(arrow2Icon);
        } else {
            pstmBtn.setIcon(pstm1Icon);
            pstmLabel.setIcon(arrow1Icon);
        }

        if (fileManager.demigOK) {
            demigBtn.setIcon(demig2Icon);
            demigLabel.setIcon(arrow2Icon);
        } else {
            demigBtn.setIcon(demig1Icon);
            demigLabel.setIcon(arrow1Icon);
        }

        if (fileManager.intvelOK) {
            intvelBtn.setIcon(intvel2Icon);
            intvelLabel.setIcon(arrow2Icon);
        } else {
            intvelBtn.setIcon(intvel1Icon);
            intvelLabel.setIcon(arrow1Icon);
        }

        if (fileManager.psdmOK) {
            psdmBtn.setIcon(psdm2Icon);
            psdmLabel.setIcon(arrow2Icon);
        } else {
            psdmBtn.setIcon(psdm1Icon);
            psdmLabel.setIcon(arrow1Icon);
        }

        if (fileManager.updateOK) {
            updateBtn.setIcon(update2Icon);
            updateLabel.setIcon(arrow2Icon);
        } else {
            updateBtn.setIcon(update1Icon);
            updateLabel.setIcon(arrow1Icon);
        }

        if (fileManager.postpOK) {
            postpBtn.setIcon(postp2Icon);
            postpLabel.setIcon(arrow2Icon);
        } else {
            postpBtn.setIcon(postp1Icon);
            postpLabel.setIcon(arrow1Icon);
        }
    }

    /**
     * One callback per stage button. setButton wires geom through wdatum in both modes, and rmsvel
     * through deliv only when forTomoPlus is false. Each method is called with no arguments after
     * SleepButton.sleep has handled the clicked button.
     */
    public interface Listener {
        public void geom();

        public void timepick();

        public void traveltime();

        public void tomography();

        public void gridmodel();

        public void statics();

        public void wdatum();

        /**
         * Triggered by the button stored in rmvelBtn.
         */
        public void rmsvel();

        public void vtcube();

        public void pstm();

        public void demig();

        public void intvel();

        public void psdm();

        public void update();

        public void postp();

        /**
         * The only callback whose button has no arrow label and no status update in setIcon.
         */
        public void deliv();
    }

}
