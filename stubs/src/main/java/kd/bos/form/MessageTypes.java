// Stand-in for the form platform (kd.bos): kinds of message box.
package kd.bos.form;

public enum MessageTypes {
    Default
}
