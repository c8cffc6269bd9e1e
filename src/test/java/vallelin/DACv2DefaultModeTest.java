/*
 * Checks DACv2DefaultMode only through what a user or the host would touch. It finds buttons,
 * combo boxes and text fields by walking the viewer's component tree, then clicks or selects them.
 * It reads the results back from the mode's DefaultModuleModel, its pin fields and alerts, and the
 * PCGManager. The helper open fixes the start-up order that every test relies on. Every check on
 * FVR, pins or the generate list reads the single manager instance returned by getManager, so all
 * modes in a run share that state.
 */
package vallelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import com.microchip.mplab.modules.pcg.core.models.DefaultModuleModel;

import example.DACv2Example;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Each job through DACv2DefaultMode as the example joins it: made on the example's device data, opened as MCC
// opens it, and driven through the viewer's own controls and MCC's initializer bar.
public class DACv2DefaultModeTest {

    /**
     * Each test gets a fresh folder for the saved configuration file and the generated .c and .h
     * files, so no test sees another's output.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set by every call to open, so after a second open in one test it holds the later device; the
     * pin test compares the manager's owner of an output pin against it.
     */
    private Module module;

    /**
     * Builds the named device from the example, makes the mode, then calls enableMode before
     * additionalActions. The first test expects the mode on the generate list straight after this,
     * so open alone reaches that state.
     */
    private DACv2DefaultMode open(String name) {
        module = DACv2Example.device(name);
        DACv2DefaultMode mode = new DACv2DefaultMode(module);
        mode.enableMode();
        mode.additionalActions();
        return mode;
    }

