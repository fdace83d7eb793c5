/*
 * Stand-in host: the screen of an open form. It records what the plug-ins ask of the screen
 * (notifications, enabled, visible and mandatory state, shown forms, invoked operations), runs the
 * host's part of operations, and offers the user's gestures to the example and the tests.
 */
package kd.bos.standin;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.PageCache;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugIn;
import kd.bos.list.ListShowParameter;

public class FormView implements IFormView {
    private static final Map<String, String> STATUS_BY_OPERATION = Map.of("submit", "B", "audit", "C", "unsubmit", "A", "unaudit", "A");

    final FormShowParameter parameter;
    final FormModel model;
    final List<AbstractFormPlugIn> plugIns;
    private final Map<String, TextEdit> controls = new LinkedHashMap<>();
    private final Map<FormShowParameter, Object[]> f7Targets = new LinkedHashMap<>();
    private final PageCache pageCache = new PageCache();
    public final List<String> tips = new ArrayList<>();
    public final List<String> errors = new ArrayList<>();
    public final List<String> operations = new ArrayList<>();
    public final Set<String> disabled = new LinkedHashSet<>();
    public final Set<String> hidden = new LinkedHashSet<>();
    public final List<FormShowParameter> shown = new ArrayList<>();

    FormView(FormShowParameter parameter, FormModel model, List<AbstractFormPlugIn> plugIns) {
        this.parameter = parameter;
        this.model = model;
        this.plugIns = plugIns;
        plugIns.forEach(plugIn -> plugIn.setView(this));
        if (model != null) {
            model.plugIns.addAll(plugIns);
            List<Field> fields = new ArrayList<>(model.meta.header.values());
            model.meta.entries.values().forEach(entry -> fields.addAll(entry.values()));
            for (Field field : fields) {
                controls.put(field.name(), "date".equals(field.type()) ? new DateEdit(field.name())
                        : field.isReference() ? new BasedataEdit(field.name()) : new TextEdit(field.name()));
            }
        }
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public String getEntityId() {
        return parameter.getFormId();
    }

    @Override
    public FormModel getModel() {
        return model;
    }

    @Override
    public void showTipNotification(String text) {
        tips.add(text);
    }

    @Override
    public void showErrorNotification(String text) {
        // Errors are likewise only appended to errors and are never shown.
        errors.add(text);
    }

    /** The stand-in draws nothing: render reads the model whenever it is asked. */
    @Override
    public void updateView() {
    }

    @Override
    public void updateView(String key) {
    }

    @Override
    public void updateView(String key, int row) {
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            mark(disabled, key, !enable);
        }
    }

