/*
 * Stand-in host: opens forms as the platform does, from their metadata. A form: the model, the
 * plug-ins created by reflection, registerListener, then the stored bill loaded (status EDIT) or
 * new data (status ADDNEW) and afterCreateNewData, then afterBindData. A list: filterContainerInit,
 * setFilter, then the rows that pass the filters.
 */
package kd.bos.standin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.AbstractFormPlugIn;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;

public final class FormHost {
    private FormHost() {
    }

    public static FormView open(FormShowParameter parameter) {
        if (parameter instanceof ListShowParameter list) {
            return openList(list);
        }
        Meta meta = Meta.of(parameter.getFormId());
        FormModel model = new FormModel(meta);
        FormView view = new FormView(parameter, model, create(meta.plugIns));
        EventObject e = new EventObject(view);
        // The platform also calls plug-ins' initialize and beforeBindData while opening a form;
        // this host calls neither.
        view.plugIns.forEach(plugIn -> plugIn.registerListener(e));
        Object pk = parameter instanceof BillShowParameter bill ? bill.getPkId() : null;
        if (pk != null) {
            model.load(pk);
            parameter.setStatus(OperationStatus.EDIT);
        } else {
            parameter.setStatus(OperationStatus.ADDNEW);
            model.setDataChanged(false);
            view.plugIns.forEach(plugIn -> plugIn.afterCreateNewData(e));
        }
        view.plugIns.forEach(plugIn -> plugIn.afterBindData(e));
        return view;
    }

    private static ListView openList(ListShowParameter parameter) {
        Meta meta = Meta.find(parameter.getFormId());
        ListView view = new ListView(parameter, create(meta == null ? List.of() : meta.listPlugIns));
        EventObject e = new EventObject(view);
        view.plugIns.forEach(plugIn -> plugIn.registerListener(e));
        if (meta != null) {
            meta.listFilters.forEach((field, value) -> view.filterColumns.add(new CommonFilterColumn(field, value)));
        }
        FilterContainerInitArgs init = new FilterContainerInitArgs(view.filterColumns);
        view.filters.addAll(parameter.getListFilterParameter().getQFilters());
        SetFilterEvent filter = new SetFilterEvent(view.filters);
        view.plugIns.forEach(plugIn -> ((AbstractListPlugin) plugIn).filterContainerInit(init));
        view.plugIns.forEach(plugIn -> ((AbstractListPlugin) plugIn).setFilter(filter));
        view.rows.addAll(DB.rows(parameter.getFormId(), view.filters));
        return view;
    }

    private static List<AbstractFormPlugIn> create(List<String> classNames) {
        List<AbstractFormPlugIn> plugIns = new ArrayList<>();
        for (String className : classNames) {
            try {
                plugIns.add((AbstractFormPlugIn) Class.forName(className).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create plug-in " + className, e);
            }
        }
        return plugIns;
    }
}
