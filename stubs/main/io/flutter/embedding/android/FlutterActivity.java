// Stand-in for Flutter's io.flutter.embedding.android.FlutterActivity: builds a FlutterEngine,
// registers the app's plugins through GeneratedPluginRegistrant (looked up by name) and attaches
// ActivityAware plugins to this activity. No Flutter view is drawn.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.Log;
import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {
    private static final String TAG = "FlutterActivity";
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine(this);
        try {
            Class.forName("io.flutter.plugins.GeneratedPluginRegistrant")
                    .getDeclaredMethod("registerWith", FlutterEngine.class)
                    .invoke(null, flutterEngine);
        } catch (Exception e) {
            Log.e(TAG, "Could not register plugins through GeneratedPluginRegistrant", e);
        }
        flutterEngine.getPlugins().attachToActivity(this);
    }

    /** Public here so the host (Dart side) can reach the engine's messenger. */
    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }
}
