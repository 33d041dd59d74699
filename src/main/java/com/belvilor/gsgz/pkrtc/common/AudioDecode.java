/*
 * Converts a list of MP3 files to WAV one after another with FFmpeg, then starts playback on the
 * UI thread. decodeMp3 stores the list and resets index. converMp3toWav runs one conversion, and
 * its success callback advances index and calls converMp3toWav again, so files are converted in
 * sequence rather than in parallel. The singleton's pathlist and index are shared, so calling
 * decodeMp3 again while a chain is running resets the position that chain reads.
 */
package com.belvilor.gsgz.pkrtc.common;

import android.widget.Toast;

import com.mobile.ffmpeg.util.FFmpegAsyncUtils;
import com.mobile.ffmpeg.util.FFmpegExecuteCallback;
import com.belvilor.gsgz.SingDuelApp;
import com.belvilor.gsgz.pkrtc.play.PKPlayer;

import java.io.File;
import java.util.List;

import org.webrtc.ali.ThreadUtils;

/**
 * 用于音频解码
 */
public class AudioDecode {

    private List<String> pathlist;
    private FFmpegAsyncUtils asyncTask;
    private int index = 0;

    //单例模式

    public static AudioDecode getInstance(){
        synchronized (AudioDecode.class){
            return Single.audioDecode;
        }
    }

    private static class Single{
        private static AudioDecode audioDecode = new AudioDecode();
    }


    private AudioDecode() {
        asyncTask = new FFmpegAsyncUtils();
    }

    /**
     * The list must not be empty: index 0 is read at once, so an empty list throws
     * IndexOutOfBoundsException.
     */
    public void decodeMp3(List<String> pathlist) {
        this.pathlist = pathlist;
        index = 0;
        converMp3toWav();
    }

    private void converMp3toWav(){
        // Removes any WAV file left from an earlier run before converting.
        File file = new File(pathlist.get(index).replaceAll("mp3$", "wav"));
        if (file.exists()) {
            file.delete();
        }
        // Only the extension changes: "/mp3/a.mp3" becomes "/mp3/a.wav".
        String[] cmd = transformAudio(pathlist.get(index), pathlist.get(index).replaceAll("mp3$", "wav"));
        FFmpegAsyncUtils fFmpegAsyncUtils = new FFmpegAsyncUtils();
        fFmpegAsyncUtils.setCallback(new FFmpegExecuteCallback() {
            @Override
            public void onFFmpegStart() {

            }

            @Override
            public void onFFmpegSucceed(String data) {
                // index is advanced before the check. For a list of 3, the callbacks convert
                // indexes 1 and 2, and at index 3 playSing is chosen because the size is not 1.
                index++;
                if (index < pathlist.size()) {
                    converMp3toWav();
                } else {
                    // A list of size 1 starts playRobit and any longer list starts playSing. The
                    // choice depends only on the list size, not on the files' contents.
                    if (pathlist.size() == 1) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                 PKPlayer.getInstance().playRobit();
                            }
                        });
                    } else {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                PKPlayer.getInstance().playSing();
                            }
                        });
                    }
                }
            }

            @Override
            public void onFFmpegCancel() {

            }

            @Override
            public void onFFmpegProgress(Integer progress) {

            }

            // On failure the chain stops: index is not advanced, neither player method runs, and
            // only a short toast is shown.
            @Override
            public void onFFmpegFailed(String data) {
                Toast.makeText(SingDuelApp.getSingDuelApp(), "音频转码失败，请尝试重启应用", Toast.LENGTH_SHORT).show();
            }
        });
        // Each step creates a new FFmpegAsyncUtils with its own callback and passes the single
        // command as a one-row command array.
        fFmpegAsyncUtils.execute(new String[][]{cmd});
    }


    /**
     * @param oldAudioPath example  xxxxx/xx.aac
     * @param newAudioPath example  xxxxx/xx.mp3
     * @return commands
     */
    public static String[] transformAudio(String oldAudioPath, String newAudioPath) {
        // Each path is one argument, spaces and all. -y lets ffmpeg overwrite the output.
        // ("a.mp3", "a.wav") gives ["-y", "-i", "a.mp3", "a.wav"].
        return new String[]{"-y", "-i", oldAudioPath, newAudioPath};
    }
}
