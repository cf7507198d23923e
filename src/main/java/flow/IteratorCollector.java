package flow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import java.util.Iterator;

public abstract class IteratorCollector {

    /**
     * When collectFrom returns COROUTINE_SUSPENDED, that object is passed back
     * unchanged. Any other result becomes Unit.INSTANCE.
     */
    public final Object collect(ItemSequence flow, Continuation continuation) {
        Object collectFrom = collectFrom(flow.iterator(), continuation);
        if (collectFrom == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return collectFrom;
        }
        return Unit.INSTANCE;
    }

    public abstract Object emit(Object value, Continuation continuation);

    public abstract Object collectFrom(Iterator data, Continuation continuation);
}
