/*
 * Carries one message of FlFormResourceEnum: its default text, its resource key and its system
 * type. loadKDString returns the text in the user's language through the platform's ResManager,
 * which falls back to the default text.
 */
package kd.tmc.fl.formplugin.resource;

import kd.bos.dataentity.resource.ResManager;

public class LangBridge {
    private final String text;
    private final String resourceId;
    private final String systemType;

    public LangBridge(String text, String resourceId, String systemType) {
        this.text = text;
        this.resourceId = resourceId;
        this.systemType = systemType;
    }

    public String loadKDString() {
        return ResManager.loadKDString(text, resourceId, systemType);
    }
}
