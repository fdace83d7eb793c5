/* Stand-in for the platform: a date field's control; typed dates read as yyyy-MM-dd. */
package kd.bos.form.field;

public class DateEdit extends TextEdit {
    public DateEdit(String key) {
        super(key);
    }

    public String getFormatString() {
        return "yyyy-MM-dd";
    }
}
