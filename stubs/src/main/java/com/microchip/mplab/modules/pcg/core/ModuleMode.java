// Stand-in for MCC's PCG core (the host is not rebuilt): the base of a module's mode, as MCC creates and calls it.
package com.microchip.mplab.modules.pcg.core;

import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import com.microchip.mplab.modules.pcg.core.elements.SaveConfigurationData;
import com.microchip.mplab.modules.pcg.core.events.ModuleEventListener;
import com.microchip.mplab.modules.pcg.core.events.PCGEvent;
import com.microchip.mplab.modules.pcg.core.models.ModuleConfigurationModel;

import java.util.Map;
import java.util.TreeMap;

public abstract class ModuleMode {

    protected Module moduleBase;

    private final String modeName;

    // Alerts by id, as the host shows them.
    private final Map<Integer, String> alerts = new TreeMap<>();

    public ModuleMode(Module moduleBase, String modeName) {
        this.moduleBase = moduleBase;
        this.modeName = modeName;
    }

    public String getModuleName() {
        return moduleBase.getName();
    }

    public ModuleData getModuleData() {
        return moduleBase.getModuleData();
    }

    public String getModeName() {
        return modeName;
    }

    public void reportAlert(int id, String text) {
        alerts.put(id, text);
    }

    public void removeAlert(int id) {
        alerts.remove(id);
    }

    public Map<Integer, String> getAlerts() {
        return alerts;
    }

    public void requestModule(String module, String mode, ModuleEventListener listener) {
        PCGManager.getManager().getRequestedModules(module).add(listener);
    }

    public void releaseModule(String module, ModuleEventListener listener) {
        PCGManager.getManager().getRequestedModules(module).remove(listener);
    }

    public boolean usesModule(String module) {
        return PCGManager.getManager().getRequestedModules(module).contains(this);
    }

    public void addToGenerateList() {
        PCGManager.getManager().getGenerateList().add(this);
    }

    public void removeFromGenerateList() {
        PCGManager.getManager().getGenerateList().remove(this);
    }

    // The example shows one mode in its own window: it always has the focus.
    public void needsFocus() {
    }

    public abstract String pinAllocated(Pin pin);

    public abstract void pinDeallocated(Pin pin);

    public abstract ModeContainer getViewer();

    public abstract void enableMode();

    public abstract void additionalActions();

    public abstract void cleanUp();

    public abstract SaveConfigurationData getSaveConfiguration();

    public abstract String getConfigurationDescription();

    public abstract void codeGenerationSuccessful();

    public abstract void codeGenerationFailed();

    public abstract ModuleConfigurationModel getDataModel();

    public abstract String reloadConfiguration(ReloadModuleData data);

    public abstract String getCTemplate();

    public abstract String getHTemplate();

    // What PCGManager.addPCGListener takes: MCC tells its listeners of project setting changes.
    public abstract void pcgSettingChanged(PCGEvent evt);
}
