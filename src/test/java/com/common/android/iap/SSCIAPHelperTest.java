/*
 * Exercises SSCIAPHelper's purchase, consume and query paths for Java, Unity and Cocos2d-x callers
 * under Robolectric. start() follows a game's steps in order: engine, platform code, construction,
 * initIAP, optional native init and public key, then setup. Results collect in mResults,
 * mPurchases and mInventory through the listeners, or in mUnity as "object.method:message"
 * strings. PaidStore.install with a private key makes purchases succeed when that key matches the
 * public key given in start(), and fail verification when it does not. ShadowSSCIAPHelper logs
 * what the natives receive, so the Cocos2d-x test can check their order and arguments.
 */
package com.common.android.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.PaidStore;
import com.common.android.analyticscenter.listener.UnityMessageListener;
import com.common.android.analyticscenter.utils.AppPlateform;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SSCIAPHelperTest.ShadowSSCIAPHelper.class)
public class SSCIAPHelperTest {
    /** The game's C++ side: records what the Cocos2d-x natives receive. */
    @Implements(SSCIAPHelper.class)
    public static class ShadowSSCIAPHelper {
        /**
         * Native calls in order, written as "name args". The list is static, because each helper
         * gets its own shadow object, and setUp clears it.
         */
        static final List<String> calls = new ArrayList<String>();

        /**
         * Each override replaces a native method, so the call is logged instead of going through
         * JNI.
         */
        @Implementation
        protected void nativeInit() {
            calls.add("nativeInit");
        }

        @Implementation
        protected void nativeFinalize() {
            calls.add("nativeFinalize");
        }

        @Implementation
        protected void NativeSetupFinished(boolean result) {
            calls.add("NativeSetupFinished " + result);
        }

        @Implementation
        protected void purchaseFailed(int errorCode) {
            calls.add("purchaseFailed " + errorCode);
        }

        @Implementation
        protected void consumeFailed(int errorCode, String itemName) {
            calls.add("consumeFailed " + errorCode + " " + itemName);
        }

        /**
         * Arrays.toString makes an empty result read "querySuccess []".
         */
        @Implementation
        protected void querySuccess(String[] purchases) {
            calls.add("querySuccess " + Arrays.toString(purchases));
        }
    }

    /**
     * Shared by all tests, so a 1024-bit RSA pair is generated once per JVM instead of once per
     * test.
     */
    private static KeyPair sKeys;
    /**
     * Set by start(). tearDown calls destory on it, so every test must call start().
     */
    private SSCIAPHelper mIap;
    private final List<String> mUnity = new ArrayList<String>();
    /**
     * Results from every listener, in arrival order. start() removes the setup result, so index 0
     * holds the first call the test makes itself.
     */
    private final List<IapResult> mResults = new ArrayList<IapResult>();
    private final List<PurchaseBean> mPurchases = new ArrayList<PurchaseBean>();
    /**
     * The last inventory handed to mQueryListener.
     */
    private Inventory mInventory;

    private final OnPurchaseListener mPurchaseListener = new OnPurchaseListener() {
        @Override
        public void onIabPurchaseFinished(IapResult result, PurchaseBean info) {
            mResults.add(result);
            mPurchases.add(info);
        }
    };
    private final OnQueryListener mQueryListener = new OnQueryListener() {
        @Override
        public void onQueryInventoryFinished(IapResult result, Inventory inventory) {
            mResults.add(result);
            mInventory = inventory;
        }
    };

    @Before
    public void setUp() {
        // PaidStore is static, so it is uninstalled both before and after each test; a key
        // installed in one test would otherwise make the next test's purchases succeed.
        ShadowSSCIAPHelper.calls.clear();
        PaidStore.uninstall();
    }

    @After
    public void tearDown() {
        mIap.destory();
        PaidStore.uninstall();
    }

