/*
 * Hosts the Flutter app in an Android activity, adding nothing to FlutterActivity's default
 * behavior.
 */
package com.rensaren.sing_duel

import io.flutter.embedding.android.FlutterActivity

class MainActivity: FlutterActivity() {
}
