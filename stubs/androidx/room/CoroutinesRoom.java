// Stand-in for androidx.room.CoroutinesRoom of androidx.room:room-ktx, which no served registry has
// at the Room version in use (2.1.0, 2.2.3 and 2.2.5 were asked for). Only execute(), as the
// generated DAO calls it: inside an open transaction the callable runs at once on the calling
// thread; otherwise it runs on the database's transaction (or query) executor, the call suspends,
// and the continuation is resumed (through the caller's dispatcher) with the value or the failure.
package androidx.room;

import java.util.concurrent.Callable;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

public final class CoroutinesRoom {
    private CoroutinesRoom() {
    }

    public static <R> Object execute(RoomDatabase db, boolean inTransaction, Callable<R> callable,
                                     Continuation<? super R> continuation) {
        if (db.isOpen() && db.inTransaction()) {
            try {
                return callable.call();
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        (inTransaction ? db.getTransactionExecutor() : db.getQueryExecutor()).execute(() -> {
            Object result;
            try {
                result = inTransaction ? db.runInTransaction(callable) : callable.call();
            } catch (Throwable e) {
                result = ResultKt.createFailure(e);
            }
            IntrinsicsKt.intercepted(continuation).resumeWith(result); // on the caller's dispatcher
        });
        return IntrinsicsKt.getCOROUTINE_SUSPENDED();
    }
}
