// Stand-in for MCC's PCG core (the host is not rebuilt): a saved configuration read back from the file
// that SaveConfigurationData wrote.
package com.microchip.mplab.modules.pcg.core.elements;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class ReloadModuleData {

    private final List<ReloadedInitializer> initializers = new ArrayList<>();

    public ReloadModuleData(File file) throws IOException {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        }
        for (int i = 0; properties.containsKey(i + ".name"); i++) {
            ReloadedInitializer initializer = new ReloadedInitializer(properties.getProperty(i + ".name"),
                    properties.getProperty(i + ".comment"));
            String prefix = i + ".setting.";
            for (String key : properties.stringPropertyNames()) {
                if (key.startsWith(prefix)) {
                    initializer.options.put(key.substring(prefix.length()), properties.getProperty(key));
                }
            }
            initializers.add(initializer);
        }
    }

    public Iterator<ReloadedInitializer> getInitializersIterator() {
        return initializers.iterator();
    }

    public static class ReloadedInitializer {

        private final String name;

        private final String comment;

        // Options by setting name.
        private final Map<String, String> options = new TreeMap<>();

        ReloadedInitializer(String name, String comment) {
            this.name = name;
            this.comment = comment;
        }

        public String getName() {
            return name;
        }

        public String getComment() {
            return comment;
        }

        public Iterator<String> getSettings() {
            return options.keySet().iterator();
        }

        public String getOption(String setting) {
            return options.get(setting);
        }
    }
}
