// Stand-in for the form platform (kd.bos): the button a message box was answered with.
package kd.bos.form;

public enum MessageBoxResult {
    Yes, No
}
