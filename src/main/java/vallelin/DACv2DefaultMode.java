/*
 * Runs the configuration mode for a DAC peripheral. It keeps a list of initializers (named sets of
 * register options) in a model, shows the selected one in a viewer, and turns viewer events into
 * model updates. Enabling an output requests and configures the matching OUT pin. Disabling it
 * releases the pin once no other initializer enables that output, and a needed pin that cannot be
 * had raises an alert. Choosing an FVR source requests the FVR module, and dropping its last use
 * releases it. Any edit made after a successful code generation puts the module back on the
 * generate list, and enableMode must run first because it creates the viewer and registers for its
 * events.
 */
package vallelin;

import com.microchip.mplab.modules.pcg.core.ModeContainer;
import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.ModuleMode;
import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.Register;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import com.microchip.mplab.modules.pcg.core.elements.SaveConfigurationData;
import com.microchip.mplab.modules.pcg.core.elements.Setting;
import com.microchip.mplab.modules.pcg.core.events.ModuleEvent;
import com.microchip.mplab.modules.pcg.core.events.ModuleEventListener;
import com.microchip.mplab.modules.pcg.core.events.PCGEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEventListener;
import com.microchip.mplab.modules.pcg.core.models.DefaultModuleModel;
import com.microchip.mplab.modules.pcg.core.models.ModuleConfigurationModel;

import java.util.Iterator;

/**
 * Devices with two DAC outputs expose DACOE1 and DACOE2 settings, while single-output devices
 * expose only DACOE. Most methods therefore test for DACOE2 to choose both the setting alias and
 * the pin name, OUT or OUT1.
 */
public class DACv2DefaultMode extends ModuleMode implements ViewerEventListener, ModuleEventListener {

    // Setting aliases.
    public static final String DAC_ENABLE = "DACEN";

    public static final String VOLTAGE_STATE = "DACLPS";

    public static final String REFERENCE_POSITIVE = "pos_ref";

    public static final String REFERENCE_NEGATIVE = "neg_ref";

    public static final String COMP_DAC_VOLTAGE = "CDAFVR";

    public static final String PIN_OUTPUT = "DACOE";

    public static final String PIN_OUTPUT_1 = "DACOE1";

    public static final String PIN_OUTPUT_2 = "DACOE2";

    public static final String SOURCE_POSITIVE = "DACPSS";

    public static final String SOURCE_NEGATIVE = "DACNSS";

    public static final String REFERENCE_POSITIVE_FVR = "FVR_buf2";

    /**
     * Alert id for the first output's pin; ALERT_ID_NO_PIN_2 plays the same role for the second
     * output.
     */
    private final static int ALERT_ID_NO_PIN = 0;

    private final static int ALERT_ID_NO_PIN_2 = 1;

    private DACv2DefaultViewer viewer;

    // Data Model for this Module
    private DefaultModuleModel model = new DefaultModuleModel("DAC",
            getModuleName().replaceAll("[aA-zZ]", ""));

    /**
     * Becomes true once code generation succeeds and is cleared by any later edit. While it is
     * true, an edit must put the module back on the generate list.
     */
    private boolean codeGenerated;

    // Current pins being used by this module
    Pin outputPin;

    /**
     * Pin held for the second output; it is null while unallocated and always null on
     * single-output devices.
     */
    Pin outputPin2;

    public DACv2DefaultMode(Module moduleBase) {
        super(moduleBase, "DAC Driver");
    }

    /**
     * Accepts a pin only if it also carries this module's OUT, OUT1 or OUT2 function, where OUT
     * and OUT1 both feed the first output. Null means accepted and a message means rejected. For
     * module DAC1 and a pin that is also DAC1OUT1, the pin is stored as outputPin, named DAC1OUT1,
     * and the first alert is cleared.
     */
    @Override
    public String pinAllocated(Pin pin) {

        String pinName = getModuleName() + "OUT";

        if (pin.isAlso(pinName) || pin.isAlso(pinName + "1")) {
            outputPin = pin;
            if (pin.isAlso(pinName + "1")) {
                pinName += "1";
            }

            setDACOutputPin(pinName, pin);
            removeAlert(ALERT_ID_NO_PIN);
        } else if (pin.isAlso(pinName + "2")) {
            removeAlert(ALERT_ID_NO_PIN_2);
            setDACOutputPin(pinName + "2", pin);
            outputPin2 = pin;
        } else {
            return "Pin not used in DAC";
        }
        return null;
    }

