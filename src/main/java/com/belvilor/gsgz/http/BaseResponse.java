package com.belvilor.gsgz.http;

/**
 * The log server's reply; nothing reads it.
 */
public class BaseResponse {
}
