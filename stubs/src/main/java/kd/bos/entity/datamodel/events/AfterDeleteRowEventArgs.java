// Stand-in for the form platform (kd.bos): told after the model has deleted entry rows.
package kd.bos.entity.datamodel.events;

public class AfterDeleteRowEventArgs {
}
