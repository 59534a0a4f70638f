/*
 * Passes duration and interpolation calls to the interpolator held in current, which the
 * constructor and setup set to the spring owned here. setup aims that spring at a move from start
 * to end. When start is greater than end it sets the spring to reversed and negates the velocity,
 * so the distance it passes is never negative.
 */
package unnamed;

public final class AnimationInterpolator extends BaseInterpolator {

   public MotionListener listener;
   public final SpringInterpolator spring;
   public TimedInterpolator current;

   public AnimationInterpolator() {
      SpringInterpolator initial = new SpringInterpolator();
      initial.reversed = false;
      spring = initial;
      current = spring;
   }

   @Override
   public final float getDuration() {
      return this.current.getDuration();
   }

   public final void setup(float start, float end, float velocity, float scale, float stiffness, float damping) {
      SpringInterpolator spring = this.spring;
      this.current = spring;
      spring.startValue = start;
      boolean reversed;
      if (start > end) {
         reversed = true;
      } else {
         reversed = false;
      }
      spring.reversed = reversed;
      // Example: start 10 and end 4 set reversed, then configure gets distance 6 and the negated
      // velocity.
      if (reversed) {
         spring.configure(-velocity, start - end, stiffness, damping, scale);
         return;
      }
      spring.configure(velocity, end - start, stiffness, damping, scale);
   }

   @Override
   public final float getInterpolation(float input) {
      return this.current.getInterpolation(input);
   }
}
