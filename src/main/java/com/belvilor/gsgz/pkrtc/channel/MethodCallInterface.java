/*
 * An empty interface with no methods, so implementing it adds no behaviour.
 */
package com.belvilor.gsgz.pkrtc.channel;

public interface MethodCallInterface {
}
