/* Stand-in for the platform: opens the list of an entity (the form id), as a page or a picker. */
package kd.bos.list;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {
    private final ListFilterParameter listFilterParameter = new ListFilterParameter();
    private CloseCallBack closeCallBack;
    private Object selectedRow;
    private Long useOrgId;

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    public Object getSelectedRow() {
        return selectedRow;
    }

    public void setSelectedRow(Object selectedRow) {
        this.selectedRow = selectedRow;
    }

    public Long getUseOrgId() {
        return useOrgId;
    }

    public void setUseOrgId(long useOrgId) {
        this.useOrgId = useOrgId;
    }
}
