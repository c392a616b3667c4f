// Stand-in of the host platform: transactions on the calling thread's connection.
package kd.bos.db.tx;

public class TX {
    /**
     * Starts no separate transaction: inside a running one it joins, unlike the platform's
     * requiresNew.
     */
    public static TXHandle requiresNew(String name) {
        return new TXHandle();
    }

    public static TXHandle beginRequired() {
        return new TXHandle();
    }
}
