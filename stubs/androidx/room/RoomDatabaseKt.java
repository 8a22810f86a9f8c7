// Stand-in for androidx.room.RoomDatabaseKt of androidx.room:room-ktx, which no served registry has
// at the Room version in use. Only withTransaction(), as the generated DAO calls it: the block runs
// inside a transaction on the database's transaction executor, the call suspends, and the caller
// is resumed (through its dispatcher) with the block's value or failure; a block that suspends
// resumes the caller itself, after the transaction has ended.
package androidx.room;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function1;

public final class RoomDatabaseKt {
    private RoomDatabaseKt() {
    }

    public static <R> Object withTransaction(RoomDatabase db,
                                             Function1<? super Continuation<? super R>, ?> block,
                                             Continuation<? super R> continuation) {
        Continuation<? super R> caller = IntrinsicsKt.intercepted(continuation);
        db.getTransactionExecutor().execute(() -> {
            Object result;
            db.beginTransaction();
            try {
                result = block.invoke(caller);
                db.setTransactionSuccessful();
            } catch (Throwable e) {
                result = ResultKt.createFailure(e);
            } finally {
                db.endTransaction();
            }
            if (result != IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                caller.resumeWith(result);
            }
        });
        return IntrinsicsKt.getCOROUTINE_SUSPENDED();
    }
}
