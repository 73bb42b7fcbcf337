// Stands in for the platform's log: writes to standard error with each {} filled in.
package kd.bos.logging;

/**
 * Leftover arguments, beyond the {} placeholders, follow the message, each after a space.
 */
public class Log {
    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void info(String message, Object... args) {
        write("INFO", message, args);
    }

    public void error(String message, Object... args) {
        write("ERROR", message, args);
    }

    private void write(String level, String message, Object... args) {
        StringBuilder line = new StringBuilder(level + " " + name + " - ");
        int from = 0;
        for (Object arg : args) {
            int at = message.indexOf("{}", from);
            if (at < 0) {
                line.append(message, from, message.length()).append(' ').append(arg);
                from = message.length();
            } else {
                line.append(message, from, at).append(arg);
                from = at + 2;
            }
        }
        System.err.println(line.append(message.substring(from)));
    }
}
