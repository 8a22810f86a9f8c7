// Stand-in for androidx.room.CoroutinesRoom of androidx.room:room-ktx, which no served registry has
// at the Room version in use (2.1.0, 2.2.3 and 2.2.5 were asked for). Only execute(), as the
// generated DAO calls it: the callable runs on the calling thread (in a transaction when asked) and
// its value is returned at once, which a suspend function may do without suspending.
package androidx.room;

import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

public final class CoroutinesRoom {
    private CoroutinesRoom() {
    }

    public static <R> Object execute(RoomDatabase db, boolean inTransaction, Callable<R> callable,
                                     Continuation<? super R> continuation) {
        if (inTransaction) {
            return db.runInTransaction(callable);
        }
        try {
            return callable.call();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
