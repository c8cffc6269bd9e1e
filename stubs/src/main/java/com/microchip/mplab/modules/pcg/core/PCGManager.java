// Stand-in for MCC's PCG core (the host is not rebuilt): the manager of the device's pins, the modules that modes
// request and the generate list; its generate step renders the modes' templates with FreeMarker, as MCC does.
package com.microchip.mplab.modules.pcg.core;

import com.microchip.mplab.modules.pcg.core.elements.Pin;

import freemarker.template.Configuration;
import freemarker.template.TemplateException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PCGManager {

    private static final PCGManager manager = new PCGManager();

    private final List<ModuleMode> listeners = new ArrayList<>();

    // The device's pins, each with the module that owns it, or null when it is free.
    private final Map<Pin, Module> pins = new LinkedHashMap<>();

    // The modules requested, each with the listeners that hold it.
    private final Map<String, Set<Object>> requestedModules = new HashMap<>();

    private final Set<ModuleMode> generateList = new LinkedHashSet<>();

    public static PCGManager getManager() {
        return manager;
    }

    public void addPCGListener(ModuleMode listener) {
        listeners.add(listener);
    }

    // Loads the pins of a device, all free.
    public void setPins(Pin... devicePins) {
        pins.clear();
        for (Pin pin : devicePins) {
            pins.put(pin, null);
        }
    }

    public Map<Pin, Module> getPins() {
        return pins;
    }

    public Pin requestPin(String function, Module module) {
        for (Map.Entry<Pin, Module> pin : pins.entrySet()) {
            if (pin.getValue() == null && pin.getKey().isAlso(function)) {
                pin.setValue(module);
                return pin.getKey();
            }
        }
        return null;
    }

    public void releasePin(Pin pin) {
        pins.put(pin, null);
    }

    public Set<Object> getRequestedModules(String module) {
        if (!requestedModules.containsKey(module)) {
            requestedModules.put(module, new HashSet<>());
        }
        return requestedModules.get(module);
    }

    public Set<ModuleMode> getGenerateList() {
        return generateList;
    }

    // Renders each listed mode's C and H templates from its data model into folder/<module name>.c and .h.
    public void generate(File folder) {
        Configuration configuration = new Configuration(Configuration.VERSION_2_3_34);
        configuration.setClassForTemplateLoading(PCGManager.class, "/");
        for (ModuleMode mode : new ArrayList<>(generateList)) {
            String file = new File(folder, mode.getModuleName().toLowerCase()).getPath();
            try {
                render(configuration, mode.getCTemplate(), mode, file + ".c");
                render(configuration, mode.getHTemplate(), mode, file + ".h");
                mode.codeGenerationSuccessful();
            } catch (IOException | TemplateException e) {
                System.err.println(mode.getModuleName() + ": code generation failed: " + e.getMessage());
                mode.codeGenerationFailed();
            }
        }
    }

    private void render(Configuration configuration, String template, ModuleMode mode, String file)
            throws IOException, TemplateException {
        try (Writer out = new FileWriter(file)) {
            configuration.getTemplate(template).process(mode.getDataModel(), out);
        }
    }
}