    @Override
    public void setEnable(Boolean enable, int row, String... keys) {
        for (String key : keys) {
            // A row-level key is recorded as key#row, so the same field can be disabled on one row
            // and enabled on another.
            mark(disabled, key + "#" + row, !enable);
        }
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            // Visibility is only recorded in hidden; hiding a key adds it and showing it removes
            // it.
            mark(hidden, key, !visible);
        }
    }

    private static void mark(Set<String> keys, String key, boolean on) {
        if (on) {
            keys.add(key);
        } else {
            keys.remove(key);
        }
    }

    public boolean isMustInput(String key) {
        return controls.get(key).isMustInput();
    }

    @Override
    public void showForm(FormShowParameter shownParameter) {
        // The platform opens the form; here it is only appended to shown. No plug-in of the shown
        // form runs, and its close comes only through closeChild.
        shown.add(shownParameter);
    }

    public FormShowParameter lastShown() {
        return shown.isEmpty() ? null : shown.get(shown.size() - 1);
    }

    /** Runs an operation; null when a plug-in cancelled it. */
    @Override
    public OperationResult invokeOperation(String operateKey) {
        operations.add(operateKey);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(new FormOperate(operateKey));
        plugIns.forEach(plugIn -> plugIn.beforeDoOperation(before));
        if (before.isCancel()) {
            return null;
        }
        OperationResult result = new OperationResult(true, operate(operateKey));
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operateKey, result);
        plugIns.forEach(plugIn -> plugIn.afterDoOperation(after));
        return result;
    }

    /** The host's part of an operation on a bill; keys whose service belongs to other modules do nothing. */
    List<Object> operate(String operateKey) {
        String status = STATUS_BY_OPERATION.get(operateKey);
        if (status != null && model.getDataEntity().containsProperty("billstatus")) {
            model.setValue("billstatus", status);
        }
        if (status != null || "save".equals(operateKey)) {
            model.save();
            parameter.setStatus(OperationStatus.EDIT);
        }
        Object pk = model.getDataEntity().getPkValue();
        return pk == null ? new ArrayList<>() : new ArrayList<>(List.of(pk));
    }

    @Override
    public Control getControl(String key) {
        return controls.get(key);
    }

    @Override
    public PageCache getPageCache() {
        return pageCache;
    }

    private void focus(String key, int row) {
        String entry = model.meta.entryOf(key);
        if (entry != null && row >= 0) {
            model.setEntryCurrentRowIndex(entry, row);
        }
    }

    /** Gesture: the user types text into a header field ("" clears it). */
    public void postBack(String key, String text) {
        postBack(key, text, -1);
    }

    /** Gesture: the user types text into a field of an entry row. */
    public void postBack(String key, String text, int row) {
        focus(key, row);
        BeforeFieldPostBackEvent e = new BeforeFieldPostBackEvent(getControl(key), key, text, row);
        plugIns.forEach(plugIn -> plugIn.beforeFieldPostBack(e));
        if (!e.isCancel()) {
            model.setValue(key, text, row);
        }
    }

    /** Gesture: the user clicks a field. */
    public void click(String key, int row) {
        focus(key, row);
        controls.get(key).click();
    }

    /** Gesture: the user opens a reference field's picker; null when a plug-in cancelled it. */
    public ListShowParameter f7(String key, int row) {
        focus(key, row);
        Field field = model.meta.field(key);
        ListShowParameter list = ShowFormHelper.createShowListForm(field.type(), false, 0, true);
        BeforeF7SelectEvent e = new BeforeF7SelectEvent(field, list);
        ((BasedataEdit) controls.get(key)).beforeF7Select(e);
        if (e.isCancel()) {
            return null;
        }
        f7Targets.put(list, new Object[]{key, row});
        showForm(list);
        return list;
    }

    /** Gesture: the user closes a shown list, selecting the rows with these pks (none: closed without a selection). */
    public void closeChild(FormShowParameter child, Object... pks) {
        Object[] target = f7Targets.get(child);
        if (target != null) {
            if (pks.length > 0) {
                model.setValue((String) target[0], pks[0], (Integer) target[1]);
            }
            return;
        }
        CloseCallBack callBack = ((ListShowParameter) child).getCloseCallBack();
        ListSelectedRowCollection selection = pks.length == 0 ? null : ListView.selection(child.getFormId(), pks);
        ClosedCallBackEvent e = new ClosedCallBackEvent(this, callBack.getActionId(), selection);
        ((AbstractFormPlugIn) callBack.getPlugIn()).closedCallBack(e);
    }

    /** The form as plain text. */
    public String render() {
        StringBuilder text = new StringBuilder("== " + parameter.getFormId() + " (" + parameter.getStatus() + ")\n");
        DynamicObject data = model.getDataEntity();
        text.append("  ").append(values(data, model.meta.header.keySet())).append('\n');
        model.meta.entries.forEach((entry, fields) -> {
            for (int row = 0; row < model.getEntryRowCount(entry); row++) {
                text.append("  ").append(entry).append('[').append(row).append("] ")
                        .append(values(model.getEntryRowEntity(entry, row), fields.keySet())).append('\n');
            }
        });
        text.append("  mandatory: ").append(controls.keySet().stream().filter(this::isMustInput).toList()).append('\n');
        return text.append(records()).toString();
    }

    String records() {
        StringBuilder text = new StringBuilder();
        text.append("  disabled: ").append(disabled).append("\n  hidden: ").append(hidden).append('\n');
        text.append("  tips: ").append(tips).append("\n  errors: ").append(errors).append('\n');
        text.append("  operations: ").append(operations).append('\n');
        for (FormShowParameter child : shown) {
            text.append("  shown: ").append(child.getFormId()).append(' ').append(child.getStatus() == null ? "" : child.getStatus());
            if (child instanceof BillShowParameter bill) {
                text.append(" pk=").append(bill.getPkId()).append(' ').append(bill.getOpenStyle().getShowType());
            }
            if (child instanceof ListShowParameter list) {
                text.append(" filters=").append(list.getListFilterParameter().getQFilters())
                        .append(" useorg=").append(list.getUseOrgId()).append(" selected=").append(list.getSelectedRow());
            }
            text.append(' ').append(child.getCustomParams()).append('\n');
        }
        return text.toString();
    }

    static String values(DynamicObject row, Iterable<String> keys) {
        List<String> values = new ArrayList<>();
        for (String key : keys) {
            Object value = row.get(key);
            if (value instanceof DynamicObject ref) {
                value = ref.getPkValue() + " " + (ref.containsProperty("name") ? ref.get("name") : ref.get("billno"));
            } else if (value instanceof BigDecimal amount) {
                value = amount.toPlainString();
            } else if (value instanceof Date date) {
                value = new SimpleDateFormat(Field.DATE_FORMAT).format(date);
            }
            if (value != null && !"".equals(value)) {
                values.add(key + "=" + value);
            }
        }
        return String.join(", ", values);
    }
}