    /**
     * Forgets the released pin. If any initializer still has that output enabled, it raises the
     * matching alert so the user sees the pin is still needed. On two-output devices the first
     * output is checked under DACOE1 and reported as OUT1.
     */
    @Override
    public void pinDeallocated(Pin pin) {

        String pinName = getModuleName() + "OUT";
        if (outputPin == pin) {
            /* Determine which Setting we are using */
            String setting = PIN_OUTPUT;
            if (getModuleData().containsSettingByAlias(PIN_OUTPUT_2)) {
                setting = PIN_OUTPUT_1;
            }
            boolean anyUses = model.anyInitializerUsesByAlias(setting, "enabled");
            if (getModuleData().containsSettingByAlias(PIN_OUTPUT_2)) {
                pinName += "1";
                anyUses = model.anyInitializerUsesByAlias(PIN_OUTPUT_1, "enabled");
            }
            if (anyUses) {
                reportAlert(ALERT_ID_NO_PIN, pinName + " is needed but not allocated to this module");
            }
            outputPin = null;
        } else if (outputPin2 == pin) {
            if (model.anyInitializerUsesByAlias(PIN_OUTPUT_2, "enabled")) {
                reportAlert(ALERT_ID_NO_PIN_2, pinName + "2 is needed but not allocated to this module");
            }
            outputPin2 = null;
        }
    }

    /**
     * Builds an initializer holding an interface for each module register, appends it, and selects
     * it. With two initializers already present, the new one lands at index 2 and becomes the
     * selected one.
     */
    private void addNewInitializer(String name) {

        Initializer init = new Initializer(name);

        // Add register data.
        ModuleData moduleData = super.getModuleData();
        Iterator<Register> registersIterator = moduleData.getRegistersIterator();
        while (registersIterator.hasNext()) {
            init.add(registersIterator.next().getRegisterInterface());
        }
        model.addInitializer(init);
        int selectedInitializer = model.getInitializers().size() - 1;
        model.setSelectedInitializer(selectedInitializer);
    }

    /**
     * Reads the selected initializer's options and passes them to the viewer. Options for settings
     * this device lacks (DACLPS, DACNSS) are passed as null, as is the second output on
     * single-output devices.
     */
    private void displayCurrentInitializerSettings() {

        int selectedInitializerIndex = model.getSelectedInitializerIndex();
        Initializer initializer = model.getSelectedInitializer();
        ModuleData data = super.getModuleData();

        String voltageState = null;
        if (data.containsSettingByAlias(VOLTAGE_STATE)) {
            voltageState = initializer.getOptionByAlias(VOLTAGE_STATE);
        }
        String sourceNegative = null;
        if (data.containsSettingByAlias(SOURCE_NEGATIVE)) {
            sourceNegative = initializer.getOptionByAlias(SOURCE_NEGATIVE);
        }

        String dacoe = null;
        String dacoe2 = null;
        if (data.containsSettingByAlias(PIN_OUTPUT_2)) {
            dacoe = initializer.getOptionByAlias(PIN_OUTPUT_1);
            dacoe2 = initializer.getOptionByAlias(PIN_OUTPUT_2);
        } else {
            dacoe = initializer.getOptionByAlias(PIN_OUTPUT);
        }

        viewer.displayCurrentInitializerSettings(selectedInitializerIndex,
                initializer.getOptionByAlias(DAC_ENABLE),
                voltageState,
                dacoe,
                dacoe2,
                initializer.getOptionByAlias(SOURCE_POSITIVE),
                sourceNegative
        );
    }

    @Override
    public ModeContainer getViewer() {
        return viewer;
    }

