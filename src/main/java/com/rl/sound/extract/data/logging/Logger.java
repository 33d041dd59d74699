package com.rl.sound.extract.data.logging;

import okhttp3.internal.platform.Platform;

public interface Logger {

    /**
     * A {@link Logger} defaults output appropriate for the current platform.
     */
    Logger DEFAULT = new Logger() {
        @Override
        public void log(int level, String tag, String msg) {
            // The tag is dropped; only the level and message reach OkHttp's platform logger.
            Platform.get().log(level, msg, null);
        }
    };

    void log(int level, String tag, String message);
}
