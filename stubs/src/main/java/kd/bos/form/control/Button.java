// Stand-in for the form platform (kd.bos): a clickable control.
package kd.bos.form.control;

public class Button extends Control {
}
