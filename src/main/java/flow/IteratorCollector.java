package flow;

import core.Unit;
import coroutines.Continuation;

import java.util.Iterator;

public abstract class IteratorCollector {

    /**
     * When collectFrom returns the object that c_2.f() returns, that object is passed back
     * unchanged. Any other result becomes Unit.INSTANCE.
     */
    public final Object collect(ItemSequence flow, Continuation continuation) {
        Object collectFrom = collectFrom(flow.iterator(), continuation);
        if (collectFrom == kotlin.coroutines.intrinsics.c_2.f()) {
            return collectFrom;
        }
        return Unit.INSTANCE;
    }

    public abstract Object emit(Object value, Continuation continuation);

    public abstract Object collectFrom(Iterator data, Continuation continuation);
}
