/*
 * Shows a seek bar in a dialog that changes one audio stream's volume live, plays a sample sound
 * as it moves, and puts the original volume and ringer mode back if the dialog is cancelled or the
 * activity stops. The preference reads the stream type from its XML attributes, creates a
 * SeekBarVolumizer when the dialog view is bound, sends hardware volume keys to it, and tears it
 * down in cleanup. The volumizer records the stream volume, ringer mode and mute state when it is
 * built. Each change is applied by posting the volumizer itself to a handler, and the ringer mode
 * moves between silent, vibrate and normal as the level crosses zero. A settings observer and a
 * headset-plug receiver keep the bar in step with the real volume, and saved state carries the
 * pending and original levels when the preference is not persistent.
 */
package com.htc.preference;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;

import com.htc.widget.HtcSeekBar;

/**
 * {@link HtcVolumePreference} is the preference type that allows the user to choose a
 * volume within a particular stream. This shows a {@link SeekBar} inside of a
 * {@link HtcSeekBarDialogPreference}.
 */
public class HtcVolumePreference extends HtcSeekBarDialogPreference implements View.OnKeyListener,
        HtcPreferenceManager.OnActivityStopListener {
    
	private static final String TAG = "VolumePreference";

    /**
     * Gates debug logging in both the preference and the volumizer.
     */
    private static boolean LOGD = false;

    /**
     * Set only between onBindDialogView and cleanup and null otherwise, which is why each method
     * that uses it checks for null first.
     */
    private SeekBarVolumizer mSeekBarVolumizer;
    /**
     * Read from the streamType attribute, defaulting to 0 when it is absent; handed to each new
     * volumizer.
     */
    private int mStreamType;
    /**
     * When false, notification and music streams also get the ringer-mode handling that the ring
     * stream always gets (see updateSlientSetting, run and revertVolume).
     */
    private boolean mVoiceCapable;

    /**
     * Passes levels between a volumizer and SavedState; a volume of -1 means nothing was recorded,
     * so a restore does nothing.
     */
    public static class VolumeStore {
        public int volume = -1;
        public int originalVolume = -1;
    }

    public HtcVolumePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        // The TypedArray is recycled right after the single read.
        TypedArray a = context.obtainStyledAttributes(attrs,
                com.android.internal.R.styleable.VolumePreference, 0, 0);
        mStreamType = a.getInt(com.android.internal.R.styleable.VolumePreference_streamType, 0);
        a.recycle();
        
        // whether the device supports voice calls
        mVoiceCapable = context.getResources().getBoolean(com.android.internal.R.bool.config_voice_capable);
    }
    
    /**
     * Runs on both dialog close and activity stop; after the first run the volumizer is null, so a
     * later call only repeats the listener unregistration.
     */
    private void cleanup() {
        getPreferenceManager().unregisterOnActivityStopListener(this);
        
        if (mSeekBarVolumizer != null) {
            Dialog dialog = getDialog();
            if (dialog != null && dialog.isShowing()) {
                View view = dialog.getWindow().getDecorView().findViewById(com.android.internal.R.id.seekbar);
                if (view != null) {
                    // Removes the key listener so volume keys no longer reach a volumizer that is
                    // about to be dropped.
                    view.setOnKeyListener(null);
                }
                // Stopped while dialog was showing, revert changes
                mSeekBarVolumizer.revertVolume();
            }
            
            // Must run before the field is nulled: stop abandons audio focus, stops the sample,
            // and unregisters the observer and headset receiver that the volumizer registered when
            // it was built.
            mSeekBarVolumizer.stop();
            
            mSeekBarVolumizer = null;
        }
    }

    @Override
    public void onActivityStop() {
        cleanup();
    }
    
    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        
        // If the layout has no seekbar view, no volumizer is created, and onKey then consumes
        // every key.
        HtcSeekBar seekBar = (HtcSeekBar) view.findViewById(com.android.internal.R.id.seekbar);
        if (seekBar != null) {
        	mSeekBarVolumizer = new SeekBarVolumizer(getContext(), seekBar, mStreamType);
		}
        
        // Grab focus, but prevent the keyboard from automatically
        // popping open
        getPreferenceManager().registerOnActivityStopListener(this);
        // The listener sits on the whole dialog view, so volume keys adjust this stream through
        // the volumizer instead of reaching the system volume handling.
        view.setOnKeyListener(this);
        view.setFocusableInTouchMode(true);
        if (seekBar != null) {
        	seekBar.requestFocus();
        }
    }
    
    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        // On cancel the original level is restored; on confirm the levels already written by run()
        // are kept.
        if (!positiveResult && mSeekBarVolumizer != null) {
            mSeekBarVolumizer.revertVolume();
        }

        cleanup();
    }
    
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // With no volumizer every key is consumed, including keys that the default case would pass
        // on.
        if (mSeekBarVolumizer == null) return true;

        // Only ACTION_DOWN changes the volume, but the up events of the three volume keys are
        // consumed too, so the system never sees either half.
        boolean isdown = (event.getAction() == KeyEvent.ACTION_DOWN);
        switch (keyCode) {
        case KeyEvent.KEYCODE_VOLUME_DOWN:
            if (isdown) {
                // One step per down event; a held key sends repeated down events and so steps
                // repeatedly.
                mSeekBarVolumizer.changeVolumeBy(-1);
            }
            return true;

        case KeyEvent.KEYCODE_VOLUME_UP:
            if (isdown) {
                mSeekBarVolumizer.changeVolumeBy(1);
            }
            return true;
            
        case KeyEvent.KEYCODE_VOLUME_MUTE:
            if (isdown) {
                // Toggles between silence and the level that was set before muting.
                mSeekBarVolumizer.muteVolume();
            }
            return true;

        default:
            // Let the system handle all other keys
            return false;
        }
    }
    
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (LOGD) Log.d(TAG, "onRestoreInstanceState");
    	// Matches the exact class rather than using instanceof; any other state object goes wholly
    	// to the superclass.
    	if (state == null || !state.getClass().equals(SavedState.class)) {
            // Didn't save state for us in onSaveInstanceState
            super.onRestoreInstanceState(state);
            return;
        }
        
        SavedState myState = (SavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());

        // The stored levels reach a volumizer only if the dialog view was bound before the
        // restore; otherwise they are dropped.
        if (mSeekBarVolumizer != null) {
        	mSeekBarVolumizer.onRestoreInstanceState(myState.getVolumeStore());
        }
    }
    
    /**
     * Called by a volumizer just before it plays; if the current volumizer is a different one, its
     * sample is stopped so two samples do not play together.
     */
    protected void onSampleStarting(SeekBarVolumizer volumizer) {
        if (mSeekBarVolumizer != null && volumizer != mSeekBarVolumizer) {
        	mSeekBarVolumizer.stopSample();
        }
    }
    
    @Override
    protected Parcelable onSaveInstanceState() {
        if (LOGD) Log.d(TAG, "onSaveInstanceState");
    	final Parcelable superState = super.onSaveInstanceState();
        // A persistent preference returns only the super state, so on restore the class check
        // fails and the volumizer gets nothing.
        if (isPersistent()) {
            // No need to save instance state since it's persistent
            return superState;
        }
        
        final SavedState myState = new SavedState(superState);
        if (mSeekBarVolumizer != null) {
        	mSeekBarVolumizer.onSaveInstanceState(myState.getVolumeStore());
        }
        return myState;
    }
    
    private static class SavedState extends BaseSavedState {
        VolumeStore mVolumeStore = new VolumeStore();

    	/**
    	 * Reads in the same order writeToParcel writes: super state, then volume, then
    	 * originalVolume.
    	 */
    	public SavedState(Parcel source) {
            super(source);
            mVolumeStore.volume = source.readInt();
            mVolumeStore.originalVolume = source.readInt();
        }
        
        public SavedState(Parcelable superState) {
            super(superState);
        }
        
        VolumeStore getVolumeStore() {
            return mVolumeStore;
        }
        
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(mVolumeStore.volume);
            dest.writeInt(mVolumeStore.originalVolume);
        }

        /**
         * Required by Parcelable; unparcels through the Parcel constructor above.
         */
        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }


    /**
     * Binds a seek bar to the volume of an audio stream.
     */
    public class SeekBarVolumizer implements SeekBar.OnSeekBarChangeListener, Runnable {
    	
    	private Context mContext;
    	/**
    	 * Bound to the thread that builds the volumizer; volume writes in run() and observer
    	 * callbacks are delivered on it.
    	 */
    	private Handler mHandler = new Handler();
    	private AudioManager mAudioManager;
        /**
         * Level that revertVolume restores; set in initSeekBar, then replaced by headset-plug
         * updates and by restored state.
         */
        private int mOriginalStreamVolume;
        private int mOriginalRingerMode;
        
        private int sStreamType;
        private HtcSeekBar mSeekBar;
        private Ringtone mRingtone;
        
        /**
         * True when ring or notification started in a non-normal ringer mode, so the original
         * level came from the last-audible setting; the first revert then skips writing the volume
         * and clears the flag.
         */
        private boolean setLastaudiobleVolumeOnly = false;
        /**
         * Set by stop so that an idle handler that has not run yet does not start loading the
         * ringtone after teardown.
         */
        private boolean mRingtoneCleanup = false;
        private boolean mOriginalStreamMuteState = false;
        
        /**
         * -1 until the first postSetVolume; onSaveInstanceState saves only when this is 0 or more.
         */
        private int mLastProgress = -1;
        /**
         * -1 unless muteVolume silenced the stream; any volume-key step resets it, so the next
         * mute press mutes again instead of restoring.
         */
        private int mVolumeBeforeMute = -1;

        private AudioFocusChangeListener mAudioFocusListener;

        private ContentResolver resolver;
        
        /**
         * Registered in the constructor and unregistered in stop.
         */
        private final BroadcastReceiver mReceiver = new SeekBarVolumizerBroadcastReceiver();//Receive headset plug events
        
        private boolean LOG_FLAG = false;
        
        private String LOG_TAG = "SeekBarVolumizer";

        /** try to obtain audio focus */
        private void requestAudioFocus() {
            // A non-null listener means focus is held, so the many calls made while dragging or
            // stepping request focus only once; if the request is refused the listener is cleared
            // and the next call tries again.
            if (mAudioManager != null) {
                if (mAudioFocusListener == null) {
                    mAudioFocusListener = new AudioFocusChangeListener();

                    int status = mAudioManager.requestAudioFocus(mAudioFocusListener,
                            AudioManager.STREAM_MUSIC,
                            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

                    if (status != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                        // fail to get audio focus
                        if (LOG_FLAG)
                            Log.d(LOG_TAG, "failed to request audio focus");
                        mAudioFocusListener = null;
                    } else if (LOG_FLAG) {
                        Log.d(LOG_TAG, "obtain audio focus");
                    }
                }
            } else if (LOG_FLAG) {
                Log.d(LOG_TAG, "mAudioMgr is null");
            }
        }
        
        /** abandon audio focus */
        private void abandonAudioFocus() {

            // Abandons only when a request succeeded earlier and the listener is still held.
            if (mAudioManager != null && mAudioFocusListener != null) {

                int status = mAudioManager.abandonAudioFocus(mAudioFocusListener);

                if (status != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    // fail to abandon audio focus
                    if (LOG_FLAG)
                        Log.d(LOG_TAG, "failed to abandon audio focus");
                } else if (LOG_FLAG) {
                    Log.d(LOG_TAG, "abandon audio focus");
                }

                // Cleared even when abandoning fails, so the next request starts over.
                mAudioFocusListener = null;
            } else if (LOG_FLAG) {
                Log.d(LOG_TAG, "mAudioMgr or mAudioFocusListener is null");
            }
        }

        /**
         * This is to catch audio focus change while a sample is playing
         * 
         */
        private class AudioFocusChangeListener implements AudioManager.OnAudioFocusChangeListener {

            @Override
            public void onAudioFocusChange(int focusChange) {

                // Looked up on each callback; if it is unavailable the callback returns without
                // acting, even on a loss.
                TelephonyManager telephonyManager = (TelephonyManager) mContext
                        .getSystemService(Context.TELEPHONY_SERVICE);

                if (telephonyManager == null) {
                    if (LOG_FLAG)
                        Log.d(LOG_TAG, "failed to call getSystemService(TELEPHONY_SERVICE)");
                    return;
                }

                switch (focusChange) {

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    if (LOG_FLAG)
                        Log.i(LOG_TAG, "receive AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK, do nothing");
                    break;

                case AudioManager.AUDIOFOCUS_GAIN:
                    if (LOG_FLAG)
                        Log.i(LOG_TAG, "receive AUDIOFOCUS_LOSS, do nothing");
                    break;

                // Permanent and transient losses are handled alike; the duck and gain cases only
                // log.
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    if (LOG_FLAG)
                        Log.i(LOG_TAG, "receive AUDIOFOCUS_LOSS or AUDIOFOCUS_LOSS_TRANSIENT");

                    /* Avoid stopping the sample during a call */
                    if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK
                            || telephonyManager.getCallState() == TelephonyManager.CALL_STATE_RINGING) {
                    } else {
                        // Only reached when no call is active or ringing.
                        stopSample();
                    }
                    break;
                }
            }

        }
        
        /**
         * BroadcastReceiver to handle headset plug events
         */
        private class SeekBarVolumizerBroadcastReceiver extends BroadcastReceiver {

            @Override
            public void onReceive(Context context, Intent intent) {

                // A plug or unplug schedules a re-read of the stream volume 200 ms later; each
                // event queues its own message.
                if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                    intent.getIntExtra("state", 0);
                    
                    // delayUpdate
                    mDelayUpdateHandler.sendEmptyMessageDelayed(0, 200);
                }
            }
        }
        
        /**
         * Replaces the original level with the current one, so a later revert returns to the level
         * after the plug change rather than the level when the dialog opened. The bar moves
         * through setProgress, which is not a touch, so onProgressChanged writes no volume.
         */
        private Handler mDelayUpdateHandler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                mOriginalStreamVolume = mAudioManager.getStreamVolume(sStreamType);
                
                Log.d(LOG_TAG, "Delay update message mOriginalStreamVolume: " + mOriginalStreamVolume + ", sStreamType: " + sStreamType);
                mSeekBar.setProgress(mOriginalStreamVolume);
            }
        };
        
        /**
         * Fires for changes to the volume setting from any source, including this volumizer's own
         * writes, and only moves the bar; because that is not a touch, no volume is written back.
         */
        private ContentObserver mVolumeObserver = new ContentObserver(mHandler) {
            
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                
                //Get current volume
                if (mSeekBar != null && mAudioManager != null) {
                    int volume = mAudioManager.getStreamVolume(mStreamType);
                    mSeekBar.setProgress(volume);
                }
            }
            
        };
        
        /**
         * Loads the ringtone once the constructing thread's queue goes idle, on a new thread so
         * showing the dialog does not wait on it. Returning false removes the handler after one
         * run. mRingtone stays null until the thread finishes, so early moves play no sample.
         */
        MessageQueue.IdleHandler mIdleHandele = new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                final Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, " ++ getRingtone " + mdefaultUri + "@" + this);
                        mRingtone = RingtoneManager.getRingtone(mContext, mdefaultUri);
                        // The sample plays on the controlled stream, so it is heard at the level
                        // being set.
                        if (mRingtone != null) mRingtone.setStreamType(sStreamType);
                        Log.i(TAG, " -- getRingtone " + mdefaultUri + "@" + this);
                    }};

                if (!mRingtoneCleanup) {
                    new Thread(run).start();
                } else {
                    Log.i(TAG, "getRingtone skip");
                }
                
                return false;
            }
         };
         
        private Uri mdefaultUri;
         
        /**
         * Passes a null URI, so initSeekBar picks a default sound from the stream type.
         */
        public SeekBarVolumizer(Context context, HtcSeekBar seekBar, int streamType) {
            this(context, seekBar, streamType, null);
        }

        /**
         * Registers a settings observer, an idle handler and a headset receiver; stop must be
         * called to unregister the observer and the receiver.
         */
        public SeekBarVolumizer(Context context, HtcSeekBar seekBar, int streamType,
                Uri defaultUri) {
        	mContext = context;
        	mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            sStreamType = streamType;
            mSeekBar = seekBar;
            initSeekBar(seekBar, defaultUri);
            
            resolver = context.getContentResolver();
            
            //register receive
            mContext.registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
            
        }


        /**
         * The bar's maximum is the stream's maximum volume. The revert target depends on the
         * state: ring or notification in silent or vibrate mode reads the setting named after the
         * stream's volume key plus "_last_audible", defaulting to 0; muted music uses the last
         * audible music level; anything else uses the current level.
         */
        private void initSeekBar(HtcSeekBar seekBar, Uri defaultUri) {
            seekBar.setMax(mAudioManager.getStreamMaxVolume(sStreamType));
            mOriginalRingerMode = mAudioManager.getRingerMode();
            //check the mute state
            mOriginalStreamMuteState = mAudioManager.isStreamMute(sStreamType);
            
            if (mOriginalRingerMode != AudioManager.RINGER_MODE_NORMAL &&
                	(sStreamType == AudioManager.STREAM_RING || sStreamType == AudioManager.STREAM_NOTIFICATION)) {
				mOriginalStreamVolume = Settings.System.getInt(mContext.getContentResolver(), 
	            		Settings.System.VOLUME_SETTINGS[sStreamType] + "_last_audible", 0); 
                setLastaudiobleVolumeOnly = true;
            }
            else if(mOriginalStreamMuteState && sStreamType ==  AudioManager.STREAM_MUSIC) {
                mOriginalStreamVolume = mAudioManager.getLastAudibleStreamVolume(AudioManager.STREAM_MUSIC);
            }
            else {
				mOriginalStreamVolume = mAudioManager.getStreamVolume(sStreamType);            	
            }
            
            // The bar always shows the current level, not the revert target; for example, ring in
            // silent mode with a last-audible value of 5 shows 0 while revert aims at 5.
            seekBar.setProgress(mAudioManager.getStreamVolume(sStreamType));
            seekBar.setOnSeekBarChangeListener(this);
            
            //register volume change listener
            mContext.getContentResolver()
            .registerContentObserver(Settings.System.getUriFor(Settings.System.VOLUME_SETTINGS[sStreamType]), 
            		false, mVolumeObserver);
            
            // With no URI given, ring uses the default ringtone, notification the default
            // notification sound, and every other stream the default alarm sound.
            if (defaultUri == null) {
            	if (sStreamType == AudioManager.STREAM_RING) {
            		mdefaultUri = Settings.System.DEFAULT_RINGTONE_URI;
            	}
            	else if (sStreamType == AudioManager.STREAM_NOTIFICATION) {
            		mdefaultUri = Settings.System.DEFAULT_NOTIFICATION_URI;
            	}
            	else
            		mdefaultUri = Settings.System.DEFAULT_ALARM_ALERT_URI;
            } else {
            	mdefaultUri = defaultUri;
            }

            // The idle handler goes on the queue of the thread building the volumizer, the same
            // thread mHandler is bound to.
            MessageQueue queue = Looper.myQueue();
            if (queue != null) {
                queue.addIdleHandler(mIdleHandele);
            }
        }

        /**
         * Tells the owning preference first, so a sample from another volumizer is stopped before
         * this one plays.
         */
        private void sample() {
            onSampleStarting(this);
            
        	if (mRingtone != null) {
        		mRingtone.play();
        	}

        }

        /**
         * Order: take focus, step the bar (ProgressBar clamps it to 0..max), update the ringer
         * mode from the new level, start a sample if none is playing, then post the write. For
         * example, ring at 0 in silent mode with +1 gives 1, the mode becomes normal, and run()
         * then sets the stream to 1.
         */
        public void changeVolumeBy(int amount) {
        	
        	// request audio focus
        	requestAudioFocus();
        	
            mSeekBar.incrementProgressBy(amount);
            
            // update the setting
            updateSlientSetting(mSeekBar.getProgress());
            
            if (mRingtone != null && !mRingtone.isPlaying()) {
                sample();
            }
            postSetVolume(mSeekBar.getProgress());                                          
            mVolumeBeforeMute = -1;
        }
        
        /**
         * The first press saves the level (say 4), shows 0, stops the sample and posts 0; the next
         * press restores 4, plays a sample and posts 4. The ringer mode is not touched either way.
         */
        public void muteVolume() {      
        	// toggle between muted and the volume set before muting
        	if (mVolumeBeforeMute != -1) {
        	    mSeekBar.setProgress(mVolumeBeforeMute);
        	    sample();
        	    postSetVolume(mVolumeBeforeMute);
        	    mVolumeBeforeMute = -1;        		    	
        	}
        	else {
                mVolumeBeforeMute = mSeekBar.getProgress();
        	    mSeekBar.setProgress(0);
                stopSample();
                postSetVolume(0);           		
        	}
        }
        
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
            // when progress change from touch, start to play notification 
        	if (LOGD) Log.d(LOG_TAG, "onProgressChanged progress " + progress);
        	// Only user drags write the volume here; changeVolumeBy and muteVolume move the bar
        	// and post their own writes, and observer and headset updates must not write at all.
        	if (fromTouch) {
        		
                // update the setting
            	updateSlientSetting(progress);
            	
            	// request audio focus
                requestAudioFocus();
            	
                if (mRingtone != null && !mRingtone.isPlaying()) {
                    sample();
                }
                postSetVolume(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        /**
         * Plays a sample on release if none is playing, for example when the ringtone finished
         * loading during the drag.
         */
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (mRingtone != null && !mRingtone.isPlaying()) {
                
            	// request audio focus
            	requestAudioFocus();
        	
            	sample();
            }
        }

        /**
         * Removing any pending run before posting merges a quick series of changes into one write
         * of the latest level.
         */
        void postSetVolume(int progress) {
        	if (LOGD) Log.d(LOG_TAG, "postSetVolume progress " + progress);
            // Do the volume changing separately to give responsive UI
            mLastProgress = progress;
            mHandler.removeCallbacks(this);
            mHandler.post(this);
        }

        /**
         * Acts only when a level was saved. The original level comes from the store so a later
         * revert still returns to the level from before the dialog, and volume is reset to -1 so a
         * second call does not apply it again.
         */
        public void onRestoreInstanceState(VolumeStore volumeStore) {
            if (volumeStore.volume != -1) {
            	mOriginalStreamVolume = volumeStore.originalVolume;
            	mLastProgress = volumeStore.volume;
                postSetVolume(mLastProgress);
                volumeStore.volume = -1;
            }
        }

        /**
         * Ring, and notification on devices without voice: an original level of 0 is not written,
         * the first revert after a last-audible read skips the write, and the ringer mode is
         * always restored. Other streams write the original level except for notification, re-send
         * the music mute broadcast if music started muted, and restore the ringer mode for music
         * when there is no voice.
         */
        public void revertVolume() {
            if (sStreamType == AudioManager.STREAM_RING || (sStreamType == AudioManager.STREAM_NOTIFICATION && !mVoiceCapable)) 
            {
				if (mOriginalStreamVolume != 0) {
					if (setLastaudiobleVolumeOnly) {
						Log.d(TAG, "adjustLastaudiobleIndex only");
						setLastaudiobleVolumeOnly = false;
					} else {
						Log.d(TAG, "forceSetStreamVolume");
						mAudioManager.setStreamVolume(sStreamType,
								mOriginalStreamVolume, 0);
					}
				}
            	mAudioManager.setRingerMode(mOriginalRingerMode);                 
            }
            else {
            	if (sStreamType != AudioManager.STREAM_NOTIFICATION) {
            		mAudioManager.setStreamVolume(sStreamType, mOriginalStreamVolume, 0);
            	}
            	// restore the original music mute state
            	if (sStreamType == AudioManager.STREAM_MUSIC && mOriginalStreamMuteState)
            	{
            		Log.d(TAG, "revert music mute, mOriginalStreamVolume:"+ mOriginalStreamVolume);
                    Intent intent = new Intent("com.htc.view.music_mute");
                    intent.putExtra("new_state", 1);
                    if(mContext!=null) mContext.sendBroadcast(intent,"com.htc.view.intent.category.MUTE_MUSIC");
            	}
            	// Without voice, music at 0 also switched the ringer mode in updateSlientSetting.
            	if (sStreamType == AudioManager.STREAM_MUSIC && !mVoiceCapable) {
            		mAudioManager.setRingerMode(mOriginalRingerMode);
            	}
            }
        }
        
        /**
         * Saves only after at least one level was posted, leaving the store at -1 otherwise.
         */
        public void onSaveInstanceState(VolumeStore volumeStore) {
            if (mLastProgress >= 0) {
                volumeStore.volume = mLastProgress;
                volumeStore.originalVolume = mOriginalStreamVolume;
            }
        }
        
        /**
         * The cleanup flag is set first so a pending idle handler skips loading the ringtone.
         */
        public void stop() {
            mRingtoneCleanup = true;
            abandonAudioFocus();
            synchronized (this) {
                stopSample();
            }
            
            mContext.getContentResolver().unregisterContentObserver(mVolumeObserver);
            mSeekBar.setOnSeekBarChangeListener(null);
            
            // unregister receive
            mContext.unregisterReceiver(mReceiver);
            
        }
        
        /**
         * Does nothing while the ringtone has not been loaded.
         */
        public void stopSample() {
        	if (mRingtone != null) {
        		mRingtone.stop();
        	}
        }

        /**
         * Uses mLastProgress as it stands when the handler runs. For ring, and notification
         * without voice, 0 is never written: silence is expressed through the ringer mode set in
         * updateSlientSetting. Muted music with a nonzero level is unmuted by broadcast before the
         * write.
         */
        @Override
        public void run() {
        	if (sStreamType == AudioManager.STREAM_RING || (sStreamType == AudioManager.STREAM_NOTIFICATION && !mVoiceCapable)) 
        	{
            /* do not update the volume when it is set to zero */
        		if (mLastProgress != 0) {
					mAudioManager.setStreamVolume(sStreamType, mLastProgress, 0);
				}
            }
        	else {
        		if(sStreamType == AudioManager.STREAM_MUSIC && mAudioManager.isStreamMute(AudioManager.STREAM_MUSIC) && mLastProgress != 0)
        		{
        			Log.d( TAG, "unmute  music stream");
                    Intent intent = new Intent("com.htc.view.music_mute");
                    intent.putExtra("new_state", 0);
                    if(mContext!=null)mContext.sendBroadcast(intent,"com.htc.view.intent.category.MUTE_MUSIC");
        		}
        		
        		//do not update stream volume for the notification type 
        		if( sStreamType != AudioManager.STREAM_NOTIFICATION )
        			mAudioManager.setStreamVolume(sStreamType, mLastProgress, 0);
        	}
        	
        }
        
        //update the slient setting 
        public void updateSlientSetting(int volumeNew) {
            // Applies to ring always, and to notification and music only without voice. Silent
            // with a level above 0 goes normal; silent at 0 vibrates for 300 ms and goes vibrate;
            // vibrate above 0 goes normal; normal at 0 goes silent. For example, dragging ring
            // from 1 to 0 in normal mode gives silent, and a further volume-down at 0 gives
            // vibrate with a buzz.
            if( LOGD )
                Log.d(LOG_TAG, "updateSlientSetting VolumeSetting " + volumeNew + ", sStreamType = " + sStreamType);
            
            //check type and ringer mode
            if ((sStreamType == AudioManager.STREAM_RING)
                    || ((sStreamType == AudioManager.STREAM_NOTIFICATION || sStreamType == AudioManager.STREAM_MUSIC) && !mVoiceCapable)) {
                
                switch (mAudioManager.getRingerMode()) {
                    case AudioManager.RINGER_MODE_SILENT:
                        
                        if (volumeNew > 0) {
                            mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                        } else {
                            Vibrator vib = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                            vib.vibrate(300);
                            mAudioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                        }
                        
                        break;
                        
                    case AudioManager.RINGER_MODE_VIBRATE:
                        
                        if (volumeNew > 0) {
                            mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                        }
                        
                        break;
                        
                    case AudioManager.RINGER_MODE_NORMAL:
                        
                        if (volumeNew == 0) {
                            mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                        }
                        
                        break;
                        
                    case 3: // in-phone-call ringer mode
                        
                        // Any level below the maximum returns to normal mode; at the maximum the
                        // mode stays as it is.
                        if (volumeNew < mAudioManager.getStreamMaxVolume(sStreamType)) {
                            mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                        }
                        
                        break;
                }
            }
            
        }
    }

}
