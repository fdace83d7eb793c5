/*
 * Stand-in host: the data model of an open form, built from its metadata. setValue converts to
 * the field's type, marks the data as changed and, when the value really changed outside
 * beginInit/endInit, calls propertyChanged on every plug-in of the form. An entry field read or
 * set without a row uses the entry's current row. Row gestures fire the row events.
 */
package kd.bos.standin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.plugin.AbstractFormPlugIn;

public class FormModel extends AbstractFormDataModel implements IBillModel {
    final Meta meta;
    final List<AbstractFormPlugIn> plugIns = new ArrayList<>();
    private final Map<String, Integer> currentRows = new HashMap<>();
    private DynamicObject data;
    private int initDepth;
    private boolean dataChanged;

    FormModel(Meta meta) {
        this.meta = meta;
        this.data = meta.newData();
    }

    @Override
    public Object getValue(String key) {
        return getValue(key, getEntryCurrentRowIndex(meta.entryOf(key)));
    }

    @Override
    public Object getValue(String key, int row) {
        String entry = meta.entryOf(key);
        meta.field(key); // an unknown key is an error
        if (entry != null && row < 0) {
            return null;
        }
        return (entry == null ? data : getEntryRowEntity(entry, row)).get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        setValue(key, value, getEntryCurrentRowIndex(meta.entryOf(key)));
    }

    @Override
    public void setValue(String key, Object value, int row) {
        Field field = meta.field(key);
        String entry = meta.entryOf(key);
        DynamicObject target = entry == null ? data : getEntryRowEntity(entry, row);
        Object old = target.get(key);
        Object converted = field.convert(value);
        target.set(key, converted);
        dataChanged = true;
        if (initDepth == 0 && !same(old, converted)) {
            PropertyChangedArgs args = new PropertyChangedArgs(field, new ChangeData(entry == null ? -1 : row, converted));
            plugIns.forEach(plugIn -> plugIn.propertyChanged(args));
        }
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof DynamicObject x && b instanceof DynamicObject y) {
            return Objects.equals(x.getPkValue(), y.getPkValue());
        }
        if (a instanceof BigDecimal x && b instanceof BigDecimal y) {
            return x.compareTo(y) == 0;
        }
        return Objects.equals(a, b);
    }

    @Override
    public void beginInit() {
        initDepth++;
    }

    @Override
    public void endInit() {
        initDepth--;
    }

    /** The row last edited, clicked, added or focused; 0 by default, -1 when the entry is empty. */
    @Override
    public int getEntryCurrentRowIndex(String entry) {
        if (entry == null) {
            return -1;
        }
        int count = getEntryRowCount(entry);
        return count == 0 ? -1 : Math.max(0, Math.min(currentRows.getOrDefault(entry, 0), count - 1));
    }

    /** Host: the user focuses a row. */
    public void setEntryCurrentRowIndex(String entry, int row) {
        currentRows.put(entry, row);
    }

    @Override
    public int getEntryRowCount(String entry) {
        return getEntryEntity(entry).size();
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entry) {
        DynamicObjectCollection rows = data.getDynamicObjectCollection(entry);
        if (rows == null) {
            throw new IllegalArgumentException("unknown entry " + entry + " on " + meta.formId);
        }
        return rows;
    }

    @Override
    public DynamicObject getEntryRowEntity(String entry, int row) {
        return getEntryEntity(entry).get(row);
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public DynamicObjectType getDataEntityType() {
        return meta.type(meta.formId, meta.header);
    }

    @Override
    public boolean getDataChanged() {
        return dataChanged;
    }

    @Override
    public void setDataChanged(boolean changed) {
        this.dataChanged = changed;
    }

    @Override
    public void deleteEntryData(String entry) {
        getEntryEntity(entry).clear();
        dataChanged = true;
    }

    @Override
    public void batchCreateNewEntryRow(String entry, TableValueSetter setter) {
        for (Object[] values : setter.getRows()) {
            DynamicObject row = meta.newRow(entry);
            for (int i = 0; i < values.length; i++) {
                String key = setter.getFields().get(i);
                row.set(key, meta.field(key).convert(values[i]));
            }
            getEntryEntity(entry).add(row);
        }
        dataChanged = true;
    }

    @Override
    public void load(Object pk) {
        DynamicObject stored = DB.row(meta.formId, pk);
        if (stored == null) {
            throw new IllegalArgumentException("no " + meta.formId + " with pk " + pk);
        }
        data = meta.fromRow(stored);
        data.setFromDatabase(true);
        currentRows.clear();
        dataChanged = false;
    }

    /** Host: stores the data (a new id when it has none). */
    void save() {
        DB.save(meta, data);
        dataChanged = false;
    }

    /** Host gesture: appends a row. */
    public void createNewEntryRow(String entry) {
        insertEntryRow(entry, -1);
    }

    /** Host gesture: inserts a row at the index, or appends it for -1. */
    public void insertEntryRow(String entry, int row) {
        DynamicObjectCollection rows = getEntryEntity(entry);
        int at = row < 0 ? rows.size() : row;
        rows.add(at, meta.newRow(entry));
        currentRows.put(entry, at);
        dataChanged = true;
        if (initDepth == 0) {
            AfterAddRowEventArgs args = new AfterAddRowEventArgs(new EntryProp(entry), row);
            plugIns.forEach(plugIn -> plugIn.afterAddRow(args));
        }
    }

    /** Host gesture: deletes rows unless a plug-in cancels. */
    public void deleteEntryRows(String entry, int... rows) {
        EntryProp prop = new EntryProp(entry);
        if (initDepth == 0) {
            BeforeDeleteRowEventArgs before = new BeforeDeleteRowEventArgs(prop, rows);
            plugIns.forEach(plugIn -> plugIn.beforeDeleteRow(before));
            if (before.isCancel()) {
                return;
            }
        }
        int[] sorted = rows.clone();
        Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            getEntryEntity(entry).remove(sorted[i]);
        }
        dataChanged = true;
        if (initDepth == 0) {
            AfterDeleteRowEventArgs after = new AfterDeleteRowEventArgs(prop);
            plugIns.forEach(plugIn -> plugIn.afterDeleteRow(after));
        }
    }
}
