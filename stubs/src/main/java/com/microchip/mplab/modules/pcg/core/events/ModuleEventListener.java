// Stand-in for MCC's PCG core (the host is not rebuilt): the holder of a requested module, told of its changes.
package com.microchip.mplab.modules.pcg.core.events;

public interface ModuleEventListener {

    void moduleChanged(ModuleEvent me);
}
