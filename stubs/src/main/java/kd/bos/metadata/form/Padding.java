// Stand-in for the form platform (kd.bos): a control's padding by side.
package kd.bos.metadata.form;

public class Padding extends Margin {
}
