/*
 * Keeps one shared accompaniment configuration and applies incoming JSON settings to the RTC
 * engine's audio accompaniment. updateConfig parses the JSON and drops it when no path is given.
 * It pushes each volume to the engine only when it differs from the stored value, and picks a
 * playback call by comparing the requested state with the stored one. The constructor calls
 * resetConfig, so the stored state starts at 3 and each volume at 50.
 */
package com.belvilor.gsgz.pkrtc;

import com.belvilor.gsgz.pkrtc.bean.AcommpanyConfig;

import org.json.JSONObject;

public class PKAliRtcAcommpany {
    /**
     * Public and mutable, so every caller that reads or changes it shares the singleton's one
     * copy.
     */
    public AcommpanyConfig config = new AcommpanyConfig();
    private PKAliRtcAcommpany() {
        resetConfig();
    }

    /**
     * The holder class loads on the first call, so the instance is built then, once, under
     * class-initialisation locking.
     */
    public static PKAliRtcAcommpany getInstance() {
        return PKAliRtcAcommpany.Single.pkAliRtcAcommpany;
    }

    private static class Single {
        private static PKAliRtcAcommpany pkAliRtcAcommpany = new PKAliRtcAcommpany();

    }


    public void updateConfig(JSONObject jsonObject) {
        AcommpanyConfig acommpanyConfig = AcommpanyConfig.jsonToAcommpanyConfig(jsonObject);
        // Settings without a path are dropped whole, so none of their volumes or state are
        // applied.
        if(acommpanyConfig.getPath() == null) {
            return;
        }
        if(acommpanyConfig.getAudioAccompanyVolume() != config.getAudioAccompanyVolume()) {
            config.setAudioAccompanyVolume(acommpanyConfig.getAudioAccompanyVolume());
            PKAliRtcEngine.getInstance().getAliRtcEngine().setAudioAccompanyVolume(config.getAudioAccompanyVolume());
        }
        if(acommpanyConfig.getAudioAccompanyPlayoutVolume() != config.getAudioAccompanyPlayoutVolume()) {
            config.setAudioAccompanyPlayoutVolume(acommpanyConfig.getAudioAccompanyPlayoutVolume());
            PKAliRtcEngine.getInstance().getAliRtcEngine().setAudioAccompanyPlayoutVolume(config.getAudioAccompanyPlayoutVolume());
        }
        if(acommpanyConfig.getAudioAccompanyPublishVolume() != config.getAudioAccompanyPublishVolume()) {
            config.setAudioAccompanyPublishVolume(acommpanyConfig.getAudioAccompanyPublishVolume());
            PKAliRtcEngine.getInstance().getAliRtcEngine().setAudioAccompanyPublishVolume(config.getAudioAccompanyPublishVolume());
        }
        // The path is only stored here; the engine gets it when a request for state 1 arrives
        // while the stored state is 3.
        if(!acommpanyConfig.getPath().equals(config.getPath())) {
            config.setPath(acommpanyConfig.getPath());
        }
        if(acommpanyConfig.getBackgroundSongId() != config.getBackgroundSongId()) {
            config.setBackgroundSongId(acommpanyConfig.getBackgroundSongId());
        }
        // State: 1 = playing, 2 = paused, 3 = stopped
        if(acommpanyConfig.getState() != config.getState()) {
            // Example: stored 2 and requested 1 resumes; stored 3 and requested 1 starts the
            // stored path; stored 3 and requested 2 does nothing.
            if(acommpanyConfig.getState() == 1) {
                if(config.getState() == 2) {
                    PKAliRtcEngine.getInstance().getAliRtcEngine().resumeAudioAccompany();
                }else if(config.getState() == 3) {
                    PKAliRtcEngine.getInstance().getAliRtcEngine().startAudioAccompany(config.getPath(), false, false, 1);
                }
            }else if(acommpanyConfig.getState() == 2) {
                if(config.getState() == 1) {
                    PKAliRtcEngine.getInstance().getAliRtcEngine().pauseAudioAccompany();
                }
            }else if(acommpanyConfig.getState() == 3) {
                if(config.getState() == 1 || config.getState() == 2) {
                    PKAliRtcEngine.getInstance().getAliRtcEngine().stopAudioAccompany();
                }
            }
        }
    }

    /**
     * Leaves the path as it is and sends nothing to the engine.
     */
    public void resetConfig() {
        config.setState(3);
        config.setBackgroundSongId(0);
        config.setAudioAccompanyVolume(50);
        config.setAudioAccompanyPublishVolume(50);
        config.setAudioAccompanyPlayoutVolume(50);
    }
}
