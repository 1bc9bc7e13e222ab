// Stand-in for the form platform (kd.bos): the buttons of a message box.
package kd.bos.form;

public enum MessageBoxOptions {
    YesNo
}
