// Stand-in for the low-code platform's transactions: a transaction scope over the in-memory store.
// A scope marked for rollback puts the store back as it was when the scope opened.
package kd.bos.db.tx;

import kd.bos.standin.Store;

public class TXHandle implements AutoCloseable {
    private final Object snapshot = Store.snapshot();
    private boolean rollback;

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        if (rollback) {
            Store.restore(snapshot);
        }
    }
}
