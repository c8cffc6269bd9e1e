/*
 * Builds a Swing panel for configuring a DAC peripheral and reports each edit as a setting event.
 * The constructor lays out every control, then removes the controls for features the device lacks
 * and nulls their fields. Those features are the low-power voltage state, the second output and
 * the negative reference. displayCurrentInitializerSettings pushes stored values into the
 * controls. Each listener reports a user change through fireViewerEvent as a setting name plus a
 * string value, using the same "enabled"/"disabled" and "pos_ref"/"neg_ref" strings the display
 * method reads, so values round-trip.
 */
package vallelin;

import com.microchip.mplab.modules.pcg.core.ModeContainer;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.Setting;
import com.microchip.mplab.modules.pcg.core.models.SettingComboBoxModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class DACv2DefaultViewer extends ModeContainer {

    private JCheckBox chkDACEnable;
    private ButtonGroup dacButtonGroup;
    private JCheckBox enableOutput;
    /**
     * Null after construction when no second output name is given; every later use checks for
     * that.
     */
    private JCheckBox enableOutput2;
    private JLabel voltageStateLabel;
    private JLabel positiveReferenceLabel;
    private JLabel negativeReferenceLabel;
    /**
     * Null after construction when there is no negative reference Setting; its label is removed
     * from the panel but negativeReferenceLabel itself stays set.
     */
    private JComboBox negativeComboBox;
    private JComboBox positiveComboBox;
    private ButtonGroup refButtonGroup;
    private JPanel settings;
    /**
     * Both radio buttons and voltageStateLabel are null when the device has no low-power state;
     * the display method tests stateReferenceNeg alone as the marker for the whole group.
     */
    private JRadioButton stateReferenceNeg;
    private JRadioButton stateReferencePos;

    public DACv2DefaultViewer(final List<Initializer> initList, final Setting positiveReference, final Setting negativeReference, final boolean hasLPS, final String outputName, final String outputName2) {
        initComponents();
        // Reads the shared background colour from the UIManager defaults and applies it to both
        // this container and the inner settings panel.
        final Color color = (Color) UIManager.getDefaults().get("PCG.backgroundColor");
        setBackground(color);
        settings.setBackground(color);
        super.setInitializers(initList);
        super.relayout();
        // Controls for features the device lacks are removed and their fields nulled
        if (!hasLPS) {
            voltageStateLabel.setVisible(false);
            // Container.remove notifies the GroupLayout, which drops the component from its groups
            // so the removed control no longer takes part in the layout.
            settings.remove(voltageStateLabel);
            voltageStateLabel = null;
            stateReferenceNeg.setVisible(false);
            settings.remove(stateReferenceNeg);
            stateReferenceNeg = null;
            stateReferencePos.setVisible(false);
            settings.remove(stateReferencePos);
            stateReferencePos = null;
        }
        if (outputName2 == null) {
            enableOutput2.setVisible(false);
            settings.remove(enableOutput2);
            settings.getLayout().removeLayoutComponent(enableOutput2);
            enableOutput2 = null;
            enableOutput.setText("Enable output on DACOUT1");
        }
        else {
            enableOutput2.setText("Enable output on " + outputName2);
        }
        // Runs after both branches, so the first check box label always comes from outputName, for
        // example "Enable output on " followed by that name.
        enableOutput.setText("Enable output on " + outputName);

        // The positive reference is always wrapped in a model, while the negative one below is
        // optional and depends on a non-null Setting.
        positiveComboBox.setModel(new SettingComboBoxModel(positiveReference));
        if (negativeReference != null) {
            negativeComboBox.setModel(new SettingComboBoxModel(negativeReference));
        }
        else {
            negativeComboBox.setVisible(false);
            negativeReferenceLabel.setVisible(false);
            settings.remove(negativeComboBox);
            settings.remove(negativeReferenceLabel);
            // Only the combo box field is nulled; the later null check in the display method uses
            // this field.
            negativeComboBox = null;
        }
        // Revalidates the panel so the layout is recomputed after the removals above.
        settings.validate();
    }

    /**
     * Selects the initializer in the base container, then loads its stored values into the
     * controls. dacen is dereferenced, so it must be non-null; the other strings are compared
     * constant-first, so null reads as unselected. setSelected on check boxes and radio buttons
     * raises no ActionEvent, so their handlers do not send values back. setSelectedItem on a combo
     * box can raise an ItemEvent, which re-fires its DACPSS or DACNSS event.
     */
    public void displayCurrentInitializerSettings(final int selectedInitializer, final String dacen, final String voltageState, final String pinOutput, final String pinOutput2, final String posVref, final String negVref) {
        super.setSelectedInitializer(selectedInitializer);
        if (dacen.equals("enabled")) {
            chkDACEnable.setSelected(true);
        }
        else {
            chkDACEnable.setSelected(false);
        }
        // A non-null stateReferenceNeg means stateReferencePos is also present; any voltageState
        // other than "pos_ref", null included, selects Negative.
        if (stateReferenceNeg != null) {
            if ("pos_ref".equals(voltageState)) {
                stateReferencePos.setSelected(true);
            }
            else {
                stateReferenceNeg.setSelected(true);
            }
        }
        enableOutput.setSelected("enabled".equals(pinOutput));
        if (enableOutput2 != null)
            enableOutput2.setSelected("enabled".equals(pinOutput2));

        positiveComboBox.setSelectedItem(posVref);
        if (negativeComboBox != null)
            negativeComboBox.setSelectedItem(negVref);
    }

    /**
     * Lets the base container release its own state first, then removes every child component from
     * this container.
     */
    public void cleanUp() {
        super.cleanUp();
        removeAll();
    }

    private void initComponents()
    {
        dacButtonGroup = new ButtonGroup();
        refButtonGroup = new ButtonGroup();
        settings = new JPanel();
        voltageStateLabel = new JLabel();
        stateReferencePos = new JRadioButton();
        negativeComboBox = new JComboBox();
        positiveComboBox = new JComboBox();
        positiveReferenceLabel = new JLabel();
        negativeReferenceLabel = new JLabel();
        enableOutput2 = new JCheckBox();
        enableOutput = new JCheckBox();
        chkDACEnable = new JCheckBox();
        stateReferenceNeg = new JRadioButton();

        // A matte border with zero top width draws only the left, right and bottom edges, in
        // black.
        settings.setBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, new Color(0, 0, 0)));
        settings.setMaximumSize(new Dimension(370, 376));

        voltageStateLabel.setText("Low-Power Voltage State:");

        // Adding both radio buttons to refButtonGroup makes them mutually exclusive, so selecting
        // one clears the other.
        refButtonGroup.add(stateReferencePos);
        stateReferencePos.setText("Positive ");
        stateReferencePos.setBorder(null);
        stateReferencePos.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                stateReferencePosActionPerformed(evt);
            }
        });

        // The prototype value sizes the combo box from that text rather than by measuring the
        // model's items, giving both combo boxes the same width.
        negativeComboBox.setPrototypeDisplayValue("FVR_buf2");
        negativeComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(final ItemEvent evt) {
                negativeComboBoxItemStateChanged(evt);
            }
        });

        positiveComboBox.setPrototypeDisplayValue("FVR_buf2");
        positiveComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(final ItemEvent evt) {
                positiveComboBoxItemStateChanged(evt);
            }
        });

        positiveReferenceLabel.setText("Positive Reference:");

        negativeReferenceLabel.setText("Negative Reference:");

        enableOutput2.setText("Enable output on DACOUT2");
        enableOutput2.setBorder(null);
        // Places the text to the left of the box, matching the other check boxes.
        enableOutput2.setHorizontalTextPosition(SwingConstants.LEFT);
        enableOutput2.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                enableOutput2ActionPerformed(evt);
            }
        });

        enableOutput.setText("Enable output on DACOUT1");
        enableOutput.setBorder(null);
        enableOutput.setHorizontalTextPosition(SwingConstants.LEFT);
        enableOutput.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                enableOutputActionPerformed(evt);
            }
        });

        chkDACEnable.setText("Enable DAC");
        chkDACEnable.setBorder(null);
        chkDACEnable.setHorizontalTextPosition(SwingConstants.LEFT);
        chkDACEnable.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                chkDACEnableActionPerformed(evt);
            }
        });

        refButtonGroup.add(stateReferenceNeg);
        stateReferenceNeg.setText("Negative");
        stateReferenceNeg.setBorder(null);
        stateReferenceNeg.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                stateReferenceNegActionPerformed(evt);
            }
        });

        // Horizontally the panel holds three rows. The first has the reference labels, combo boxes
        // and output check boxes side by side, the second the DAC enable box, and the third the
        // low-power label with its two radio buttons; the trailing container gap can stretch
        // without limit.
        final GroupLayout settingsLayout = new GroupLayout(settings);
        settings.setLayout(settingsLayout);
        settingsLayout.setHorizontalGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(settingsLayout.createSequentialGroup()
                    .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(settingsLayout.createSequentialGroup()
                            .addGap(10, 10, 10)
                            .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(negativeReferenceLabel)
                                .addComponent(positiveReferenceLabel))
                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                            .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(positiveComboBox, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                .addComponent(negativeComboBox, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                            .addGap(40, 40, 40)
                            .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(enableOutput2)
                                .addComponent(enableOutput)))
                        .addGroup(settingsLayout.createSequentialGroup()
                            .addGap(14, 14, 14)
                            .addComponent(chkDACEnable))
                        .addGroup(settingsLayout.createSequentialGroup()
                            .addGap(10, 10, 10)
                            .addComponent(voltageStateLabel)
                            .addGap(5, 5, 5)
                            .addComponent(stateReferencePos)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                            .addComponent(stateReferenceNeg)))
                    .addContainerGap(10, Short.MAX_VALUE)));

        // Vertically, DAC enable sits beside the first output and the positive reference beside
        // the second output, followed by the negative reference and then the low-power row. The
        // rows are separated by 10-pixel or preferred gaps.
        settingsLayout.setVerticalGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(settingsLayout.createSequentialGroup()
                    .addGap(10, 10, 10)
                    .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addComponent(chkDACEnable)
                        .addComponent(enableOutput))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addComponent(positiveReferenceLabel)
                        .addComponent(positiveComboBox, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        .addComponent(enableOutput2))
                    .addGap(10, 10, 10)
                    .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(negativeReferenceLabel)
                        .addComponent(negativeComboBox, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                    .addGap(10, 10, 10)
                    .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(voltageStateLabel)
                        .addComponent(stateReferencePos)
                        .addComponent(stateReferenceNeg))
                    .addGap(10, 10, 10)));

        // The outer layout stretches the settings panel horizontally but keeps it at its preferred
        // height, with a gap of at least 21 pixels below it that absorbs any extra height.
        final GroupLayout layout = new GroupLayout(getIt());
        getIt().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(settings, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addComponent(settings, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap(21, Short.MAX_VALUE)));
    }

    /**
     * JComboBox sends DESELECTED for the old item and then SELECTED for the new one. Filtering on
     * SELECTED means switching items produces two ItemEvents but only one DACPSS event, carrying
     * the new item.
     */
    private void positiveComboBoxItemStateChanged(final ItemEvent evt)
    {
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            fireViewerEvent("setting", "DACPSS", positiveComboBox.getSelectedItem());
        }
    }

    /**
     * Same SELECTED filtering as the positive combo box, reported under DACNSS.
     */
    private void negativeComboBoxItemStateChanged(final ItemEvent evt)
    {
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            fireViewerEvent("setting", "DACNSS", negativeComboBox.getSelectedItem());
        }
    }

    /**
     * The radio handlers send, under DACLPS, the same "pos_ref" and "neg_ref" strings that
     * displayCurrentInitializerSettings tests.
     */
    private void stateReferencePosActionPerformed(final ActionEvent evt)
    {
        fireViewerEvent("setting", "DACLPS", "pos_ref");
    }

    private void stateReferenceNegActionPerformed(final ActionEvent evt)
    {
        fireViewerEvent("setting", "DACLPS", "neg_ref");
    }

    /**
     * Sends the check box's state after the click as "enabled" or "disabled", which the display
     * method maps back to a selection.
     */
    private void enableOutput2ActionPerformed(final ActionEvent evt)
    {
        fireViewerEvent("setting", "DACOE2", enableOutput2.isSelected()?"enabled":"disabled");
    }

    private void enableOutputActionPerformed(final ActionEvent evt)
    {
        fireViewerEvent("setting", "DACOE", enableOutput.isSelected()?"enabled":"disabled");
    }

    /**
     * DACEN uses the same two strings, and the display method treats only an exact "enabled" as
     * checked.
     */
    private void chkDACEnableActionPerformed(final ActionEvent evt)
    {
        fireViewerEvent("setting", "DACEN", chkDACEnable.isSelected()?"enabled":"disabled");
    }
}