    /**
     * The viewer is built from the model's initializer list, so an empty model first gets a
     * default initializer. The selection is reset to index 0 before the settings are displayed.
     */
    @Override
    public void enableMode() {

        // Load current Settings into Mode.
        ModuleData data = super.getModuleData();

        // Setup Models before creating viewer.
        if (model.getInitializers().isEmpty()) {
            addNewInitializer("InitializerDefault");
        }

        Setting negRef = null;
        if (data.containsSettingByAlias(SOURCE_NEGATIVE)) {
            negRef = data.getSettingByAlias(SOURCE_NEGATIVE);
        }

        // Pin names and the first output's alias depend on the output count: two outputs give
        // OUT1, OUT2 and DACOE1; one output gives OUT and DACOE, leaving outName2 null.
        String outName = null;
        String pinOut = null;
        String outName2 = null;
        if (data.containsSettingByAlias(PIN_OUTPUT_2)) {
            outName = getModuleName() + "OUT1";
            outName2 = getModuleName() + "OUT2";
            pinOut = PIN_OUTPUT_1;
        } else {
            outName = getModuleName() + "OUT";
            pinOut = PIN_OUTPUT;
        }

        viewer = new DACv2DefaultViewer(model.getInitializers(),
                data.getSettingByAlias(SOURCE_POSITIVE),
                negRef,
                data.containsSettingByAlias(VOLTAGE_STATE),
                outName,
                outName2
        );
        model.setSelectedInitializer(0);
        viewer.setName(getModuleName());

        //Listen to viewer actions/settings.
        viewer.addViewerListener(this);

        // A pin is requested only when some initializer enables the output; otherwise it stays
        // unallocated and no alert is raised.
        if (model.anyInitializerUsesByAlias(pinOut, "enabled")) {
            outputPin = handlePin(outputPin, outName, true, pinOut, ALERT_ID_NO_PIN);
        }
        if (outName2 != null) {
            if (model.anyInitializerUsesByAlias(PIN_OUTPUT_2, "enabled")) {
                outputPin2 = handlePin(outputPin2, outName2, true, PIN_OUTPUT_2, ALERT_ID_NO_PIN_2);
            }
        }

        //Set Settings and Display from ModeData.
        displayCurrentInitializerSettings();
    }

    /**
     * Registers for PCG events, puts the module on the generate list and asks for focus.
     */
    @Override
    public void additionalActions() {
        PCGManager manager = PCGManager.getManager();
        manager.addPCGListener(this);

        addToGenerateList();

        needsFocus();
    }

    @Override
    public void cleanUp() {

        // The viewer is still null if enableMode never ran.
        if (viewer != null) {
            viewer.cleanUp();
        }
        model.cleanUp();
    }

    @Override
    public SaveConfigurationData getSaveConfiguration() {

        return new SaveConfigurationData(model.getInitializers());
    }

    @Override
    public String getConfigurationDescription() {

        //Return Unique Description.
        return getModeName();
    }

    @Override
    public void codeGenerationSuccessful() {

        // Taking the module off the generate list and setting the flag lets the next viewer edit
        // re-add it.
        removeFromGenerateList();
        codeGenerated = true;
    }

    @Override
    public void codeGenerationFailed() {

        //Nothing for now
    }

    @Override
    public ModuleConfigurationModel getDataModel() {
        return model;
    }

