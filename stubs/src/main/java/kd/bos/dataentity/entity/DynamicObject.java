/*
 * Stand-in for the platform: a data entity, held as named values. Names are matched
 * case-insensitively; an entry is a value holding a DynamicObjectCollection.
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class DynamicObject {
    private final Map<String, Object> values = new LinkedHashMap<>();
    private boolean fromDatabase;

    public Object get(String name) {
        return values.get(name.toLowerCase(Locale.ROOT));
    }

    public void set(String name, Object value) {
        values.put(name.toLowerCase(Locale.ROOT), value);
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name.toLowerCase(Locale.ROOT));
    }

    public long getLong(String name) {
        Object value = get(name);
        return value == null ? 0L : ((Number) value).longValue();
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        return value == null ? BigDecimal.ZERO : new BigDecimal(value.toString());
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    /**
     * Always reads the value named id; the platform's DynamicObject reads its type's primary-key
     * property.
     */
    public Object getPkValue() {
        return get("id");
    }

    /** Host: whether this entity was read from the database. */
    public boolean isFromDatabase() {
        return fromDatabase;
    }

    public void setFromDatabase(boolean fromDatabase) {
        this.fromDatabase = fromDatabase;
    }

    /** Host: a deep copy, entries and referenced entities included. */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject();
        values.forEach((name, value) -> {
            if (value instanceof DynamicObjectCollection rows) {
                DynamicObjectCollection rowsCopy = new DynamicObjectCollection(rows.getDynamicObjectType());
                rows.forEach(row -> rowsCopy.add(row.copy()));
                value = rowsCopy;
            } else if (value instanceof DynamicObject ref) {
                value = ref.copy();
            }
            copy.values.put(name, value);
        });
        return copy;
    }
}
