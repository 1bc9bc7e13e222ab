// Stand-in for the form platform (kd.bos): a control's borders by side, e.g. "1px_solid_themeColor".
package kd.bos.metadata.form;

public class Border extends Margin {
}
