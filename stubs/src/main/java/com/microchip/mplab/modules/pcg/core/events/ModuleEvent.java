// Stand-in for MCC's PCG core (the host is not rebuilt): a change of a requested module.
package com.microchip.mplab.modules.pcg.core.events;

public class ModuleEvent {
}
