/*
 * Registers the app's native bridges when the plugin attaches to a Flutter engine. It obtains the
 * RTC channel singleton, then builds a payment wrapper (stored on the application object) and a
 * common wrapper. Each is bound to the engine's binary messenger under its own channel name.
 * Attaching to an activity records that activity on the application.
 */
package com.belvilor.gsgz;

import com.belvilor.gsgz.pkrtc.PKRTCChannel;

import io.flutter.Log;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;

public class PkSingDuelPlugin implements FlutterPlugin, ActivityAware {


  @Override
  public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {

    Log.d("PkSingDuelPlugin", "<---onAttachedToEngine--->");

    BinaryMessenger binaryMessenger = flutterPluginBinding.getBinaryMessenger();

    // Each setup step is tried a second time in its catch block; an exception from the second try
    // propagates out of this callback.
    try{
      PKRTCChannel.getInstance(binaryMessenger);
    }catch (Exception ex){
      PKRTCChannel.getInstance(binaryMessenger);

    }

    try {
      PayWrapper payWrapper = new PayWrapper(binaryMessenger,"com.sing.duel.payment");
      SingDuelApp.getSingDuelApp().setPayWrapper(payWrapper);
    }catch (Exception ex){
      PayWrapper payWrapper = new PayWrapper(binaryMessenger,"com.sing.duel.payment");
      SingDuelApp.getSingDuelApp().setPayWrapper(payWrapper);
    }

    try {
      new CommonWrapper(binaryMessenger,"com.sing.duel.common");
    }catch (Exception ex){
      new CommonWrapper(binaryMessenger,"com.sing.duel.common");
    }

  }

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {
  }

  @Override
  public void onAttachedToActivity(ActivityPluginBinding binding) {
    // The detach and reattach callbacks below leave this stored activity unchanged.
    SingDuelApp.getSingDuelApp().setCurrentActivity(binding.getActivity());
    Log.d("PkSingDuelPlugin", "<---onAttachedToActivity--->");


  }

  @Override
  public void onDetachedFromActivityForConfigChanges() {

  }

  @Override
  public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {

  }

  @Override
  public void onDetachedFromActivity() {

  }
}
