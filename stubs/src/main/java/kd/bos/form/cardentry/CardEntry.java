// Stand-in for the form platform (kd.bos): an entry shown as cards, whose child controls can be
// shown or hidden row by row (kept by the page as "<entry>#<row>.<child>").
package kd.bos.form.cardentry;

import kd.bos.form.control.EntryGrid;

public class CardEntry extends EntryGrid {

    public void setChildVisible(boolean visible, int row, String... keys) {
        for (String key : keys) {
            getView().setVisible(visible, getKey() + "#" + row + "." + key);
        }
    }
}
