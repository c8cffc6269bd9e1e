// Stand-in for MCC's PCG core (the host is not rebuilt): a mode's data model, from which its templates are rendered.
package com.microchip.mplab.modules.pcg.core.models;

public interface ModuleConfigurationModel {
}
