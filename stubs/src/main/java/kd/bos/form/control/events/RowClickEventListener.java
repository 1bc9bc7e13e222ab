// Stand-in for the form platform (kd.bos): told when an entry row is clicked.
package kd.bos.form.control.events;

public interface RowClickEventListener {

    default void entryRowClick(RowClickEvent event) {
    }
}
