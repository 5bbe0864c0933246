// Device stand-in: the vendor AudioManager, which adds a global sound effect (800 none, 900 beats, 902 SRS).
package device;

import android.content.Context;
import android.media.AudioManager;

import java.util.ArrayList;
import java.util.List;

public class DeviceAudioManager extends AudioManager {
    private int mGlobalEffect = 800;
    /** A device without the SRS library refuses effect 902. */
    public boolean refusesSrs;
    /** The audio parameters set, in order, as the audio HAL receives them. */
    public final List<String> parameters = new ArrayList<>();

    public DeviceAudioManager(Context context) {
        super(context);
    }

    @Override
    public void setParameters(String keyValuePairs) {
        parameters.add(keyValuePairs);
    }

    public int getGlobalEffect() {
        return mGlobalEffect;
    }

    public void setGlobalEffect(int effect, String caller) {
        if (effect != 902 || !refusesSrs)
            mGlobalEffect = effect;
    }
}
