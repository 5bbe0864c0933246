// Device stand-in: lets ViewAnimator/ViewSwitcher switch children as the device does (Robolectric's own shadow keeps a separate index and leaves mWhichChild, read by getNextView and showNext, at 0).
package device;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(ViewAnimator.class)
public class RealViewAnimator extends ShadowViewGroup {
}
