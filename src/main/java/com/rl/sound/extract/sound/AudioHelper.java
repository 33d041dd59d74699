/*
 * Tracks the audio devices and headset events of one FragmentActivity for the audio engine. The
 * constructor gets the AudioManager and attaches a lifecycle observer, which registers two
 * broadcast receivers on ON_CREATE and removes them on ON_DESTROY. Incoming broadcasts are passed
 * to the optional plug and noisy listeners. Those listeners are read from fields each time a
 * broadcast arrives, so they can be set or replaced at any time. The device-id getters scan
 * AudioManager's device list on API 23 and above, and return 0 when nothing matches or when the
 * API level is lower.
 */
package com.rl.sound.extract.sound;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public class AudioHelper {

    private static final String TAG = "AudioHelper";

    public static final int TYPE_RECEIVER = 1;
    public static final int TYPE_SPEAKER = 2;

    /**
     * Each receiver field is null while it is not registered; the register and unregister methods
     * use this as their guard.
     */
    HeadsetPlugReceiver headsetPlugReceiver;
    NoisyAudioStreamReceiver noisyAudioStreamReceiver;
    AudioManager audioManager;
    FragmentActivity context;

    OnHeadsetPlugListener headsetPlugListener;
    OnNoisyAudioListener noisyAudioListener;

    /**
     * Because androidx replays missed lifecycle events to a newly added observer, ON_CREATE still
     * reaches this observer when the helper is built after the activity was created.
     */
    private class LifecycleListener implements LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
        void onCreate() {
            registerHeadsetPlugReceiver();
            registerNoisyAudioStreamReceiver();
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        void onDestroy() {
            unregisterHeadsetPlugReceiver();
            unregisterNoisyAudioStreamReceiver();
            // Detaching here means the helper keeps no observer on a destroyed activity.
            context.getLifecycle().removeObserver(this);
        }
    }

    public AudioHelper(final FragmentActivity context) {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        context.getLifecycle().addObserver(new LifecycleListener());
    }

    /**
     * On API 23 and above, both inputs and outputs are scanned, and only USB headset, USB device
     * and wired headset types count; each device checked is logged until the first match. Below
     * API 23, the older AudioManager check is used instead.
     */
    public boolean isWiredHeadsetOn() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_ALL);
            for(AudioDeviceInfo device : devices)
            {
                Log.w(TAG, device.getType() + "<----->" + device.getProductName().toString());
                if ((device.getType() == AudioDeviceInfo.TYPE_USB_HEADSET)
                        || (device.getType() == AudioDeviceInfo.TYPE_USB_DEVICE)
                        || (device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET)) {
                    return true;
                }
            }
            return false;
        } else {
            return audioManager.isWiredHeadsetOn();
        }
    }

    /**
     * Returns the id of the first output-capable device of the three headset types, in the order
     * getDevices lists them. A result of 0 means none was found, or the API level is below 23.
     */
    public int getOutputHeadSetDiviceId() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            for(AudioDeviceInfo device : devices)
            {
                if (((device.getType() == AudioDeviceInfo.TYPE_USB_HEADSET)
                        || (device.getType() == AudioDeviceInfo.TYPE_USB_DEVICE)
                        || (device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET)) && device.isSink()) {
                    return device.getId();
                }
            }
            return 0;
        }
        return 0;
    }

    /**
     * Works the same way as the output lookup, but requires an input-capable device and logs the
     * name of the device it picks.
     */
    public int getInputHeadSetDiviceId() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS);
            for(AudioDeviceInfo device : devices)
            {
                if (((device.getType() == AudioDeviceInfo.TYPE_USB_HEADSET)
                        || (device.getType() == AudioDeviceInfo.TYPE_USB_DEVICE)
                        || (device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET)) && device.isSource()) {
                    Log.w(TAG, device.getProductName().toString());
                    return device.getId();
                }
            }
            return 0;
        }
        return 0;
    }

    /**
     * Scans all devices and keeps only the built-in speaker that can play sound; 0 means it was
     * not found.
     */
    public int getOutputDiviceId() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_ALL);
            for(AudioDeviceInfo device : devices)
            {
                if ((device.getType() == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER) && device.isSink()) {
                    return device.getId();
                }
            }
            return 0;
        }
        return 0;
    }

    /**
     * Picks the built-in microphone that can record; 0 means it was not found.
     */
    public int getInputDiviceId() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AudioDeviceInfo[] devices =audioManager.getDevices(AudioManager.GET_DEVICES_ALL);
            for(AudioDeviceInfo device : devices)
            {
                if (device.getType() == AudioDeviceInfo.TYPE_BUILTIN_MIC && device.isSource()) {
                    return device.getId();
                }
            }
            return 0;
        }
        return 0;
    }

    /**
     * A null listener makes plug events be logged only.
     */
    public void setOnHeadsetPlugListener(OnHeadsetPlugListener listener) {
        headsetPlugListener = listener;
    }

    public void setOnNoisyAudioListener(OnNoisyAudioListener listener) {
        noisyAudioListener = listener;
    }

    /**
     * The null check stops the same receiver from being registered twice if ON_CREATE arrives more
     * than once.
     */
    private void registerHeadsetPlugReceiver() {
        if (headsetPlugReceiver == null) {
            headsetPlugReceiver = new HeadsetPlugReceiver();
            IntentFilter headsetPlugFilter = new IntentFilter();
            headsetPlugFilter.addAction(Intent.ACTION_HEADSET_PLUG);
            context.registerReceiver(headsetPlugReceiver, headsetPlugFilter);
        }
    }

    /**
     * Setting the field back to null after unregistering lets a later call register the receiver
     * again and stops a second unregister call.
     */
    private void unregisterHeadsetPlugReceiver() {
        if (headsetPlugReceiver != null) {
            context.unregisterReceiver(headsetPlugReceiver);
            headsetPlugReceiver = null;
        }
    }

    private void registerNoisyAudioStreamReceiver() {
        if (noisyAudioStreamReceiver == null) {
            noisyAudioStreamReceiver = new NoisyAudioStreamReceiver();
            IntentFilter noisyAudioStreamFilter = new IntentFilter();
            noisyAudioStreamFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
            context.registerReceiver(noisyAudioStreamReceiver, noisyAudioStreamFilter);
        }
    }

    private void unregisterNoisyAudioStreamReceiver() {
        if (noisyAudioStreamReceiver != null) {
            context.unregisterReceiver(noisyAudioStreamReceiver);
            noisyAudioStreamReceiver = null;
        }
    }

    /**
     * ACTION_HEADSET_PLUG is a sticky broadcast, so onReceive can run right after registration
     * with the last known state. A listener set after that first delivery misses it. Missing
     * extras default to 0, and a missing name becomes an empty string for the log line.
     */
    private class HeadsetPlugReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String name = intent.getStringExtra("name");
            name = (name == null) ? "" : name;
            int state = intent.getIntExtra("state", 0);
            int microphone = intent.getIntExtra("microphone", 0);
            // State is passed through unchanged: per the platform extra, 0 means unplugged and 1
            // means plugged.
            if (headsetPlugListener != null) headsetPlugListener.onHeadsetPlug(state);
            Log.w(TAG, name + ", state = " + state + ", microphone = " + microphone);
        }
    }

    private class NoisyAudioStreamReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again even though the filter holds only this action, so any
            // other intent is ignored.
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                if (noisyAudioListener != null) noisyAudioListener.onNoisyAudio();
            }
        }
    }

    /**
     * Receives the raw "state" extra from the plug broadcast.
     */
    public interface OnHeadsetPlugListener {
        void onHeadsetPlug(int state);
    }

    public interface OnNoisyAudioListener {
        void onNoisyAudio();
    }

}
