// Stand-in for MCC's PCG core (the host is not rebuilt): a change of the project's settings.
package com.microchip.mplab.modules.pcg.core.events;

public class PCGEvent {
}
