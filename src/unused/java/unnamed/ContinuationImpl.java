/*
 * Holds the saved state of a call that can suspend and resume in SuspendingRunner. invokeSuspend
 * stores the resume value and marks the label, then calls owner.run again with this object so the
 * call can pick up from its label and saved fields.
 */
package unnamed;

public final class ContinuationImpl extends Continuation {

   public Object thirdSaved;
   public Object result;
   public int label;
   public Object firstSaved;
   public Object secondSaved;
   public final SuspendingRunner owner;

   public ContinuationImpl(SuspendingRunner owner, ContextDelivery completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Flag the call as resumed.
      this.label |= 0x80000000;
      return this.owner.run(this, null);
   }
}
