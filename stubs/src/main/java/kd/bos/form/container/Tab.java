// Stand-in for the form platform (kd.bos): a tab strip; activating a page selects it on the client,
// which then reports the selection back to the listeners.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.TabSelectListener;

public class Tab extends Container {

    private final List<TabSelectListener> tabSelectListeners = new ArrayList<>();

    public void addTabSelectListener(TabSelectListener listener) {
        tabSelectListeners.add(listener);
    }

    public List<TabSelectListener> getTabSelectListeners() {
        return tabSelectListeners;
    }

    public void activeTab(String pageKey) {
        host().activateTab(getKey(), pageKey);
    }
}
