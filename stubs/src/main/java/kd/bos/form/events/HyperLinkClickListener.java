// Stand-in for the form platform (kd.bos): told when a hyperlink field is clicked.
package kd.bos.form.events;

public interface HyperLinkClickListener {

    void hyperLinkClick(HyperLinkClickEvent event);
}
