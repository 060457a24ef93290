// Stand-in for the low-code platform's logger.
package kd.bos.logging;

public interface Log {
    void info(String msg);

    void info(String format, Object... args);

    void warn(Throwable t);

    void warn(String msg);

    void warn(String msg, Throwable t);

    void error(String msg);

    void error(String msg, Throwable t);

    void error(String format, Object... args);

    void error(Throwable t);
}
