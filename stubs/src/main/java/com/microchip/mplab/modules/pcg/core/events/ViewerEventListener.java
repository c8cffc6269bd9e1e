// Stand-in for MCC's PCG core (the host is not rebuilt).
package com.microchip.mplab.modules.pcg.core.events;

public interface ViewerEventListener {

    void viewerChanged(ViewerEvent ve);
}
