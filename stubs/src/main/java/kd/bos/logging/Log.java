// Stand-in for the form platform (kd.bos): a logger.
package kd.bos.logging;

public interface Log {

    void info(String message);
}
