/*
 * Checked exception that carries only a message.
 */
package unnamed;

public class PluginException extends Exception {
    public PluginException(String msg) {
        super(msg);
    }
}
