/*
 * Stand-in host: one field of a form's metadata, "name:type[=default]". The type is text, decimal,
 * long, date, boolean or, for a reference field, the referenced entity id. convert turns what is
 * set (typed text, a number, a pk) into the value the field holds.
 */
package kd.bos.standin;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public record Field(String name, String type, String defaultText) implements IDataEntityProperty {
    static final String DATE_FORMAT = "yyyy-MM-dd";

    static Field parse(String text) {
        String[] nameType = text.trim().split(":", 2);
        String[] typeDefault = nameType[1].split("=", 2);
        return new Field(nameType[0], typeDefault[0], typeDefault.length > 1 ? typeDefault[1] : null);
    }

    @Override
    public String getName() {
        return name;
    }

    boolean isReference() {
        return !type.matches("text|decimal|long|date|boolean");
    }

    Object initial() {
        return convert(defaultText);
    }

    Object convert(Object value) {
        if (value == null || "".equals(value) && !"text".equals(type)) {
            return switch (type) {
                case "text" -> "";
                case "decimal" -> BigDecimal.ZERO;
                case "long" -> 0L;
                case "boolean" -> false;
                default -> null;
            };
        }
        String text = value.toString();
        switch (type) {
            case "text":
                return text;
            case "decimal":
                return value instanceof BigDecimal ? value : new BigDecimal(text);
            case "long":
                return value instanceof Number n ? n.longValue() : Long.parseLong(text);
            case "boolean":
                return value instanceof Boolean ? value : "1".equals(text) || "true".equals(text);
            case "date":
                return value instanceof Date ? value : parseDate(text);
            default:
                if (value instanceof DynamicObject) {
                    return value;
                }
                if (value instanceof Number n && n.longValue() == 0) {
                    return null;
                }
                DynamicObject row = DB.row(type, value);
                if (row == null) {
                    throw new IllegalArgumentException("no " + type + " with pk " + value + " for field " + name);
                }
                return row.copy();
        }
    }

    static Date parseDate(String text) {
        try {
            return new SimpleDateFormat(DATE_FORMAT).parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + text, e);
        }
    }
}
