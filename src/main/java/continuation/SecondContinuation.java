/*
 * Kotlin continuation for a suspended receive call on the owner. When resumed, it stores the
 * result and then calls receive again with itself, so the state machine inside receive continues
 * from label.
 */
package continuation;

import java.io.IOException;

public final class SecondContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {

    public Object result;
    public int label;
    public final StateOwner owner;

    public SecondContinuation(StateOwner owner, kotlin.coroutines.Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) throws IOException {
        this.result = result;
        // flags the continuation as resumed before re-entering the suspend call
        this.label |= Integer.MIN_VALUE;
        return this.owner.receive(null,false, this);
    }
}
