// Stand-in for the form platform (kd.bos): actions sent to the client.
package kd.bos.form;

public interface IClientViewProxy {

    void addAction(String action, Object data);
}
