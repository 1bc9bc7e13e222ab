// Stand-in for the form platform (kd.bos): what a report is opened with.
package kd.bos.report;

import kd.bos.form.FormShowParameter;

public class ReportShowParameter extends FormShowParameter {

    @Override
    public String toString() {
        return "report " + super.toString();
    }
}
