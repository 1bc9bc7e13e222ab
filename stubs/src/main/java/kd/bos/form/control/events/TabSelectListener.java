// Stand-in for the form platform (kd.bos): told when a tab page is selected.
package kd.bos.form.control.events;

public interface TabSelectListener {

    void tabSelected(TabSelectEvent e);
}
