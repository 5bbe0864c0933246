/*
 * Static helpers used by the screens: a centered text view, clearing a private log file, the
 * HTC-style header, and switching three sound-effect packages on or off. refreshPackages runs the
 * switching. For each package it reads the current enabled state and acts only when that differs
 * from the wanted one, changing the state and starting or stopping the matching service or effect
 * session. When enabling, the state is set before starting; when disabling, stopping comes first,
 * so start and stop run while the package is enabled. setupHeader casts its activity to
 * ActivityEx, so its caller must be one.
 */
package name.calnetec.icecontrol;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.media.audiofx.AudioEffect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.htc.widget.ActionBarContainer;
import com.htc.widget.ActionBarExt;
import com.htc.widget.ActionBarText;

import java.io.FileOutputStream;

public class Helpers {

    public static TextView createCenteredText(Context context, int res) {
        TextView text = new TextView(context);
        text.setText(res);
        text.setGravity(Gravity.CENTER_HORIZONTAL);
        // setPadding takes pixels, while setTextSize(float) below takes scaled pixels.
        text.setPadding(10, 60, 10, 60);
        text.setTextSize(18f);
        text.setTextColor(context.getResources().getColor(android.R.color.primary_text_light));
        return text;
    }

    public static void emptyLog(Context context) {
        FileOutputStream fout = null;
        try {
            fout = context.openFileOutput("sonyse_log", Context.MODE_PRIVATE);
            // Opening in private mode replaces the file, so writing no bytes leaves an empty log.
            fout.write("".getBytes());
            // fout is nulled after a successful close so the finally block does not close it a
            // second time.
            fout.close(); fout = null;
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
        finally {
            if (fout != null) try {fout.close();} catch (Exception e) {}
        }
    }

    /**
     * Example: sonySE is true and the state is DEFAULT, not ENABLED, so the package is enabled and
     * started. If it is already ENABLED, nothing happens. Each package change has its own try
     * block, so a failure on one is printed and the later packages are still handled. The state
     * reads themselves sit outside those blocks.
     */
    public static void refreshPackages(Context context, boolean sonySE, boolean dolby1, boolean dolby2) {
        int state = context.getPackageManager().getApplicationEnabledSetting("com.sonyericsson.soundenhancement");
        if (sonySE && state != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            try {
                context.getPackageManager().setApplicationEnabledSetting("com.sonyericsson.soundenhancement", PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
                startSonySE(context);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if (!sonySE && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
            try {
                stopSonySE(context);
                context.getPackageManager().setApplicationEnabledSetting("com.sonyericsson.soundenhancement", PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        state = context.getPackageManager().getApplicationEnabledSetting("com.huawei.android.globaldolbyeffect");
        if (dolby1 && state != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            try {
                context.getPackageManager().setApplicationEnabledSetting("com.huawei.android.globaldolbyeffect", PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
                startDolby(context);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if (!dolby1 && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
            try {
                stopDolby(context);
                context.getPackageManager().setApplicationEnabledSetting("com.huawei.android.globaldolbyeffect", PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Only com.dolby.ds1appUI's state decides this branch, but both it and com.dolby are
        // switched together.
        state = context.getPackageManager().getApplicationEnabledSetting("com.dolby.ds1appUI");
        if (dolby2 && state != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            try {
                context.getPackageManager().setApplicationEnabledSetting("com.dolby", PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
                context.getPackageManager().setApplicationEnabledSetting("com.dolby.ds1appUI", PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
                startDolby2(context);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if (!dolby2 && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
            try {
                // The service is stopped before its package is disabled.
                stopDolby2(context);
                context.getPackageManager().setApplicationEnabledSetting("com.dolby", PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
                context.getPackageManager().setApplicationEnabledSetting("com.dolby.ds1appUI", PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void setupHeader(Activity activity, int titleRes) {
        // The multiply_color attribute id is found by name in com.htc. Resolving it with
        // references followed leaves the color in value.data, which becomes the window background.
        int multiply_color = activity.getResources().getIdentifier("multiply_color", "attr", "com.htc");
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(multiply_color, value, true);

        // A translucent status bar lets the background show under it. Fitting the content view to
        // system windows pads the content below the bar.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(value.data));

        activity.findViewById(android.R.id.content).setFitsSystemWindows(true);

        // The title goes into the ActionBarExt custom container, centered and without a back-up
        // control, and the container is kept on the ActivityEx.
        ActionBarContainer actionBarContainer = new ActionBarExt(activity, activity.getActionBar()).getCustomContainer();
        ActionBarText title = new ActionBarText(activity);
        title.setPrimaryText(titleRes);
        actionBarContainer.addCenterView(title);
        actionBarContainer.setBackUpEnabled(false);
        ((ActivityEx) activity).actionBarContainer = actionBarContainer;
    }

    public static void startDolby(Context context) {
        Intent dolbyService = new Intent();
        // An explicit component starts that one service directly; no intent resolution is
        // involved.
        dolbyService.setComponent(new ComponentName("com.huawei.android.globaldolbyeffect", "com.android.dolbymobileaudioeffect.DolbyMobileAudioEffectService"));
        context.startService(dolbyService);
    }

    public static void startDolby2(Context context) {
        Intent dolbyService = new Intent();
        dolbyService.setComponent(new ComponentName("com.dolby", "com.dolby.DsService"));
        context.startService(dolbyService);
    }

    public static void startSonySE(Context context) {
        // DEFAULT (0) and ENABLED (1) pass this check, while DISABLED and both user-disabled
        // states do not, so no broadcast reaches a disabled package.
        if (context.getPackageManager().getApplicationEnabledSetting("com.sonyericsson.soundenhancement") <= PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            try {
                Intent intent = new Intent();
                intent.setAction(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION);
                // Audio session 0 is AudioEffect's global output mix, and content type 0 is
                // CONTENT_TYPE_MUSIC.
                intent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, "general");
                intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, 0);
                intent.putExtra(AudioEffect.EXTRA_CONTENT_TYPE, 0);
                context.sendBroadcast(intent);
            }
            catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public static void stopDolby(Context context) {
        Intent dolbyService = new Intent();
        dolbyService.setComponent(new ComponentName("com.huawei.android.globaldolbyeffect", "com.android.dolbymobileaudioeffect.DolbyMobileAudioEffectService"));
        context.stopService(dolbyService);
    }

    public static void stopDolby2(Context context) {
        Intent dolbyService = new Intent();
        dolbyService.setComponent(new ComponentName("com.dolby", "com.dolby.DsService"));
        context.stopService(dolbyService);
    }

    public static void stopSonySE(Context context) {
        // Example: refreshPackages calls this with the state DISABLED (2) when sonySE is false.
        // The guard then fails and no close broadcast is sent, but the package is still set to
        // DISABLED_USER.
        if (context.getPackageManager().getApplicationEnabledSetting("com.sonyericsson.soundenhancement") <= PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            try {
                Intent intent = new Intent();
                intent.setAction(AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION);
                intent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, "general");
                intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, 0);
                intent.putExtra(AudioEffect.EXTRA_CONTENT_TYPE, 0);
                context.sendBroadcast(intent);
            }
            catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
