// Stands in for the FFmpeg wrapper library's async runner (com.mobile.ffmpeg.util), which is not
// served. A small working replacement: it understands "-y -i in.mp3 out.wav", decodes the MP3 with
// the served javazoom jlayer and writes a 16-bit PCM WAV. Commands run off the main thread; the
// callback is called on the main thread, as an AsyncTask would.
package com.mobile.ffmpeg.util;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

/**
 * Unlike ffmpeg, which runs any command line, this class only turns one MP3 input into a WAV
 * output for each command it is given.
 */
public class FFmpegAsyncUtils {
    private FFmpegExecuteCallback callback;
    private final Handler main = new Handler(Looper.getMainLooper());

    public void setCallback(FFmpegExecuteCallback callback) {
        this.callback = callback;
    }

    public void execute(final String[]... commands) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFFmpegStart();
                }
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                String out = null;
                try {
                    for (int i = 0; i < commands.length; i++) {
                        out = convert(commands[i]);
                        final int progress = (i + 1) * 100 / commands.length;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFFmpegProgress(progress);
                            }
                        });
                    }
                    final String result = out;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFFmpegSucceed(result);
                        }
                    });
                } catch (final Exception e) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFFmpegFailed(String.valueOf(e.getMessage()));
                        }
                    });
                }
            }
        }, "FFmpegAsyncUtils").start();
    }

    private void post(final Runnable r) {
        if (callback != null) {
            main.post(r);
        }
    }

    /**
     * Runs one "-y -i in out" command and returns the output path.
     */
    private static String convert(String[] cmd) throws Exception {
        String in = null;
        String out = null;
        // Unlike ffmpeg, option values are not skipped. Any argument without a leading dash, such
        // as the 44100 in "-ar 44100", is taken as the output path, and the last such argument
        // wins.
        for (int i = 0; i < cmd.length; i++) {
            if ("-i".equals(cmd[i]) && i + 1 < cmd.length) {
                in = cmd[++i];
            } else if (!cmd[i].startsWith("-")) {
                out = cmd[i];
            }
        }
        if (in == null || out == null) {
            throw new IllegalArgumentException("unsupported command");
        }
        File input = new File(in);
        if (!input.isFile()) {
            throw new IOException(in + ": No such file or directory");
        }
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        int rate = 0;
        int channels = 0;
        InputStream is = new BufferedInputStream(new FileInputStream(input));
        Bitstream bitstream = new Bitstream(is);
        try {
            Decoder decoder = new Decoder();
            Header header;
            // Only MPEG audio is decoded here, through jlayer, whereas ffmpeg reads many input
            // formats.
            while ((header = bitstream.readFrame()) != null) {
                SampleBuffer buffer = (SampleBuffer) decoder.decodeFrame(header, bitstream);
                rate = buffer.getSampleFrequency();
                channels = buffer.getChannelCount();
                short[] s = buffer.getBuffer();
                for (int i = 0; i < buffer.getBufferLength(); i++) {
                    pcm.write(s[i] & 0xff);
                    pcm.write((s[i] >> 8) & 0xff);
                }
                bitstream.closeFrame();
            }
        } finally {
            bitstream.close();
        }
        if (pcm.size() == 0) {
            throw new IOException(in + ": Invalid data found when processing input");
        }
        // The output is always a 16-bit PCM WAV, whatever the path's extension; ffmpeg picks the
        // output format from the extension.
        OutputStream os = new FileOutputStream(out);
        try {
            writeWavHeader(os, pcm.size(), rate, channels);
            pcm.writeTo(os);
        } finally {
            os.close();
        }
        return out;
    }

    private static void writeWavHeader(OutputStream os, int dataLength, int rate, int channels) throws IOException {
        int blockAlign = channels * 2;
        os.write("RIFF".getBytes("US-ASCII"));
        writeInt(os, 36 + dataLength);
        os.write("WAVEfmt ".getBytes("US-ASCII"));
        writeInt(os, 16);
        writeShort(os, 1);
        writeShort(os, channels);
        writeInt(os, rate);
        writeInt(os, rate * blockAlign);
        writeShort(os, blockAlign);
        writeShort(os, 16);
        os.write("data".getBytes("US-ASCII"));
        writeInt(os, dataLength);
    }

    private static void writeInt(OutputStream os, int v) throws IOException {
        writeShort(os, v);
        writeShort(os, v >> 16);
    }

    private static void writeShort(OutputStream os, int v) throws IOException {
        os.write(v & 0xff);
        os.write((v >> 8) & 0xff);
    }
}
