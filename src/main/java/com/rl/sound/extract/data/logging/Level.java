/*
 * Enumerates four logging detail levels, declared in order from NONE to BODY.
 */
package com.rl.sound.extract.data.logging;

/**
 * @Description: 日志类别
 */
public enum Level {

    NONE,

    BASIC,

    HEADERS,

    BODY,
}
