// Stand-in for the form platform (kd.bos): the kind of a confirmation box.
package kd.bos.form;

public enum ConfirmTypes {
    Default
}
