package name.calnetec.icecontrol;

import android.app.Activity;

/**
 * No body of its own; it has only default Activity behaviour.
 */
public class GateWay extends Activity {
}
