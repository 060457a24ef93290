// Stand-in for the low-code platform's transactions: opens a transaction scope.
package kd.bos.db.tx;

public class TX {
    public static TXHandle required() {
        return new TXHandle();
    }
}
