/*
 * Offers a static info-logging call whose body is empty, so calls to it have no effect.
 */
package com.common.android.ads.tools;

public class AdsLog {

    public static void logi(String tag,String msg){
    }
}
