// Stand-in for MCC's PCG core (the host is not rebuilt): a module's initializers, one of them selected;
// its getters are what the templates read.
package com.microchip.mplab.modules.pcg.core.models;

import com.microchip.mplab.modules.pcg.core.elements.Initializer;

import java.util.ArrayList;
import java.util.List;

public class DefaultModuleModel implements ModuleConfigurationModel {

    private final String type;

    private final String instance;

    private final List<Initializer> initializers = new ArrayList<>();

    private int selectedInitializer;

    public DefaultModuleModel(String type, String instance) {
        this.type = type;
        this.instance = instance;
    }

    public String getType() {
        return type;
    }

    public String getInstance() {
        return instance;
    }

    public List<Initializer> getInitializers() {
        return initializers;
    }

    public void addInitializer(Initializer initializer) {
        initializers.add(initializer);
    }

    public void setSelectedInitializer(int index) {
        selectedInitializer = index;
    }

    public int getSelectedInitializerIndex() {
        return selectedInitializer;
    }

    public Initializer getSelectedInitializer() {
        return initializers.get(selectedInitializer);
    }

    public void removeSelectedInitializer() {
        initializers.remove(selectedInitializer);
        selectedInitializer = Math.min(selectedInitializer, initializers.size() - 1);
    }

    public void setSelectedInitializerName(String name) {
        getSelectedInitializer().setName(name);
    }

    public void setSelectedInitializerComment(String comment) {
        getSelectedInitializer().setComment(comment);
    }

    public void updateSelectedInitializerByAlias(String alias, String option) {
        getSelectedInitializer().setOptionByAlias(alias, option);
    }

    public boolean anyInitializerUsesByAlias(String alias, String option) {
        return anyUses(alias, option, null);
    }

    public boolean anyInitializerExceptSelectedUsesByAlias(String alias, String option) {
        return anyUses(alias, option, getSelectedInitializer());
    }

    private boolean anyUses(String alias, String option, Initializer except) {
        for (Initializer initializer : initializers) {
            if (initializer != except && option.equals(initializer.getOptionByAlias(alias))) {
                return true;
            }
        }
        return false;
    }

    public void cleanUp() {
        initializers.clear();
    }
}
