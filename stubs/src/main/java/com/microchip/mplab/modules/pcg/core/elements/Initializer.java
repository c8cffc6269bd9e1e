// Stand-in for MCC's PCG core (the host is not rebuilt): a named set of register values;
// its options are read from and written to the bit fields of the registers it holds.
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.ArrayList;
import java.util.List;

public class Initializer {

    private String name;

    private String comment = "";

    private final List<Register> registers = new ArrayList<>();

    public Initializer(String name) {
        this.name = name;
    }

    public void add(Register register) {
        registers.add(register);
    }

    public List<Register> getRegisters() {
        return registers;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getOptionByAlias(String alias) {
        for (Register register : registers) {
            Setting setting = register.getSetting(alias, true);
            if (setting != null) {
                return setting.getOption(register.value);
            }
        }
        return null;
    }

    public void setOption(String settingName, String option) {
        setOption(settingName, false, option);
    }

    public void setOptionByAlias(String alias, String option) {
        setOption(alias, true, option);
    }

    private void setOption(String key, boolean byAlias, String option) {
        for (Register register : registers) {
            Setting setting = register.getSetting(key, byAlias);
            if (setting != null) {
                register.value = setting.setOption(register.value, option);
            }
        }
    }

    // The base name, or the base name with the first number that no initializer has.
    public static String getInitializerUniqueName(String base, List<Initializer> initializers) {
        String name = base;
        for (int number = 1; hasName(initializers, name); number++) {
            name = base + number;
        }
        return name;
    }

    private static boolean hasName(List<Initializer> initializers, String name) {
        for (Initializer initializer : initializers) {
            if (initializer.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }
}
