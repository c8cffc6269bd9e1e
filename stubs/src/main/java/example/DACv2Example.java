// The example that does MCC's part: sample device data for two kinds of DAC v2, the module and its mode created
// and called as MCC does, the viewer in a window, and the alerts and pins printed as they change.
// Run: DACv2Example [DAC|DAC1] [saved configuration file]
package example;

import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.Register;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Setting;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFrame;

import vallelin.DACv2DefaultMode;

public class DACv2Example {

    private static final String[] ENABLE = {"disabled", "enabled"};

    // Loads the device's pins and gives its DAC module: "DAC" has one output DACOUT, low-power state and negative
    // reference; "DAC1" has two outputs DAC1OUT1 and DAC1OUT2, without them.
    public static Module device(String name) {
        PCGManager.getManager().setPins(new Pin("RA0", true, "DACOUT", "DAC1OUT1"), new Pin("RA2", false, "DAC1OUT2"),
                new Pin("RB0", true));
        if (name.equals("DAC1")) {
            return new Module(name, new ModuleData(
                    new Register("DAC1CON0", 0,
                            new Setting("DAC1EN", "DACEN", 7, 1, ENABLE),
                            new Setting("DAC1OE1", "DACOE1", 5, 1, ENABLE),
                            new Setting("DAC1OE2", "DACOE2", 4, 1, ENABLE),
                            new Setting("DAC1PSS", "DACPSS", 2, 2, "VDD", "VREF+", "FVR_buf2")),
                    new Register("DAC1CON1", 0, new Setting("DAC1R", "DACR", 0, 5))));
        }
        return new Module(name, new ModuleData(
                new Register("DACCON0", 0,
                        new Setting("DACEN", "DACEN", 7, 1, ENABLE),
                        new Setting("DACLPS", "DACLPS", 6, 1, "neg_ref", "pos_ref"),
                        new Setting("DACOE", "DACOE", 5, 1, ENABLE),
                        new Setting("DACPSS", "DACPSS", 2, 2, "VDD", "VREF+", "FVR_buf2"),
                        new Setting("DACNSS", "DACNSS", 0, 2, "VSS", "VREF-", "FVR_buf2")),
                new Register("DACCON1", 0, new Setting("DACR", "DACR", 0, 5))));
    }

    public static void main(String[] args) throws IOException {
        String name = args.length > 0 ? args[0] : "DAC";
        DACv2DefaultMode mode = new DACv2DefaultMode(device(name));
        if (args.length > 1) {
            mode.reloadConfiguration(new ReloadModuleData(new File(args[1])));
        }
        mode.enableMode();
        mode.additionalActions();
        mode.getViewer().addViewerListener(e -> print(mode));

        File folder = new File("mcc_generated_files");
        JButton generate = new JButton("Generate");
        generate.addActionListener(e -> {
            folder.mkdirs();
            PCGManager.getManager().generate(folder);
            File saved = new File(folder, name.toLowerCase() + ".properties");
            try {
                mode.getSaveConfiguration().save(saved);
                System.out.println("generated into " + folder + ", configuration saved to " + saved);
            } catch (IOException ex) {
                System.err.println("configuration not saved: " + ex.getMessage());
            }
            print(mode);
        });

        JFrame frame = new JFrame(mode.getConfigurationDescription());
        frame.add(mode.getViewer());
        frame.add(generate, BorderLayout.SOUTH);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                mode.cleanUp();
            }
        });
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.pack();
        frame.setVisible(true);
        print(mode);
    }

    private static void print(DACv2DefaultMode mode) {
        PCGManager manager = PCGManager.getManager();
        System.out.println("alerts: " + mode.getAlerts().values() + "; FVR requested: " + mode.usesModule("FVR")
                + "; on the generate list: " + manager.getGenerateList().contains(mode));
        for (Map.Entry<Pin, Module> pin : manager.getPins().entrySet()) {
            if (pin.getValue() != null) {
                System.out.println("  pin " + pin.getKey() + " held by " + pin.getValue().getName());
            }
        }
    }
}
