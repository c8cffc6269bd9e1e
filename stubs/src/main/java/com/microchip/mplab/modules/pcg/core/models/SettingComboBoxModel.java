// Stand-in for MCC's PCG core (the host is not rebuilt): the combo box model of a setting's option names.
package com.microchip.mplab.modules.pcg.core.models;

import com.microchip.mplab.modules.pcg.core.elements.Setting;

import javax.swing.DefaultComboBoxModel;

public class SettingComboBoxModel extends DefaultComboBoxModel<String> {

    public SettingComboBoxModel(Setting setting) {
        super(setting.getOptions().toArray(new String[0]));
    }
}
