/*
 * A function object that tests whether a sidecar display feature's rectangle starts at the left or
 * top edge, returning a Boolean through invoke.
 */
package unnamed;

import androidx.window.sidecar.SidecarDisplayFeature;

public final class DisplayOriginFilter extends AbstractFunction1 implements Function1 {
    public static final DisplayOriginFilter INSTANCE = new DisplayOriginFilter(1);

    public final Boolean isAtOrigin(SidecarDisplayFeature sidecarDisplayFeature) {
        // Either edge is enough; a rect with left 0 and top 40 gives true.
        return Boolean.valueOf(sidecarDisplayFeature.getRect().left == 0 || sidecarDisplayFeature.getRect().top == 0);
    }

    @Override
    public final Object invoke(Object obj) {
        return isAtOrigin((SidecarDisplayFeature) obj);
    }

    public DisplayOriginFilter(int i) {
        super(i);
    }
}
