/*
 * Drives the payment and device-info channels through DartSide. It covers WeChat API registration
 * by setUpWxPayInfo, the Alipay and WeChat branches of pay on com.sing.duel.payment, the
 * permission round trip of getIMEI, and how PayResult splits its fields. PaymentSDKManager is a
 * singleton, so the WeChat test swaps its wxApi field for a recording proxy and restores the real
 * one in finally.
 */
package com.belvilor.gsgz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.belvilor.gsgz.payment.PayResult;
import com.belvilor.gsgz.payment.PaymentSDKManager;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {
    /**
     * Each pay_info field is copied to the matching PayReq field checked below. pay_type is added
     * per case.
     */
    private static final String WX_ORDER = "{\"pay_info\":{\"appid\":\"wxa\",\"partnerid\":\"p1\",\"prepayid\":\"pp1\","
            + "\"package\":\"Sign=WXPay\",\"noncestr\":\"n1\",\"timestamp\":1700000000,\"sign\":\"s1\"}}";

    @Test
    public void setUpWxPayInfoRegistersTheApiOnce() {
        DartSide dart = DartSide.start();
        // setUpWxPayInfo answers null. A second call must keep the same IWXAPI instance rather
        // than register a new one.
        assertNull(dart.call("rtcChannel", "setUpWxPayInfo", new JSONObject()));
        IWXAPI api = PaymentSDKManager.getInstance().getWxApi();
        assertNotNull(api);
        dart.call("rtcChannel", "setUpWxPayInfo", new JSONObject());
        assertSame(api, PaymentSDKManager.getInstance().getWxApi());
    }

    @Test
    public void alipayAnswersTheSdkStatus() throws Exception {
        DartSide dart = DartSide.start();
        Object status = dart.call("com.sing.duel.payment", "pay",
                new JSONObject("{\"pay_type\":1,\"pay_info\":\"app_id=1&biz_content=x&sign=s\"}"));
        // The answer is a status string of digits. Any value except 9000 passes, so the check does
        // not depend on which status the SDK reports under Robolectric.
        assertTrue(String.valueOf(status), String.valueOf(status).matches("\\d+"));
        assertNotEquals("9000", status);
    }

    @Test
    public void wechatOrderBecomesThePayReqAndOtherTypesPayNothing() throws Exception {
        DartSide dart = DartSide.start();
        dart.call("rtcChannel", "setUpWxPayInfo", new JSONObject());
        PaymentSDKManager manager = PaymentSDKManager.getInstance();
        IWXAPI real = manager.getWxApi();
        List<Object> sent = new ArrayList<>();
        // The proxy records the argument of every sendReq. It returns false from boolean methods
        // and null from all others, so no real WeChat request is sent.
        ReflectionHelpers.setField(manager, "wxApi", Proxy.newProxyInstance(IWXAPI.class.getClassLoader(),
                new Class<?>[]{IWXAPI.class}, (p, m, a) -> {
                    if (m.getName().equals("sendReq")) sent.add(a[0]);
                    return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
                }));
        try {
            assertNull(dart.call("com.sing.duel.payment", "pay", new JSONObject(WX_ORDER).put("pay_type", 2)));
            // The first recorded request must be a PayReq with every pay_info field carried over.
            // For example, the numeric timestamp 1700000000 arrives as the string timeStamp.
            PayReq req = (PayReq) sent.get(0);
            assertEquals("wxa|p1|pp1|Sign=WXPay|n1|1700000000|s1", String.join("|", req.appId, req.partnerId,
                    req.prepayId, req.packageValue, req.nonceStr, req.timeStamp, req.sign));
            // Pay types 0 and 3 must each end in a DartError. The later size check of 1 shows that
            // neither reached sendReq.
            for (int type : new int[]{0, 3}) {
                try {
                    dart.call("com.sing.duel.payment", "pay", new JSONObject(WX_ORDER).put("pay_type", type));
                    fail();
                } catch (DartSide.DartError expected) {
                }
            }
            assertEquals(1, sent.size());
        } finally {
            ReflectionHelpers.setField(manager, "wxApi", real);
        }
    }

    @Test
    public void getImeiAsksForThePermissionThenAnswersTheDevice() {
        DartSide dart = DartSide.start();
        // Without READ_PHONE_STATE the call answers null and requests the permission with request
        // code 5. After the grant, the same call returns the shadowed IMEI.
        assertNull(dart.call("com.sing.duel.common", "getIMEI", null));
        assertEquals(5, shadowOf(dart.activity).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) dart.activity.getSystemService(Context.TELEPHONY_SERVICE)).setImei("861234567890123");
        assertEquals("861234567890123", dart.call("com.sing.duel.common", "getIMEI", null));
    }

    @Test
    public void payResultReadsEachField() {
        // Values are taken from inside their outer braces, keeping semicolons and nested braces.
        // For example, result={{"k":"v;w"}} yields {"k":"v;w"}. A missing key or null input yields
        // null.
        PayResult r = new PayResult("resultStatus={6001};memo={a;b={c}};result={{\"k\":\"v;w\"}}");
        assertEquals("6001", r.getResultStatus());
        assertEquals("{\"k\":\"v;w\"}", r.getResult());
        assertNull(new PayResult("memo={x}").getResultStatus());
        assertNull(new PayResult(null).getResult());
    }
}
