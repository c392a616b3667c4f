// Stand-in of the host platform: a transaction handle; on close it commits, or rolls back after
// markRollback(). A handle opened inside a running transaction joins it and leaves both to the outer one.
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

import kd.bos.db.DB;

public class TXHandle implements AutoCloseable {
    private final Connection con = DB.connection();
    private final boolean owner;
    private boolean rollback;

    TXHandle() {
        try {
            owner = con.getAutoCommit();
            con.setAutoCommit(false);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        if (!owner) {
            return;
        }
        try {
            if (rollback) {
                con.rollback();
            } else {
                con.commit();
            }
            con.setAutoCommit(true);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
