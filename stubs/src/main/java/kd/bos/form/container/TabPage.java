// Stand-in for the form platform (kd.bos): one page of a tab strip.
package kd.bos.form.container;

public class TabPage extends Container {
}
