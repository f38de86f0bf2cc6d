/*
 * A serializable marker type set on a CommDesc for a LOB member.
 */
package dm.jdbc.desc;

import java.io.Serializable;

/**
 * A LOB member's descriptor. It carries nothing that this driver reads.
 */
public class LobDesc implements Serializable {
    private static final long serialVersionUID = 1L;
}
