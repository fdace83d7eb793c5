/* Stand-in for the platform: a reference field's control, whose picker (F7) lists the referenced entity. */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;

public class BasedataEdit extends TextEdit {
    private final List<BeforeF7SelectListener> f7Listeners = new ArrayList<>();

    public BasedataEdit(String key) {
        super(key);
    }

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        f7Listeners.add(listener);
    }

    /** Host: the picker is about to open. */
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        f7Listeners.forEach(listener -> listener.beforeF7Select(evt));
    }
}