    /**
     * Appends one initializer for each saved entry, copying its name, comment and every stored
     * option over fresh register interfaces. It then requests the FVR module if any initializer's
     * positive source, or negative source where the device has one, contains FVR. It always
     * returns null.
     */
    @Override
    public String reloadConfiguration(ReloadModuleData data) {
        // Read in values from current project settings.
        Iterator<ReloadModuleData.ReloadedInitializer> initializers = data.getInitializersIterator();
        ModuleData moduleData = super.getModuleData();
        while (initializers.hasNext()) {

            ReloadModuleData.ReloadedInitializer next = initializers.next();
            Initializer init = new Initializer(next.getName());
            init.setComment(next.getComment());

            // Add register data.
            Iterator<Register> registersIterator = moduleData.getRegistersIterator();
            while (registersIterator.hasNext()) {
                init.add(registersIterator.next().getRegisterInterface());
            }

            // Add setting options.
            Iterator<String> settings = next.getSettings();
            while (settings.hasNext()) {
                String settingName = settings.next();
                init.setOption(settingName, next.getOption(settingName));
            }
            model.addInitializer(init);
        }

        //Check here if we use FVR
        boolean usesFVR = false;
        Iterator<Initializer> inits = model.getInitializers().iterator();
        Initializer i;
        while (inits.hasNext()) {
            i = inits.next();
            if (i.getOptionByAlias(SOURCE_POSITIVE).contains("FVR")) {
                usesFVR = true;
                break;
            }
        }
        // The negative source is scanned only on devices that have a DACNSS setting, and only when
        // no positive source already named FVR.
        if (moduleBase.getModuleData().containsSettingByAlias(SOURCE_NEGATIVE)) {
            if (!usesFVR) {
                inits = model.getInitializers().iterator();
                while (inits.hasNext()) {
                    i = inits.next();
                    if (i.getOptionByAlias(SOURCE_NEGATIVE).contains("FVR")) {
                        usesFVR = true;
                        break;
                    }
                }
            }
        }

        if (usesFVR) {
            // The request is skipped when FVR is already in use, so a reload does not request it a
            // second time.
            if (!usesModule("FVR")) {
                requestModule("FVR", null, this);
            }
        }
        return null;
    }

    @Override
    public String getCTemplate() {
        return "/vallelin/templates/template_c.c";
    }

    @Override
    public String getHTemplate() {
        return "/vallelin/templates/template_h.h";
    }

    /**
     * Routes "action" and "setting" events to their handlers; events of any other type only pass
     * through the regeneration check below.
     */
    @Override
    public void viewerChanged(ViewerEvent ve) {
        //Get event from Viewer.
        String property = ve.getProperty().toString();
        String type = ve.getType();

        //Route Event
        if (type.equals("action")) {
            viewerAction(ve);
        } else if (type.equals("setting")) {
            viewerSetting(ve);
        }

        //Code regen is not needed when initializer changes.
        if (codeGenerated && !property.equals("initializerChanged")) {
            codeGenerated = false;
            addToGenerateList();
        }
    }

    /**
     * Handles list actions such as adding, removing, selecting, renaming and commenting
     * initializers. Each change that alters the selection redisplays the settings.
     */
    private void viewerAction(ViewerEvent ve) {
        //Get event from Viewer.
        String property = ve.getProperty().toString();

        if (property.equals("addInitializer")) {
            //Add New Initializer.
            addNewInitializer(Initializer.getInitializerUniqueName("InitializerNew", model.getInitializers()));
            displayCurrentInitializerSettings();
        } else if (property.equals("removeInit")) {
            // Before the selected initializer is removed, FVR is released if its positive source
            // names the FVR buffer and no other initializer uses that same option on either
            // source.
            String optionByAlias = model.getSelectedInitializer().getOptionByAlias(SOURCE_POSITIVE);
            if (optionByAlias.contains(REFERENCE_POSITIVE_FVR)) {
                if (!model.anyInitializerExceptSelectedUsesByAlias(SOURCE_POSITIVE, optionByAlias)
                        && !model.anyInitializerExceptSelectedUsesByAlias(SOURCE_NEGATIVE, optionByAlias)) {
                    releaseModule("FVR", this);
                }
            }
            model.removeSelectedInitializer();
            displayCurrentInitializerSettings();
        } else if (property.equals("initializerChanged")) {
            //Change to selected Initializer.
            int selectedInitializerIndex = (Integer) ve.getValue();
            model.setSelectedInitializer(selectedInitializerIndex);
            displayCurrentInitializerSettings();
        } else if (property.equals("initializerNameChanged")) {
            //Change name of current Initializer.
            model.setSelectedInitializerName(ve.getValue().toString());
        } else if (property.equals("initializerComment")) {
            //Change comment on current Initializer.
            model.setSelectedInitializerComment(ve.getValue().toString());
        }
    }

