// Stand-in for MCC's PCG core (the host is not rebuilt): a module's registers as the device has them.
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.Arrays;
import java.util.Iterator;

public class ModuleData {

    private final Register[] registers;

    public ModuleData(Register... registers) {
        this.registers = registers;
    }

    public Iterator<Register> getRegistersIterator() {
        return Arrays.asList(registers).iterator();
    }

    public boolean containsSettingByAlias(String alias) {
        return getSettingByAlias(alias) != null;
    }

    public Setting getSettingByAlias(String alias) {
        for (Register register : registers) {
            Setting setting = register.getSetting(alias, true);
            if (setting != null) {
                return setting;
            }
        }
        return null;
    }
}
