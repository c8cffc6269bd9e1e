// Stand-in for MCC's PCG core (the host is not rebuilt): a device register, its value and its settings.
package com.microchip.mplab.modules.pcg.core.elements;

public class Register {

    private final String name;

    int value;

    final Setting[] settings;

    public Register(String name, int value, Setting... settings) {
        this.name = name;
        this.value = value;
        this.settings = settings;
    }

    // The copy that an initializer holds.
    public Register getRegisterInterface() {
        return new Register(name, value, settings);
    }

    Setting getSetting(String key, boolean byAlias) {
        for (Setting setting : settings) {
            if ((byAlias ? setting.alias : setting.name).equals(key)) {
                return setting;
            }
        }
        return null;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }
}
