/* Stand-in for the treasury base library: the base of treasury bill lists. */
package kd.tmc.fbp.formplugin.list;

import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;

public abstract class AbstractTmcBillBaseList extends AbstractListPlugin {
    /** The first selected pk, or null when none is selected. */
    public Long getSelectedId() {
        IListView view = (IListView) getView();
        return view.getSelectedRows().isEmpty() ? null : Long.valueOf(view.getSelectedRows().get(0).getPrimaryKeyValue().toString());
    }

    public String getBillFormId() {
        return ((IListView) getView()).getBillFormId();
    }
}
