/*
 * Stand-in host: the screen of an open list: its quick filter columns, the filters the plug-ins
 * set, the rows of its table that pass them, and the rows the user selects.
 */
package kd.bos.standin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.plugin.AbstractFormPlugIn;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class ListView extends FormView implements IListView {
    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    public final List<FilterColumn> filterColumns = new ArrayList<>();
    public final List<QFilter> filters = new ArrayList<>();
    public final List<DynamicObject> rows = new ArrayList<>();

    ListView(ListShowParameter parameter, List<AbstractFormPlugIn> plugIns) {
        super(parameter, null, plugIns);
    }

    @Override
    public String getBillFormId() {
        return parameter.getFormId();
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    /** Gesture: the user selects the list rows with these pks. */
    public void select(Object... pks) {
        selectedRows.clear();
        selectedRows.addAll(selection(getBillFormId(), pks));
    }

    /** The stored rows with these pks, as a list returns them selected. */
    static ListSelectedRowCollection selection(String entity, Object... pks) {
        ListSelectedRowCollection selection = new ListSelectedRowCollection();
        for (Object pk : pks) {
            DynamicObject row = DB.row(entity, pk);
            selection.add(new ListSelectedRow(pk, row.getString("name"), row.getString("billno")));
        }
        return selection;
    }

    /** A list operation acts on the selected rows; its service belongs to other modules. */
    @Override
    List<Object> operate(String operateKey) {
        List<Object> pks = new ArrayList<>();
        selectedRows.forEach(row -> pks.add(row.getPrimaryKeyValue()));
        return pks;
    }

    @Override
    public String render() {
        StringBuilder text = new StringBuilder("== list " + getBillFormId() + "\n  quick filters:");
        for (FilterColumn column : filterColumns) {
            text.append(' ').append(column.getFieldName()).append('=').append(((CommonFilterColumn) column).getDefaultValue());
        }
        text.append("\n  filters: ").append(filters).append('\n');
        List<String> keys = List.of("id", "billno", "name", "billstatus", "isinit");
        rows.forEach(row -> text.append("  row ").append(values(row, keys)).append('\n'));
        text.append("  selected: ").append(selectedRows.stream().map(ListSelectedRow::getPrimaryKeyValue).toList()).append('\n');
        return text.append(records()).toString();
    }
}