    /**
     * Creates a fresh pair on each call. Tests use it directly to get a private key that does not
     * match the public key given to the helper.
     */
    private static KeyPair newKeys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        return generator.generateKeyPair();
    }

    /**
     * Creates the shared pair lazily on first use, then returns the same pair every time.
     */
    private static KeyPair keys() throws Exception {
        if (sKeys == null) {
            sKeys = newKeys();
        }
        return sKeys;
    }

    /**
     * Delivers everything posted to the main looper. Billing answers and listener callbacks arrive
     * only after this call.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A game starts purchases: platform, engine, initIAP, public key, setup. */
    private void start(int platformCode, int engine, boolean setup) throws Exception {
        // The engine and the platform code are static settings, so they are set before the helper
        // is constructed.
        AppPlateform.setPlateform(engine);
        SSCIAPHelper.platformCode = platformCode;
        mIap = new SSCIAPHelper(Robolectric.buildActivity(Activity.class).setup().get());
        mIap.setGameObjName("Store");
        mIap.setUnityMessageListener(new UnityMessageListener() {
            @Override
            public void sendMessage(String gameObjectName, String methodName, String message) {
                mUnity.add(gameObjectName + "." + methodName + ":" + message);
            }
        });
        // initIAP runs before setup. Cocos2d-x games also call initNativeEnv, which logs
        // "nativeInit" ahead of the setup result.
        mIap.initIAP();
        if (engine == AppPlateform.COCOS2DX) {
            mIap.initNativeEnv();
        }
        // Only code 32 gets a public key. It is the X.509 encoding of the shared pair's public
        // half, Base64 without line breaks, and it is the counterpart of the private key PaidStore
        // is given.
        if (platformCode == 32) {
            mIap.setPublicKey(Base64.encodeToString(keys().getPublic().getEncoded(), Base64.NO_WRAP));
        }
        // The setup result is delivered on the main looper, so idle() must run before the result
        // is checked and removed from mResults.
        if (setup) {
            mIap.setSetupBillingListener(new OnSetupListener() {
                @Override
                public void onIabSetupFinished(IapResult result) {
                    mResults.add(result);
                }
            });
            mIap.onStartSetupBilling();
            idle();
            assertTrue(mResults.remove(0).isSuccess());
        }
    }

    @Test
    public void googlePlayPurchaseEndsUnpaid() throws Exception {
        start(32, AppPlateform.UNITY3D, true);
        // With no PaidStore installed, the purchase comes back cancelled. The listener sees
        // USER_CANCELED, and the Unity path sends OnPurchaseFailed with the text "User cancelled".
        mIap.onPurchase("coins", SSCIAPHelper.SKU_TYPE_UNMANAGE, mPurchaseListener);
        idle();
        assertEquals(ResponseCode.USER_CANCELED, mResults.get(0).getResponse());

        mIap.onPurchase_Native("coins", SSCIAPHelper.SKU_TYPE_UNMANAGE);
        idle();
        assertEquals(Arrays.asList("Store.OnPurchaseFailed:User cancelled"), mUnity);
    }

    @Test
    public void paidManagedItemIsRestoredFromLocalDatabase() throws Exception {
        PaidStore.install(keys().getPrivate());
        start(32, AppPlateform.UNITY3D, true);
        // Buys the managed item through the Unity path, so success shows up as an
        // OnPurchaseSuccess message, not as a listener result.
        mIap.onPurchase_Native("noads", SSCIAPHelper.SKU_TYPE_MANAGE);
        idle();
        // The store forgets the purchase: only the local database still knows it.
        PaidStore.uninstall();
        // true asks for a restore. The expected order is the purchase success first, then
        // OnRestoreSuccess for the same sku.
        mIap.onQuery_Native(true);
        idle();
        assertEquals(Arrays.asList("Store.OnPurchaseSuccess:noads", "Store.OnRestoreSuccess:noads"), mUnity);
    }

    @Test
    public void paidUnmanagedItemIsConsumed() throws Exception {
        PaidStore.install(keys().getPrivate());
        start(32, AppPlateform.ANDROID, true);
        // A paid unmanaged purchase succeeds and reports the requested sku. A later query finds no
        // purchases, so the item was consumed after it was bought.
        mIap.onPurchase("coins", SSCIAPHelper.SKU_TYPE_UNMANAGE, mPurchaseListener);
        idle();
        assertTrue(mResults.get(0).isSuccess());
        assertEquals("coins", mPurchases.get(0).getSku());

        mIap.onQuery(false, mQueryListener);
        idle();
        assertTrue(mResults.get(1).isSuccess());
        assertTrue(mInventory.getAllPurchases().isEmpty());
    }

    @Test
    public void purchaseWithBadSignatureIsNotPaid() throws Exception {
        // Signs with a fresh pair whose private key does not match the public key from start().
        // The purchase fails with VERIFICATION_FAILED, and the following query shows nothing was
        // kept.
        PaidStore.install(newKeys().getPrivate());
        start(32, AppPlateform.ANDROID, true);
        mIap.onPurchase("noads", SSCIAPHelper.SKU_TYPE_MANAGE, mPurchaseListener);
        idle();
        assertEquals(ResponseCode.VERIFICATION_FAILED, mResults.get(0).getResponse());

        mIap.onQuery(false, mQueryListener);
        idle();
        assertTrue(mInventory.getAllPurchases().isEmpty());
    }

    @Test
    public void purchaseBeforeSetupOrWithoutNetworkFails() throws Exception {
        // Without a setup listener, both purchases fail before setup: the listener gets
        // BILLING_NOT_SETUP and Unity gets "Billing not set up".
        start(32, AppPlateform.UNITY3D, false);
        mIap.onPurchase("coins", SSCIAPHelper.SKU_TYPE_UNMANAGE, mPurchaseListener);
        mIap.onPurchase_Native("coins", SSCIAPHelper.SKU_TYPE_UNMANAGE);
        mIap.onStartSetupBilling();
        // This idle() completes setup, so the next pair of purchase calls can fail only for lack
        // of a network.
        idle();
        ConnectivityManager cm = (ConnectivityManager) mIap.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the helper treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        mIap.onPurchase("coins", SSCIAPHelper.SKU_TYPE_UNMANAGE, mPurchaseListener);
        mIap.onPurchase_Native("coins", SSCIAPHelper.SKU_TYPE_UNMANAGE);
        idle();
        // Four purchases were started but only two listener results are expected, because the
        // Unity calls report through mUnity instead.
        assertEquals(ResponseCode.BILLING_NOT_SETUP, mResults.get(0).getResponse());
        assertEquals(ResponseCode.NO_NETWORK, mResults.get(1).getResponse());
        assertEquals(Arrays.asList("Store.OnPurchaseFailed:Billing not set up", "Store.OnPurchaseFailed:No network"),
                mUnity);
    }

    @Test
    public void amazonPurchaseEndsUnpaidAndRestoresNothing() throws Exception {
        // With code 33 the purchase fails with no specific code. A query without restore sends
        // OnNoRestore with an empty message, because the user owns nothing.
        start(33, AppPlateform.UNITY3D, true);
        mIap.onPurchase("coins", SSCIAPHelper.SKU_TYPE_UNMANAGE, mPurchaseListener);
        idle();
        assertFalse(mResults.get(0).isSuccess());

        mIap.onPurchase_Native("coins", SSCIAPHelper.SKU_TYPE_UNMANAGE);
        idle();
        mIap.onQuery_Native(false);
        idle();
        assertEquals(Arrays.asList("Store.OnPurchaseFailed:Error", "Store.OnNoRestore:"), mUnity);

        final List<IapResult> consumed = new ArrayList<IapResult>();
        // The consume answer is read with no idle() in between, so it must arrive synchronously.
        // Its response is 3.
        mIap.onConsumePurchase(new PurchaseBean("coins"), new OnConsumeListener() {
            @Override
            public void onConsumeFinished(PurchaseBean purchase, IapResult result) {
                consumed.add(result);
            }
        });
        assertEquals(3, consumed.get(0).getResponse()); // Amazon has no consume
    }

    @Test
    public void cocos2dxNativesReceiveResults() throws Exception {
        // Cocos2d-x results go only to the shadowed natives, in this order: setup true, the unpaid
        // purchase as purchaseFailed 1, consuming an item never bought as consumeFailed 8 with its
        // name, an empty query, then nativeFinalize from destory.
        start(32, AppPlateform.COCOS2DX, true);
        mIap.onPurchase_Native("coins", SSCIAPHelper.SKU_TYPE_UNMANAGE);
        idle();
        mIap.onConsumePurchase_native("coins");
        idle();
        mIap.onQuery_Native(false);
        idle();
        mIap.destory();
        assertEquals(Arrays.asList("nativeInit", "NativeSetupFinished true", "purchaseFailed 1",
                "consumeFailed 8 coins", "querySuccess []", "nativeFinalize"), ShadowSSCIAPHelper.calls);
    }
}
