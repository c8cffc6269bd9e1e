// Stand-in for MCC's PCG core (the host is not rebuilt): the panel that MCC puts around a mode's viewer, with its
// initializer bar (choose, add, remove, name and comment the initializers), whose actions go to the viewer listeners.
package com.microchip.mplab.modules.pcg.core;

import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.events.ViewerEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEventListener;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ModeContainer extends JPanel {

    private final JPanel it = new JPanel();

    private final JComboBox<String> initializerBox = new JComboBox<>();

    private final JButton addButton = new JButton("Add");

    private final JButton removeButton = new JButton("Remove");

    private final JTextField nameField = new JTextField(12);

    private final JTextField commentField = new JTextField(20);

    private final List<ViewerEventListener> listeners = new ArrayList<>();

    private List<Initializer> initializers = new ArrayList<>();

    // Set while the bar is filled from code, so that it fires nothing back.
    private boolean filling;

    public ModeContainer() {
        super(new BorderLayout());
        JPanel bar = new JPanel();
        bar.add(initializerBox);
        bar.add(addButton);
        bar.add(removeButton);
        bar.add(new JLabel("Name:"));
        bar.add(nameField);
        bar.add(new JLabel("Comment:"));
        bar.add(commentField);
        add(bar, BorderLayout.NORTH);
        add(it, BorderLayout.CENTER);
        initializerBox.addActionListener(e -> barAction("initializerChanged", initializerBox.getSelectedIndex()));
        addButton.addActionListener(e -> barAction("addInitializer", null));
        removeButton.addActionListener(e -> barAction("removeInit", null));
        nameField.addActionListener(e -> barAction("initializerNameChanged", nameField.getText()));
        commentField.addActionListener(e -> barAction("initializerComment", commentField.getText()));
    }

    private void barAction(String property, Object value) {
        if (!filling) {
            fireViewerEvent("action", property, value);
            setSelectedInitializer(initializerBox.getSelectedIndex());
        }
    }

    public JPanel getIt() {
        return it;
    }

    public void setInitializers(List<Initializer> initializers) {
        this.initializers = initializers;
    }

    // Fills the initializer bar with the initializers' names.
    public void relayout() {
        filling = true;
        initializerBox.removeAllItems();
        for (Initializer initializer : initializers) {
            initializerBox.addItem(initializer.getName());
        }
        removeButton.setEnabled(initializers.size() > 1);
        filling = false;
        revalidate();
    }

    public void setSelectedInitializer(int index) {
        relayout();
        filling = true;
        initializerBox.setSelectedIndex(index);
        nameField.setText(initializers.get(index).getName());
        commentField.setText(initializers.get(index).getComment());
        filling = false;
    }

    public void addViewerListener(ViewerEventListener listener) {
        listeners.add(listener);
    }

    public void fireViewerEvent(String type, String property, Object value) {
        for (ViewerEventListener listener : listeners) {
            listener.viewerChanged(new ViewerEvent(type, property, value));
        }
    }

    public void cleanUp() {
        listeners.clear();
    }
}
