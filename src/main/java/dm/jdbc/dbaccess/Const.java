/*
 * Holds the driver's message bundle, loaded once when the class is first used.
 */
package dm.jdbc.dbaccess;

import java.util.ResourceBundle;

public class Const {
    /**
     * The driver's messages, from dm/jdbc/dbaccess/messages.properties.
     */
    public static final ResourceBundle res = ResourceBundle.getBundle("dm.jdbc.dbaccess.messages");
}
