/* Stand-in for the platform: the base of list plug-ins, which also hear the list's filter set-up. */
package kd.bos.list.plugin;

import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.AbstractFormPlugIn;

public abstract class AbstractListPlugin extends AbstractFormPlugIn {
    public void setFilter(SetFilterEvent e) {
    }

    public void filterContainerInit(FilterContainerInitArgs args) {
    }
}
