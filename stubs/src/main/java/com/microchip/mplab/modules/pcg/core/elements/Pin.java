// Stand-in for MCC's PCG core (the host is not rebuilt): a device pin, the functions it can also take
// and how it is set up.
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.Arrays;
import java.util.List;

public class Pin {

    public static final int OUTPUT = 0;

    public static final int INPUT = 1;

    private final String name;

    private final List<String> functions;

    private final boolean hasWPU;

    private boolean digital = true;

    private int direction = INPUT;

    private boolean startingValue;

    private boolean wpuEnable;

    private String customName = "";

    public Pin(String name, boolean hasWPU, String... functions) {
        this.name = name;
        this.hasWPU = hasWPU;
        this.functions = Arrays.asList(functions);
        this.wpuEnable = hasWPU;
    }

    public boolean isAlso(String function) {
        return functions.contains(function);
    }

    public void setDigital(boolean digital) {
        this.digital = digital;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setStartingValue(boolean startingValue) {
        this.startingValue = startingValue;
    }

    public boolean getHasWPU() {
        return hasWPU;
    }

    public void setWpuEnable(boolean wpuEnable) {
        this.wpuEnable = wpuEnable;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    @Override
    public String toString() {
        return name + " " + customName + (digital ? " digital" : " analog") + (direction == OUTPUT ? " output" : " input")
                + (startingValue ? " high" : " low") + (wpuEnable ? " wpu on" : " wpu off");
    }
}
