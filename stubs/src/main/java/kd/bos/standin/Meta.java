/*
 * Stand-in host: a form's metadata, read from metadata/<formId>.properties on the class path.
 * Keys: plugins and listplugins (class names in call order), table (default the form id), base
 * (inherit every key of another form), listfilters (field=default), fields (the header) and one
 * key an entry (entry_...), each a comma list of fields.
 */
package kd.bos.standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public final class Meta {
    private static final Map<String, Optional<Meta>> CACHE = new HashMap<>();

    final String formId;
    final String table;
    final List<String> plugIns;
    final List<String> listPlugIns;
    final Map<String, String> listFilters = new LinkedHashMap<>();
    final Map<String, Field> header = new LinkedHashMap<>();
    final Map<String, Map<String, Field>> entries = new LinkedHashMap<>();

    private Meta(String formId, Properties p) {
        this.formId = formId;
        this.table = p.getProperty("table", formId);
        this.plugIns = list(p.getProperty("plugins"));
        this.listPlugIns = list(p.getProperty("listplugins"));
        for (String filter : list(p.getProperty("listfilters"))) {
            String[] fieldDefault = filter.split("=", 2);
            listFilters.put(fieldDefault[0], fieldDefault.length > 1 ? fieldDefault[1] : "");
        }
        fields(p.getProperty("fields"), header);
        p.stringPropertyNames().stream().filter(key -> key.startsWith("entry_")).sorted()
                .forEach(entry -> fields(p.getProperty(entry), entries.computeIfAbsent(entry, k -> new LinkedHashMap<>())));
    }

    /** The metadata of a form, or null for an entity that has none (reference data). */
    static Meta find(String formId) {
        return CACHE.computeIfAbsent(formId, id -> Optional.ofNullable(read(id)).map(p -> new Meta(id, p))).orElse(null);
    }

    static Meta of(String formId) {
        Meta meta = find(formId);
        if (meta == null) {
            throw new IllegalArgumentException("no metadata for form " + formId);
        }
        return meta;
    }

    private static Properties read(String formId) {
        try (InputStream in = Meta.class.getResourceAsStream("/metadata/" + formId + ".properties")) {
            if (in == null) {
                return null;
            }
            Properties p = new Properties();
            p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            String base = p.getProperty("base");
            if (base == null) {
                return p;
            }
            Properties merged = read(base);
            merged.putAll(p);
            return merged;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static List<String> list(String text) {
        return text == null || text.isBlank() ? List.of() : Arrays.stream(text.split(",")).map(String::trim).toList();
    }

    private static void fields(String text, Map<String, Field> into) {
        list(text).stream().map(Field::parse).forEach(field -> into.put(field.name(), field));
    }

    Field field(String key) {
        Field field = header.get(key);
        String entry = entryOf(key);
        if (field == null && entry != null) {
            field = entries.get(entry).get(key);
        }
        if (field == null) {
            throw new IllegalArgumentException("unknown field " + key + " on " + formId);
        }
        return field;
    }

    /** The entry holding the field, or null for a header field. */
    String entryOf(String key) {
        return entries.entrySet().stream().filter(e -> e.getValue().containsKey(key)).map(Map.Entry::getKey)
                .findFirst().orElse(null);
    }

    DynamicObjectType type(String name, Map<String, Field> fields) {
        DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
        properties.addAll(fields.values());
        return new DynamicObjectType(name, properties);
    }

    DynamicObject newData() {
        DynamicObject data = new DynamicObject();
        header.values().forEach(field -> data.set(field.name(), field.initial()));
        entries.forEach((entry, fields) -> data.set(entry, new DynamicObjectCollection(type(entry, fields))));
        return data;
    }

    DynamicObject newRow(String entry) {
        DynamicObject row = new DynamicObject();
        entries.get(entry).values().forEach(field -> row.set(field.name(), field.initial()));
        return row;
    }

    /** A stored row as this form holds it: only its fields, references as entities. */
    DynamicObject fromRow(DynamicObject stored) {
        DynamicObject data = newData();
        data.set("id", stored.getPkValue());
        copy(header, stored, data, true);
        entries.forEach((entry, fields) -> {
            DynamicObjectCollection storedRows = stored.getDynamicObjectCollection(entry);
            for (DynamicObject storedRow : storedRows == null ? List.<DynamicObject>of() : storedRows) {
                DynamicObject row = newRow(entry);
                copy(fields, storedRow, row, true);
                data.getDynamicObjectCollection(entry).add(row);
            }
        });
        return data;
    }

    /** Writes this form's data into a stored row: its fields, references as pks. */
    void write(DynamicObject data, DynamicObject stored) {
        copy(header, data, stored, false);
        entries.forEach((entry, fields) -> {
            DynamicObjectCollection storedRows = new DynamicObjectCollection(type(entry, fields));
            for (DynamicObject row : data.getDynamicObjectCollection(entry)) {
                DynamicObject storedRow = new DynamicObject();
                copy(fields, row, storedRow, false);
                storedRows.add(storedRow);
            }
            stored.set(entry, storedRows);
        });
    }

    private static void copy(Map<String, Field> fields, DynamicObject from, DynamicObject to, boolean resolve) {
        for (Field field : fields.values()) {
            if (from.containsProperty(field.name())) {
                Object value = from.get(field.name());
                if (resolve) {
                    value = field.convert(value);
                } else if (value instanceof DynamicObject ref) {
                    value = ref.getPkValue();
                }
                to.set(field.name(), value);
            }
        }
    }
}
