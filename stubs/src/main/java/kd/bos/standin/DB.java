/*
 * Stand-in host: the in-memory database. Tables of rows keyed by id (a Long); a form's rows live
 * in its metadata's table, reference data in a table named after its entity. Stored rows hold
 * references as pks. The host and tests put reference rows in with put.
 */
package kd.bos.standin;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public final class DB {
    private static final Map<String, Map<Long, DynamicObject>> TABLES = new HashMap<>();

    private DB() {
    }

    public static void clear() {
        TABLES.clear();
    }

    /** Stores a row given as names and values; it gets a new id unless one is given. */
    public static DynamicObject put(String entity, Object... namesAndValues) {
        DynamicObject row = new DynamicObject();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            Object value = namesAndValues[i + 1];
            row.set((String) namesAndValues[i], value instanceof Integer n ? Long.valueOf(n) : value);
        }
        if (row.getPkValue() == null) {
            row.set("id", nextId(entity));
        }
        table(entity).put((Long) row.getPkValue(), row);
        return row;
    }

    private static Map<Long, DynamicObject> table(String entity) {
        Meta meta = Meta.find(entity);
        return TABLES.computeIfAbsent(meta == null ? entity : meta.table, t -> new LinkedHashMap<>());
    }

    static long nextId(String entity) {
        return table(entity).keySet().stream().mapToLong(Long::longValue).max().orElse(1000L) + 1;
    }

    /** The stored row itself, or null. */
    static DynamicObject row(String entity, Object pk) {
        return pk == null ? null : table(entity).get(Long.valueOf(pk.toString()));
    }

    static List<DynamicObject> rows(String entity, List<QFilter> filters) {
        return table(entity).values().stream().filter(row -> filters.stream().allMatch(f -> f.test(row)))
                .map(DynamicObject::copy).toList();
    }

    /** Copies of the rows passing every filter, holding only the named fields. */
    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters) {
        DynamicObjectCollection result = new DynamicObjectCollection(null);
        for (DynamicObject row : rows(entity, Arrays.asList(filters))) {
            DynamicObject selected = new DynamicObject();
            for (String field : fields.split(",")) {
                selected.set(field.trim(), row.get(field.trim()));
            }
            result.add(selected);
        }
        return result;
    }

    /** A full copy of a stored entity, references resolved, marked as from the database. */
    public static DynamicObject loadSingle(String entity, Object pk) {
        DynamicObject row = row(entity, pk);
        if (row == null) {
            return null;
        }
        Meta meta = Meta.find(entity);
        DynamicObject full = meta == null ? row.copy() : meta.fromRow(row);
        full.setFromDatabase(true);
        return full;
    }

    /** Writes a form's data into its table, under a new id when it has none. */
    static void save(Meta meta, DynamicObject data) {
        if (data.getPkValue() == null) {
            data.set("id", nextId(meta.formId));
        }
        DynamicObject stored = row(meta.formId, data.getPkValue());
        if (stored == null) {
            stored = put(meta.formId, "id", data.getPkValue());
        }
        meta.write(data, stored);
    }
}
