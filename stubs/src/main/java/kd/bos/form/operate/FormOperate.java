// Stand-in for the form platform (kd.bos): an operation of a form's toolbar.
package kd.bos.form.operate;

public class FormOperate extends AbstractOperate {

    public FormOperate(String operateKey) {
        super(operateKey);
    }
}
