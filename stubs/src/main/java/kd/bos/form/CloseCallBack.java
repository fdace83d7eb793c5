/* Stand-in for the platform: which plug-in hears that a shown form closed, and under which action id. */
package kd.bos.form;

public class CloseCallBack {
    private final Object plugIn;
    private final String actionId;

    public CloseCallBack(Object plugIn, String actionId) {
        this.plugIn = plugIn;
        this.actionId = actionId;
    }

    public Object getPlugIn() {
        return plugIn;
    }

    public String getActionId() {
        return actionId;
    }
}
