// Stand-in for androidx.room.RoomDatabaseKt of androidx.room:room-ktx, which no served registry has
// at the Room version in use. Only withTransaction(), as the generated DAO calls it: the block runs
// inside a transaction on the calling thread; a block that suspends resumes after the transaction
// has ended.
package androidx.room;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

public final class RoomDatabaseKt {
    private RoomDatabaseKt() {
    }

    public static <R> Object withTransaction(RoomDatabase db,
                                             Function1<? super Continuation<? super R>, ?> block,
                                             Continuation<? super R> continuation) {
        db.beginTransaction();
        try {
            Object result = block.invoke(continuation);
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }
}
