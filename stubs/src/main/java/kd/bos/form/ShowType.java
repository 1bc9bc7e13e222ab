// Stand-in for the form platform (kd.bos): where a form is shown.
package kd.bos.form;

public enum ShowType {
    Default, InContainer, Modal, NewWindow
}
