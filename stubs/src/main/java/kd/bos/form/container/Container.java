// Stand-in for the form platform (kd.bos): a panel whose child controls can be added and deleted
// at run time; the page keeps them.
package kd.bos.form.container;

import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;

public class Container extends Control {

    public void addControls(List<Map<String, Object>> controls) {
        host().addChildren(getKey(), controls);
    }

    public void deleteControls(String... keys) {
        host().deleteChildren(getKey(), keys);
    }
}
