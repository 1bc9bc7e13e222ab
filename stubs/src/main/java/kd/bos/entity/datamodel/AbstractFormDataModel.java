// Stand-in for the form platform (kd.bos): the base of a form's data model.
package kd.bos.entity.datamodel;

public abstract class AbstractFormDataModel implements IDataModel {
}
