// Stand-in for the low-code platform's log factory: writes to java.util.logging, "{}" filled in.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogFactory {
    static {
        if (System.getProperty("java.util.logging.SimpleFormatter.format") == null) {
            System.setProperty("java.util.logging.SimpleFormatter.format", "%4$s %3$s: %5$s%6$s%n");
        }
    }

    public static Log getLog(Class<?> type) {
        Logger logger = Logger.getLogger(type.getName());
        return new Log() {
            public void info(String msg) {
                logger.info(msg);
            }

            public void info(String format, Object... args) {
                logger.info(fill(format, args));
            }

            public void warn(Throwable t) {
                logger.log(Level.WARNING, String.valueOf(t), t);
            }

            public void warn(String msg) {
                logger.warning(msg);
            }

            public void warn(String msg, Throwable t) {
                logger.log(Level.WARNING, msg, t);
            }

            public void error(String msg) {
                logger.severe(msg);
            }

            public void error(String msg, Throwable t) {
                logger.log(Level.SEVERE, msg, t);
            }

            public void error(Throwable t) {
                logger.log(Level.SEVERE, String.valueOf(t), t);
            }

            public void error(String format, Object... args) {
                logger.severe(fill(format, args));
            }
        };
    }

    /** The format with each "{}" filled in by the next argument. */
    private static String fill(String format, Object... args) {
        String msg = format;
        for (Object arg : args) {
            int at = msg.indexOf("{}");
            if (at < 0) {
                break;
            }
            msg = msg.substring(0, at) + arg + msg.substring(at + 2);
        }
        return msg;
    }
}
