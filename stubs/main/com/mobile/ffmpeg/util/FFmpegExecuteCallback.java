// Stands in for the FFmpeg wrapper library's callback interface (com.mobile.ffmpeg.util), which is
// not served; the members are those AudioDecode implements.
package com.mobile.ffmpeg.util;

public interface FFmpegExecuteCallback {
    void onFFmpegStart();

    void onFFmpegSucceed(String data);

    void onFFmpegCancel();

    void onFFmpegProgress(Integer progress);

    void onFFmpegFailed(String data);
}
