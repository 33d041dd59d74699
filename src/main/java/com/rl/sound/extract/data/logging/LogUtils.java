package com.rl.sound.extract.data.logging;

class LogUtils {
    /**
     * Throwing here blocks instantiation even through a subclass, so only the static method is
     * usable.
     */
    protected LogUtils() {
        throw new UnsupportedOperationException();
    }

    static void log(int level, String tag, String message) {
        java.util.logging.Logger logger = java.util.logging.Logger.getLogger(tag);
        // 4 is the info level; everything else is logged as a warning
        if (level != 4) {
            logger.log(java.util.logging.Level.WARNING, message);
        } else {
            logger.log(java.util.logging.Level.INFO, message);
        }

    }
}
