// Stand-in for MCC's PCG core (the host is not rebuilt): a mode's configuration as it is saved with the
// project: each initializer's name, comment and every setting's option by the setting's name, as Properties.
package com.microchip.mplab.modules.pcg.core.elements;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Properties;

public class SaveConfigurationData {

    private final List<Initializer> initializers;

    public SaveConfigurationData(List<Initializer> initializers) {
        this.initializers = initializers;
    }

    public void save(File file) throws IOException {
        Properties properties = new Properties();
        for (int i = 0; i < initializers.size(); i++) {
            Initializer initializer = initializers.get(i);
            properties.setProperty(i + ".name", initializer.getName());
            properties.setProperty(i + ".comment", initializer.getComment());
            for (Register register : initializer.getRegisters()) {
                for (Setting setting : register.settings) {
                    properties.setProperty(i + ".setting." + setting.name, setting.getOption(register.value));
                }
            }
        }
        try (OutputStream out = new FileOutputStream(file)) {
            properties.store(out, "MCC module configuration");
        }
    }
}
