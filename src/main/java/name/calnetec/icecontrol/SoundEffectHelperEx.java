/*
 * Drives sound presets for one audio session by sending parameter strings to AudioManager and
 * holding a zero-strength BassBoost on that session. init and deinit switch a VIDEO_SOUNDEFFECT
 * parameter, and deinit also releases the BassBoost. enableEffect maps a preset number to a config
 * file, drops any earlier BassBoost, sends the file path, builds and enables a new BassBoost, and
 * records "Preset_n". updateSoundEffect reads the global effect through a hidden method and
 * applies the default preset only when that effect is 902.
 */
package name.calnetec.icecontrol;

import android.content.Context;
import android.media.AudioManager;
import android.media.audiofx.BassBoost;
import android.util.Log;

import java.lang.reflect.Method;

public class SoundEffectHelperEx
{
    private BassBoost mBassBoost = null;
    /**
     * "DISABLE" while no BassBoost is held, otherwise "Preset_n" for the last applied preset;
     * enableEffect compares against it to skip repeats.
     */
    private String mBassBoostState = "DISABLE";
    /**
     * Preset applied by enableHtcEhhancer; it can be changed through setDefaultHtcEnhancer.
     */
    private int mDefaultHtcEnhancerEffect = 1;
    private int audioSession = 0;
    private AudioManager mAudioManager = null;

    public SoundEffectHelperEx(Context context, int audioSessionId)
    {
        audioSession = audioSessionId;
        mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Returns 0 when the method is absent or the call fails; 0 never matches 902, so
     * updateSoundEffect then does nothing.
     */
    private int getGlobalEffect()
    {
        int effect = 0;

        // Hidden AudioManager method, called through reflection
        try
        {
            Method method = mAudioManager.getClass().getDeclaredMethod("getGlobalEffect");
            effect = ((Integer)method.invoke(mAudioManager)).intValue();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return effect;

    }

    public void deinit()
    {
        setBassBoostEnabled(false);

        if (mAudioManager != null)
        {
            mAudioManager.setParameters("VIDEO_SOUNDEFFECT=OFF");
        }
    }

    protected void enableEffect(int preset)
    {
        // For example, after enableEffect(3) succeeds the state is "Preset_3", so a second call
        // with 3 only logs a warning.
        if (mBassBoostState.equals("Preset_" + String.valueOf(preset)))
        {
            Log.w("SoundEffectHelperEx", "Already using preset " + String.valueOf(preset));
        }
        else
        {
            Log.d("SoundEffectHelperEx", "Enable preset "+String.valueOf(preset));

            String cfgFile = "srsfx_icecave_preset1.cfg";
            // Numbers outside 2 to 6 use the preset1 file, but the state still records the given
            // number, so enableEffect(9) records "Preset_9".
            switch (preset)
            {
                case 1:
                default:
                    cfgFile = "srsfx_icecave_preset1.cfg";
                    break;
                case 2:
                    cfgFile = "srsfx_icecave_preset2.cfg";
                    break;
                case 3:
                    cfgFile = "srsfx_icecave_preset3.cfg";
                    break;
                case 4:
                    cfgFile = "srsfx_icecave_preset4.cfg";
                    break;
                case 5:
                    cfgFile = "srsfx_icecave_preset5.cfg";
                    break;
                case 6:
                    cfgFile = "srsfx_icecave_preset6.cfg";
                    break;
            }

            try
            {
                // Releases any earlier instance first, so only one BassBoost is held on the
                // session.
                setBassBoostEnabled(false);

                // For session 42 and preset 2 this sends
                // "srsfx_sidechain=42,trumedia,/system/etc/soundimage/srsfx_icecave_preset2.cfg".
                mAudioManager.setParameters("srsfx_sidechain=" + String.valueOf(audioSession) + ",trumedia,/system/etc/soundimage/" + cfgFile);

                mBassBoost = new BassBoost(0, audioSession);
                mBassBoost.setStrength((short)0);
                mAudioManager.setParameters("srsfx_sidechain=" + String.valueOf(audioSession));

                mBassBoost.setEnabled(true);

                // Recorded only when every step above completed without throwing.
                mBassBoostState = "Preset_" + String.valueOf(preset);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public void enableHtcEhhancer()
    {
        enableEffect(mDefaultHtcEnhancerEffect);
    }

    public String getBassBoostState()
    {
        return mBassBoostState;
    }

    public String getGlobalSoundEffectString(int effect)
    {
        // Known codes map to names; any other code comes back as decimal text, so 5 gives "5".
        switch (effect)
        {
            case 900:
                return "GLOBAL_EFFECT_BEATS";
            case 902:
                return "GLOBAL_EFFECT_SRS";
            case 800:
                return "GLOBAL_EFFECT_NONE";
            default:
                return String.valueOf(effect);
        }
    }

    public void init()
    {
        if (mAudioManager != null)
        {
            mAudioManager.setParameters("VIDEO_SOUNDEFFECT=ON");
        }
    }

    /**
     * true only re-enables a held instance; false disables it, releases it, drops the reference
     * and resets the state; with no instance held, nothing happens.
     */
    protected void setBassBoostEnabled(boolean newValue)
    {
        if (mBassBoost != null)
        {
            try
            {
                if (newValue)
                {
                    mBassBoost.setEnabled(true);
                }
                else
                {
                    mBassBoost.setEnabled(false);
                    mBassBoost.release();
                    mBassBoost = null;
                    mBassBoostState = "DISABLE";
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public void setDefaultHtcEnhancer(int effect)
    {
        mDefaultHtcEnhancerEffect = effect;
    }

    public void updateSoundEffect()
    {
        // 902 is the code that getGlobalSoundEffectString names GLOBAL_EFFECT_SRS.
        if (getGlobalEffect() == 902)
        {
            enableHtcEhhancer();
        }
    }

}