    /**
     * Returns the pin the caller should store. When enabled, it requests the named pin only if
     * none is held, configuring it and clearing the alert on success or raising the alert on
     * failure. When disabled, it releases the pin and clears the alert only if no other
     * initializer keeps the setting enabled. For example, if two initializers enable DACOE and the
     * selected one turns it off, the held pin is returned unchanged.
     */
    private Pin handlePin(Pin pin, String pinName, boolean enabled, String settingName, int alrtID) {

        if (enabled) {
            if (pin == null) {
                pin = PCGManager.getManager().requestPin(pinName, moduleBase);
                if (pin != null) {
                    setDACOutputPin(pinName, pin);
                    removeAlert(alrtID);
                } else {
                    reportAlert(alrtID, pinName + " is needed but not allocated to this module");
                }
            }
        } else {
            if (!model.anyInitializerExceptSelectedUsesByAlias(settingName, "enabled")) {
                if (pin != null) {
                    PCGManager.getManager().releasePin(pin);
                }
                removeAlert(alrtID);
                pin = null;
            }
        }
        return pin;
    }

    /**
     * Applies one setting change to the selected initializer, handling output pins and FVR use
     * first.
     */
    private void viewerSetting(ViewerEvent ve) {
        //Get Setting info from event.
        String property = ve.getProperty().toString();
        String option = ve.getValue().toString();

        if (property.equals(PIN_OUTPUT) || property.equals(PIN_OUTPUT_2)) {
            ModuleData data = getModuleData();

            boolean contains2 = data.containsSettingByAlias(PIN_OUTPUT_2);
            String pinName = getModuleName() + "OUT";

            if (property.equals(PIN_OUTPUT)) {
                if (contains2) {
                    pinName += "1";
                    // The viewer reports the first output as DACOE. On two-output devices the
                    // alias is switched here so the model update below writes DACOE1.
                    property = PIN_OUTPUT_1;
                    outputPin = handlePin(outputPin, pinName, option.equals("enabled"), PIN_OUTPUT_1, ALERT_ID_NO_PIN);
                } else {
                    outputPin = handlePin(outputPin, pinName, option.equals("enabled"), PIN_OUTPUT, ALERT_ID_NO_PIN);
                }
            } else {
                outputPin2 = handlePin(outputPin2, pinName + "2", option.equals("enabled"), PIN_OUTPUT_2, ALERT_ID_NO_PIN_2);
            }
        } else if (property.equals(SOURCE_POSITIVE) || property.equals(SOURCE_NEGATIVE)) {
            // This is the source not being changed; the selected initializer may still use FVR
            // through it.
            String otherSource = property.equals(SOURCE_POSITIVE) ? SOURCE_NEGATIVE : SOURCE_POSITIVE;
            // Any option containing FVR requests the module. Moving away from FVR releases it only
            // when no other initializer uses the FVR buffer on either source and the selected
            // initializer does not use it on its other source.
            if (option.contains("FVR")) {
                requestModule("FVR", null, this);
            } else if (usesModule("FVR")) {
                if (!model.anyInitializerExceptSelectedUsesByAlias(SOURCE_POSITIVE, REFERENCE_POSITIVE_FVR)
                        && !model.anyInitializerExceptSelectedUsesByAlias(SOURCE_NEGATIVE, REFERENCE_POSITIVE_FVR)
                        && !REFERENCE_POSITIVE_FVR.equals(model.getSelectedInitializer().getOptionByAlias(otherSource))) {
                    releaseModule("FVR", this);
                }
            }
        }

        //Update Selected Initializer.
        model.updateSelectedInitializerByAlias(property, option);
        if (codeGenerated) {
            codeGenerated = false;
            addToGenerateList();
        }
    }

    @Override
    public void moduleChanged(ModuleEvent me) {

        //This method requires no implementation.
    }

    @Override
    public void pcgSettingChanged(PCGEvent evt) {

        //This method requires no implementation.
    }

    /**
     * Configures the pin as an analog output that starts low, turns off the weak pull-up where the
     * pin has one, and gives it the output's name.
     */
    private void setDACOutputPin(String name, Pin pin) {

        pin.setDigital(false);
        pin.setDirection(Pin.OUTPUT);
        pin.setStartingValue(false);
        if (pin.getHasWPU()) {
            pin.setWpuEnable(false);
        }
        pin.setCustomName(name);
    }
}
