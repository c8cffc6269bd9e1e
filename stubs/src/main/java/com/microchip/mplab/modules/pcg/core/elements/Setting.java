// Stand-in for MCC's PCG core (the host is not rebuilt): a setting of a device register, a bit field
// whose value picks one of its options; a setting without named options takes its number.
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.Arrays;
import java.util.List;

public class Setting {

    final String name;

    final String alias;

    private final int lowBit;

    private final int mask;

    // Option names in the order of their values.
    private final List<String> options;

    public Setting(String name, String alias, int lowBit, int width, String... options) {
        this.name = name;
        this.alias = alias;
        this.lowBit = lowBit;
        this.mask = ((1 << width) - 1) << lowBit;
        this.options = Arrays.asList(options);
    }

    public List<String> getOptions() {
        return options;
    }

    String getOption(int registerValue) {
        int bits = (registerValue & mask) >> lowBit;
        if (options.isEmpty()) {
            return String.valueOf(bits);
        }
        return bits < options.size() ? options.get(bits) : null;
    }

    int setOption(int registerValue, String option) {
        int bits = options.isEmpty() ? Integer.parseInt(option) : options.indexOf(option);
        return (registerValue & ~mask) | ((bits << lowBit) & mask);
    }
}