    /**
     * Depth-first walk: a match is added before its own children are searched, and siblings follow
     * getComponents order. The container adds the initializer bar ahead of the viewer panel, so
     * the bar's components come first. That is why text field 0 is the name field and 1 the
     * comment field.
     */
    private static <T> List<T> all(Container container, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                found.add(type.cast(component));
            }
            if (component instanceof Container) {
                found.addAll(all((Container) component, type));
            }
        }
        return found;
    }

    /**
     * Returns the first button whose text matches exactly, or null, which the tests use to show a
     * control the device lacks. "Positive " keeps its trailing space because the match is exact.
     */
    private static AbstractButton button(DACv2DefaultMode mode, String text) {
        for (AbstractButton button : all(mode.getViewer(), AbstractButton.class)) {
            if (button.getText().equals(text)) {
                return button;
            }
        }
        return null;
    }

    // The combo box that offers this item: the initializer bar's holds the initializers' names.
    private static JComboBox<?> combo(DACv2DefaultMode mode, String item) {
        // Matches on any item in the list, not the selection, so a combo is found by an option it
        // offers; each combo's model is cast to DefaultComboBoxModel, which getIndexOf needs.
        for (JComboBox<?> combo : all(mode.getViewer(), JComboBox.class)) {
            if (((DefaultComboBoxModel<?>) combo.getModel()).getIndexOf(item) >= 0) {
                return combo;
            }
        }
        return null;
    }

    /**
     * The cast to DefaultModuleModel reaches the initializer list and the selection.
     */
    private static DefaultModuleModel model(DACv2DefaultMode mode) {
        return (DefaultModuleModel) mode.getDataModel();
    }

    /**
     * Reads a register of the selected initializer, not of the device. Index 0 is the first
     * register it holds, which for DAC1 is generated as DAC1CON0.
     */
    private static int value(DACv2DefaultMode mode, int register) {
        return model(mode).getSelectedInitializer().getRegisters().get(register).getValue();
    }

    private static boolean onGenerateList(DACv2DefaultMode mode) {
        return PCGManager.getManager().getGenerateList().contains(mode);
    }

    /**
     * DAC has low-power and negative-reference controls and one output; DAC1 has neither control
     * but two outputs. The VREF+ combo starts on VDD, and the fresh mode is already listed for
     * generation.
     */
    @Test
    public void openBuildsTheDefaultInitializerAndTheViewerForTheDevice() {
        DACv2DefaultMode mode = open("DAC");
        assertEquals("InitializerDefault", model(mode).getSelectedInitializer().getName());
        assertNotNull(button(mode, "Positive "));
        assertNotNull(combo(mode, "VREF-"));
        assertNotNull(button(mode, "Enable output on DACOUT"));
        assertEquals("VDD", combo(mode, "VREF+").getSelectedItem());
        assertTrue(onGenerateList(mode));

        mode = open("DAC1");
        assertNull(button(mode, "Positive "));
        assertNull(combo(mode, "VREF-"));
        assertNotNull(button(mode, "Enable output on DAC1OUT1"));
        assertNotNull(button(mode, "Enable output on DAC1OUT2"));
    }

    @Test
    public void enableDacChangesTheOptionAndMarksCodeForRegeneration() {
        DACv2DefaultMode mode = open("DAC1");
        // Marks generation done first, so the mode is off the generate list and the click that
        // follows is seen putting it back.
        mode.codeGenerationSuccessful();
        assertFalse(onGenerateList(mode));
        button(mode, "Enable DAC").doClick();
        assertEquals("enabled", model(mode).getSelectedInitializer().getOptionByAlias("DACEN"));
        // Enabling sets 0x80 in register 0, and a second click clears it back to 0x00.
        assertEquals(0x80, value(mode, 0));
        assertTrue(onGenerateList(mode));
        button(mode, "Enable DAC").doClick();
        assertEquals(0x00, value(mode, 0));
    }

    @Test
    public void positiveReferenceFvrRequestsAndReleasesTheFvrModule() {
        DACv2DefaultMode mode = open("DAC");
        // FVR_buf2 on the positive reference gives 0x08 in register 0 and requests FVR; choosing
        // VREF+ afterwards releases it.
        combo(mode, "VREF+").setSelectedItem("FVR_buf2");
        assertEquals(0x08, value(mode, 0));
        assertTrue(mode.usesModule("FVR"));
        combo(mode, "VREF+").setSelectedItem("VREF+");
        assertEquals("VREF+", model(mode).getSelectedInitializer().getOptionByAlias("DACPSS"));
        assertFalse(mode.usesModule("FVR"));

        // The negative reference on FVR requests it too, and keeps it while the positive one leaves it.
        combo(mode, "VREF-").setSelectedItem("FVR_buf2");
        assertTrue(mode.usesModule("FVR"));
        combo(mode, "VREF+").setSelectedItem("FVR_buf2");
        // The positive reference leaving FVR must not release it while the negative one still uses
        // it; only when both leave does usesModule turn false.
        combo(mode, "VREF+").setSelectedItem("VDD");
        assertTrue(mode.usesModule("FVR"));
        combo(mode, "VREF-").setSelectedItem("VSS");
        assertFalse(mode.usesModule("FVR"));
    }

    @Test
    public void negativeReferenceChangesTheOption() {
        DACv2DefaultMode mode = open("DAC");
        combo(mode, "VREF-").setSelectedItem("VREF-");
        assertEquals("VREF-", model(mode).getSelectedInitializer().getOptionByAlias("DACNSS"));
        // VREF- on the negative reference gives 0x01.
        assertEquals(0x01, value(mode, 0));
    }

    @Test
    public void lowPowerVoltageStateFollowsTheRadioButtons() {
        DACv2DefaultMode mode = open("DAC");
        button(mode, "Positive ").doClick();
        assertEquals("pos_ref", model(mode).getSelectedInitializer().getOptionByAlias("DACLPS"));
        // The positive low-power state gives 0x40, and clicking Negative switches the option to
        // neg_ref.
        assertEquals(0x40, value(mode, 0));
        button(mode, "Negative").doClick();
        assertEquals("neg_ref", model(mode).getSelectedInitializer().getOptionByAlias("DACLPS"));
    }

    @Test
    public void outputPinsAreTakenSetUpAndReleased() {
        DACv2DefaultMode mode = open("DAC1");
        button(mode, "Enable output on DAC1OUT1").doClick();
        button(mode, "Enable output on DAC1OUT2").doClick();
        // Each output takes the first free pin with its function on the example's device, RA0 and
        // RA2, set up as an analog output, low, with pull-up off. Both outputs together give 0x30
        // in register 0.
        assertEquals("RA0 DAC1OUT1 analog output low wpu off", mode.outputPin.toString());
        assertEquals("RA2 DAC1OUT2 analog output low wpu off", mode.outputPin2.toString());
        assertEquals(module, PCGManager.getManager().getPins().get(mode.outputPin));
        assertEquals(0x30, value(mode, 0));

        // Kept so that after the release the manager's map can still be checked for this pin,
        // which then has no owner.
        Pin pin = mode.outputPin;
        button(mode, "Enable output on DAC1OUT1").doClick();
        assertNull(mode.outputPin);
        assertNull(PCGManager.getManager().getPins().get(pin));
    }

    /**
     * The default enables the output, so a new initializer turning it on and off again must not
     * release the pin.
     */
    @Test
    public void outputStaysWhileAnotherInitializerEnablesIt() {
        DACv2DefaultMode mode = open("DAC");
        button(mode, "Enable output on DACOUT").doClick();
        button(mode, "Add").doClick();
        button(mode, "Enable output on DACOUT").doClick();
        button(mode, "Enable output on DACOUT").doClick();
        assertNotNull(mode.outputPin);
    }

    @Test
    public void initializerBarAddsSelectsRenamesCommentsAndRemoves() {
        DACv2DefaultMode mode = open("DAC");
        List<Initializer> initializers = model(mode).getInitializers();
        button(mode, "Enable DAC").doClick();
        // The second Add finds InitializerNew taken and uses InitializerNew1. Each Add selects the
        // new initializer, whose Enable DAC is off because only the default was enabled.
        button(mode, "Add").doClick();
        button(mode, "Add").doClick();
        assertEquals("InitializerNew", initializers.get(1).getName());
        assertEquals("InitializerNew1", initializers.get(2).getName());
        assertEquals(2, model(mode).getSelectedInitializerIndex());
        assertFalse(button(mode, "Enable DAC").isSelected());

        List<JTextField> fields = all(mode.getViewer(), JTextField.class);
        // postActionEvent fires the field's action listeners as Enter would, which sends the name
        // and comment to the mode for the selected initializer, index 2.
        fields.get(0).setText("Fast");
        fields.get(0).postActionEvent();
        fields.get(1).setText("fast ramp");
        fields.get(1).postActionEvent();
        assertEquals("Fast", initializers.get(2).getName());
        assertEquals("fast ramp", initializers.get(2).getComment());
        assertEquals(2, combo(mode, "Fast").getSelectedIndex());

        // Selecting index 0 through the bar loads the default, and its earlier Enable DAC click
        // shows again.
        combo(mode, "Fast").setSelectedIndex(0);
        assertEquals(0, model(mode).getSelectedInitializerIndex());
        assertTrue(button(mode, "Enable DAC").isSelected());

        // Remove takes the selected initializer, the default, which leaves InitializerNew first
        // and Fast second.
        button(mode, "Remove").doClick();
        assertEquals(2, initializers.size());
        assertEquals("InitializerNew", initializers.get(0).getName());
    }

    /**
     * FVR must stay requested while any remaining initializer selects it on either reference.
     */
    @Test
    public void removingTheInitializerThatChoseFvrReleasesItOnlyWhenNoOtherHoldsIt() {
        DACv2DefaultMode mode = open("DAC");
        combo(mode, "VREF+").setSelectedItem("FVR_buf2");
        button(mode, "Add").doClick();
        combo(mode, "VREF+").setSelectedItem("FVR_buf2");
        // The default still chose FVR, so removing the second initializer keeps it requested.
        button(mode, "Remove").doClick();
        assertTrue(mode.usesModule("FVR"));

        button(mode, "Add").doClick();
        // The bar's combo is found by the default's name. Removing the default leaves only the
        // initializer added just before, which never chose FVR.
        combo(mode, "InitializerDefault").setSelectedIndex(0);
        button(mode, "Remove").doClick();
        assertFalse(mode.usesModule("FVR"));

        // The one left holds FVR on its negative reference.
        combo(mode, "VREF-").setSelectedItem("FVR_buf2");
        button(mode, "Add").doClick();
        combo(mode, "VREF+").setSelectedItem("FVR_buf2");
        combo(mode, "VREF-").setSelectedItem("FVR_buf2");
        button(mode, "Remove").doClick();
        assertTrue(mode.usesModule("FVR"));
    }

    @Test
    public void noFreePinAlertsUntilThePinManagerAssignsOne() {
        DACv2DefaultMode mode = open("DAC");
        // Another module takes the free DACOUT pin first, so the mode's request finds none. The
        // output stays unassigned, and the alert with id 0 reports it.
        PCGManager.getManager().requestPin("DACOUT", new Module("OTHER", null));
        button(mode, "Enable output on DACOUT").doClick();
        assertNull(mode.outputPin);
        assertEquals("DACOUT is needed but not allocated to this module", mode.getAlerts().get(0));

        // A pin handed over later. pinAllocated answers null when it takes the pin, sets the pin
        // up as an analog output and clears the alert. It answers with a message for a pin
        // offering no DAC function.
        Pin pin = new Pin("RA1", false, "DACOUT");
        assertNull(mode.pinAllocated(pin));
        assertEquals("RA1 DACOUT analog output low wpu off", pin.toString());
        assertTrue(mode.getAlerts().isEmpty());
        assertEquals("Pin not used in DAC", mode.pinAllocated(new Pin("RB0", true)));

        // Losing the pin while the output is still enabled brings the same alert back.
        mode.pinDeallocated(pin);
        assertNull(mode.outputPin);
        assertEquals("DACOUT is needed but not allocated to this module", mode.getAlerts().get(0));
    }

    @Test
    public void pinManagerAssigningTheSecondOutput() {
        DACv2DefaultMode mode = open("DAC1");
        // The pin is matched by its DAC1OUT2 function and stored as the second output.
        Pin pin = new Pin("RA2", false, "DAC1OUT2");
        assertNull(mode.pinAllocated(pin));
        assertEquals(pin, mode.outputPin2);
        assertEquals("RA2 DAC1OUT2 analog output low wpu off", pin.toString());
    }

    @Test
    public void cleanUpEmptiesViewerAndModel() {
        DACv2DefaultMode mode = open("DAC");
        mode.cleanUp();
        assertEquals(0, mode.getViewer().getComponentCount());
        assertTrue(model(mode).getInitializers().isEmpty());
    }

    @Test
    public void savedConfigurationReopensOnANewMode() throws Exception {
        // Saves the default with its output on, plus a second initializer with FVR, positive low
        // power and a comment.
        DACv2DefaultMode mode = open("DAC");
        button(mode, "Enable output on DACOUT").doClick();
        button(mode, "Add").doClick();
        combo(mode, "VREF+").setSelectedItem("FVR_buf2");
        button(mode, "Positive ").doClick();
        List<JTextField> fields = all(mode.getViewer(), JTextField.class);
        fields.get(1).setText("with FVR");
        fields.get(1).postActionEvent();
        File saved = folder.newFile();
        mode.getSaveConfiguration().save(saved);

        DACv2DefaultMode reopened = new DACv2DefaultMode(DACv2Example.device("DAC"));
        // The reload runs before enableMode, and FVR is already requested by then. 0x48 is 0x08
        // for FVR plus 0x40 for positive low power, rebuilt from the saved options. enableMode
        // takes the output pin again because the default still enables it.
        reopened.reloadConfiguration(new ReloadModuleData(saved));
        assertTrue(reopened.usesModule("FVR"));
        reopened.enableMode();
        List<Initializer> initializers = model(reopened).getInitializers();
        assertEquals(2, initializers.size());
        assertEquals("InitializerDefault", initializers.get(0).getName());
        assertEquals("enabled", initializers.get(0).getOptionByAlias("DACOE"));
        assertEquals("InitializerNew", initializers.get(1).getName());
        assertEquals("with FVR", initializers.get(1).getComment());
        assertEquals("FVR_buf2", initializers.get(1).getOptionByAlias("DACPSS"));
        assertEquals(0x48, initializers.get(1).getRegisters().get(0).getValue());
        assertNotNull(reopened.outputPin);
    }

    @Test
    public void generatesOneFunctionPerInitializerAndLeavesTheGenerateList() throws Exception {
        DACv2DefaultMode mode = open("DAC1");
        button(mode, "Enable DAC").doClick();
        combo(mode, "VREF+").setSelectedItem("FVR_buf2");
        button(mode, "Add").doClick();
        all(mode.getViewer(), JTextField.class).get(1).setText("off");
        all(mode.getViewer(), JTextField.class).get(1).postActionEvent();
        // Removes every other mode from the shared generate list, so generate writes only this
        // mode's two files.
        PCGManager.getManager().getGenerateList().retainAll(Collections.singleton(mode));

        PCGManager.getManager().generate(folder.getRoot());
        // Files are named after the module in lower case, and each check passes the file text as
        // its failure message.
        String c = new String(Files.readAllBytes(new File(folder.getRoot(), "dac1.c").toPath()), StandardCharsets.UTF_8);
        String h = new String(Files.readAllBytes(new File(folder.getRoot(), "dac1.h").toPath()), StandardCharsets.UTF_8);
        assertTrue(c, c.contains("#include <xc.h>\n#include \"dac1.h\"\n"));
        // 0x88 is 0x80 for enable plus 0x08 for FVR. The second initializer, where neither was
        // chosen, writes 0x00, and its comment becomes a C line comment above its function.
        assertTrue(c, c.contains("void DAC1_InitializerDefault(void) {\n    DAC1CON0 = 0x88;\n    DAC1CON1 = 0x00;\n}"));
        assertTrue(c, c.contains("// off\nvoid DAC1_InitializerNew(void) {\n    DAC1CON0 = 0x00;\n"));
        assertTrue(h, h.contains("#ifndef DAC1_H\n#define DAC1_H\n"));
        assertTrue(h, h.contains("void DAC1_InitializerDefault(void);\n") && h.contains("void DAC1_InitializerNew(void);\n"));
        // A successful generation takes the mode off the list, and the next change puts it back.
        assertFalse(onGenerateList(mode));

        button(mode, "Enable DAC").doClick();
        assertTrue(onGenerateList(mode));
    }
}
