/*
 * Collects device and app attributes for analytics events, hashes identifiers, and sends queued
 * events to a server as HTTP GET requests. cacheAnalytics appends event text to a UTF-8 file in
 * the app cache directory, where each line is one query string. sendAndClearAnalytics reads that
 * file, hands it to sendDataByGet, and deletes the file only when nothing is left unsent. Each
 * accepted request is passed to logAccessData, which, once enabled through setAccessLogAvailable,
 * keeps ten timestamped entries in a static buffer before appending them to a dated file on
 * external storage. The cache file and the log buffer are shared static state, guarded by the
 * class lock that the synchronized methods hold.
 */
package com.common.android.analytics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;

import com.common.android.analyticscenter.utils.AndriodUUIDHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AnalyticsUtils {
    private static final String TAG = "AnalyticsUtils";
    public static final String STR_DOMAIN = "ServerBaseUrl";
    /**
     * When non-null, getAnalyticsUrl returns this value unchanged and skips the manifest lookup;
     * setTestUrl sets it, and null restores the normal path.
     */
    private static String testUrl = null; 
    /**
     * Appended directly to the base URL, so the trailing '?' makes each cached line become the
     * query string of its own request.
     */
    private static String analyticsUrl = "/cds/1x1.png?"; //CDS上报的地址,
    private static String cacheFileName = "MkAnalyticsCache.txt"; //打点数据在发送给服务器之前，先写到本地缓存文件中
    private static StringBuffer accessLog = null; //打点数据上报的访问日志的缓存, 访问日志的目录在/MkLogs/下, 访问日志的文件名由当前日期+accessLogFileName构成.
    private static String accessLogFileName = "MkCdsAccessLog.txt";
    private static boolean accessLogAvailable = false; //写日志功能是否可用
    private static int logCount = 0; //每10条日志信息往日志文件里写一次信息
    
    
	/**
	 * Returns 32 lowercase hex characters from the MD5 digest of the platform-default encoding of
	 * s, or null if the algorithm is unavailable.
	 */
	public static String MD5(String s) {     
		String resultString = null;     
		try {     
		      MessageDigest md = MessageDigest.getInstance("MD5");     
		      md.update(s.getBytes());     
		      resultString = bytes2Hex(md.digest());
		    } catch (NoSuchAlgorithmException e) {         
		    	e.printStackTrace();     
		    }     
		    return resultString; 
	}
	
	/**
	 * Same as MD5 but with SHA-1, giving 40 hex characters; session IDs and the UDID are built
	 * from it.
	 */
	public static String SHA1(String s) {     
		String resultString = null;     
		try {     
		      MessageDigest md = MessageDigest.getInstance("SHA-1");     
		      md.update(s.getBytes());     
		      resultString = bytes2Hex(md.digest());
		    } catch (NoSuchAlgorithmException e) {         
		    	e.printStackTrace();     
		    }     
		    return resultString; 	
	}
	

	
	/**
	 * Masks each byte with 0xFF so negative bytes become 0..255, then left-pads single digits:
	 * byte -1 gives "ff", byte 10 gives "0a", so the output is always two characters per byte.
	 */
	public static String bytes2Hex(byte[] bts) {
    	String des = "";
    	String tmp = null;
    	for (int i = 0; i < bts.length; i++) {
    		tmp = (Integer.toHexString(bts[i] & 0xFF));
    		if (tmp.length() == 1) {
    			des += "0";
    		}
    		des += tmp;
    	}
    	return des;
    }
	
	
	/**
	 * Static synchronized, so it shares the class lock with sendAndClearAnalytics and a send
	 * cannot read or delete the file while an append is half done.
	 */
	public static synchronized void cacheAnalytics(Context context,String analytics){
		Log.d(TAG, "------>cache:" + analytics);
		String cacheFilePath = context.getCacheDir().getAbsolutePath() + File.separator + cacheFileName;		
		File cacheFile = new File(cacheFilePath);		
		if(!cacheFile.exists()){
			try {
				cacheFile.createNewFile();
			} catch (IOException e) {				
				e.printStackTrace();
			}	
		}
		
		try {
			// Opens in append mode and adds no separator, so the caller must end each event with
			// the line separator or sendDataByGet will merge it into the next line.
			FileOutputStream fos = new FileOutputStream(cacheFile, true);
            OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
            osw.write(analytics);
            osw.flush();
            fos.close();
            Log.d(TAG, "------>cache:" + analytics + "(=>successfully!!!)");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	
	/**
	 * True only when there is an active network and it reports itself available; no request is
	 * made to test reachability.
	 */
	public static boolean checkNetwork(Context context){		
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = connectivity.getActiveNetworkInfo();
		return networkinfo!=null && networkinfo.isAvailable();		
	}
	
	/**
	 * Copies each listed property from src into target field by field; if either bean is null, it
	 * only logs an error and target is left unchanged.
	 */
	public static void copyAnalyticsBean(AnalyticsBean src,AnalyticsBean target){
		if(src!=null && target!=null){
			target.setPlatform(src.getPlatform());
			target.setAnalyticVersion(src.getAnalyticVersion());
			target.setAppVersion(src.getAppVersion());
			target.setBuddleId(src.getBuddleId());
			target.setUDID(src.getUDID());
			target.setGaId(src.getGaId());
			target.setAndroidId(src.getAndroidId());
			target.setCountry(src.getCountry());
			target.setDeviceType(src.getDeviceType());
			target.setDeviceModel(src.getDeviceModel());
			target.setDeviceOS(src.getDeviceOS());
			target.setFirmwareVersion(src.getFirmwareVersion());
			target.setWifi(src.getWifi());
			target.setCarrier(src.getCarrier());
			target.setInstall_time(src.getInstall_time());
			target.setLanguage(src.getLanguage());
			target.setTimeZone(src.getTimeZone());
			target.setDpi(src.getDpi());
			target.setScreen(src.getScreen());
			target.setRootedDevice(src.getRootedDevice());
			target.setIsProtrait(src.getIsProtrait());
			target.setSessionId(src.getSessionId());
			target.setEventId(src.getEventId());
			target.setTimesTamp(src.getTimesTamp());
			target.setEventCategory(src.getEventCategory());
			target.setEventAction(src.getEventAction());
			target.setEventLabel(src.getEventLabel());
			target.setEventValue(src.getEventValue());
			target.setExt1(src.getExt1());
			target.setExt2(src.getExt2());
			target.setExt3(src.getExt3());
			target.setExt4(src.getExt4());
			target.setExt5(src.getExt5());
		}else{    		
    		Log.e("Analytics","copyAnalyticsBean error! src or target bean is null");
    	}
	}
	
	/**
	 * Checks the eight fixed directories in order and stops at the first one that contains a file
	 * with this name.
	 */
	private static boolean findBinary(String binaryName) {

        boolean found = false;

       
            String[] places = { "/sbin/", "/system/bin/", "/system/xbin/",
                    "/data/local/xbin/", "/data/local/bin/",
                    "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/" };

            for (String where : places) {

                if (new File(where + binaryName).exists()) {
                    found = true;
                    break;
                }
            }      
        return found;
    }
	
	public static synchronized String getAnalyticsUrl(Context context){
		if(testUrl != null){
			return testUrl;
		}else{
			return getServiceURL(context) + analyticsUrl;
		}
		
	}
	
	public static String getAndroidId(Context context){
		return   android.provider.Settings.Secure.getString(context.getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
	}
	
	public static String getDeviceOS(){
		return "Android " + android.os.Build.VERSION.RELEASE;
	}
	
	public static String getDeviceType(){
		return android.os.Build.MANUFACTURER;
	}
	
	/**
	 * Returns the density bucket as a decimal string, for example "480".
	 */
	public static String getDpi(Context context){
		DisplayMetrics displayMetrics = context.getApplicationContext().getResources().getDisplayMetrics();
		return displayMetrics.densityDpi+"";
	}
	@SuppressLint("NewApi")
	/**
	 * 获取应用安装时间
	 */
	public static long getInstallationTime(Context context){
		// Stays 0 when the package lookup fails or the SDK level is not above FROYO.
		long ret = 0;
		int osVersion = android.os.Build.VERSION.SDK_INT;
    	try {
			PackageInfo pkg = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// firstInstallTime is only read when SDK_INT is strictly greater than the FROYO code.
			if(osVersion > android.os.Build.VERSION_CODES.FROYO){
				ret = pkg.firstInstallTime;  //这个方法只支持2.2(8)以上的版本
			}    	
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}		
		return ret;
	}
	
	/**
	 * Returns "0" only for landscape; portrait and any other orientation value return "1".
	 */
	public static String getIsProprait(Context context){
		Configuration configration=context.getResources().getConfiguration();
		if(configration.orientation == Configuration.ORIENTATION_LANDSCAPE){
			return "0";
		}else{
			return "1";
		}		
	}
	
	public static String getIsRootedDevice(){
		return isRootedDevice()?"1":"0";
	}
	
	public static String getMEID(Context context){
		return "";
	}
	

    
    /**
     * Returns the server's Date response header in epoch milliseconds; any URL or I/O failure
     * yields 0, which callers must treat as unknown.
     */
    public static long getNetTime(String webUrl){
        try{
            URL url=new URL(webUrl);
            URLConnection uc=url.openConnection();
            uc.connect();
            return uc.getDate();
        }catch (MalformedURLException e) {
            e.printStackTrace();

        }catch (IOException e) {
            e.printStackTrace();

        }
        return 0;
    }	
	
	/**
	 * Formats the size as width*height in pixels, for example "1080*1920", in the current
	 * orientation of the display metrics.
	 */
	public static String getScreen(Context context){
		DisplayMetrics displayMetrics = context.getApplicationContext().getResources().getDisplayMetrics();
		return  displayMetrics.widthPixels+"*"+displayMetrics.heightPixels;

	}
	
	/**
	 * 获得域名
	 * @param context
	 */
	public static String getServiceURL(Context context){
		// Stays the empty string when the manifest has no meta-data bundle or the package cannot
		// be found.
		String result= "";  
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            if (bundle != null) {
                result = bundle.getString(STR_DOMAIN);
            }
        } catch (PackageManager.NameNotFoundException e) {
        	Log.e("Analytics", "Get domain Failed");
        }
        return result;  
	}
	
	
	/**
	 * The current time in milliseconds is part of the hashed input, so each call gives a new
	 * 40-character ID even for the same game and device.
	 */
	public static String getSessionId(Context context,String gameId){
		return SHA1(gameId + System.currentTimeMillis() + getUDID(context));
	}
	
	/**
	 * Uses the raw offset, which leaves daylight saving out. For +5:30 (19800000 ms): hours
	 * 19800000/3600000 = 5, remainder 1800000 ms = 0.5 h = 30 min, giving "+5:30". For -3:30 the
	 * truncating division gives -3 and the absolute remainder gives 30, so the result is "-3:30".
	 * UTC gives "+0:00".
	 */
	public static String getTimeZoneStr(){
    	int timeZoneOffset = TimeZone.getDefault().getRawOffset()/(1000*60*60);
        int timeZoneMinus=(int)((float)Math.abs(TimeZone.getDefault().getRawOffset()%(1000*60*60))/(1000*60*60) * 60);
    	return (timeZoneOffset<0?"":"+") + timeZoneOffset + ":" + (timeZoneMinus==0?"00":timeZoneMinus+"");
    }
    
    
    /**
     * Hashes the helper's UUID joined with the Android ID, so the raw Android ID never leaves the
     * device directly.
     */
    public static String getUDID(Context context){
    	return SHA1(AndriodUUIDHelper.getUUID() + getAndroidId(context));
	}
    
    public static String getWifi(Context context){
    	return isWifi(context)?"1":"0";
    }
    
    
    @Deprecated
    public static String getWifiMAC(Context context){
    	WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
    	WifiInfo wifiInfo = wifiManager == null?null:wifiManager.getConnectionInfo();
    	return wifiInfo!=null?wifiInfo.getMacAddress():null;
    }

    public static boolean isRootedDevice() {
        return findBinary("su");
    }    
    
    /**
     * True only when the Wi-Fi network state is exactly CONNECTED; connecting or suspended states
     * count as false.
     */
    public static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		State wState = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState(); 		
		return wState == State.CONNECTED;
	}
    
    /**
     * 将访问记录写入到记录文件中去
     * 每十条日志往日志文件里写一次信息
     * @param data
     */
    public static synchronized void logAccessData(String data){
    	// Nothing is buffered while logging is disabled or external storage is not mounted, so
    	// those entries are dropped rather than kept for later.
    	if(accessLogAvailable){
    		if(data!=null && data.length()>0){
        		String newLine = System.getProperties().getProperty("line.separator");

        		if(!data.endsWith(newLine)){	
            		data += newLine;
            	}
            	final String externalStorageState = Environment.getExternalStorageState();
        		if(Environment.MEDIA_MOUNTED.equals(externalStorageState)){          			
        			String logPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "MkLogs";
                	File mkLogDir = new File(logPath);
                	if(!mkLogDir.exists())
                		mkLogDir.mkdirs();
                	
                	// The file name is taken from the date of the call that reaches the tenth
                	// entry, so a batch that spans midnight lands entirely in the later day's
                	// file.
                	String logDateFileName = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                	String logFilePath = logPath + File.separator + logDateFileName + "-" + accessLogFileName;
                	File logFile = new File(logFilePath);
        			if(!logFile.exists()){
        				try {
							logFile.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}	
        			}
        			
        			// Each entry is prefixed with a millisecond timestamp, for example "2000-01-01
        			// 12:00:00.000 <data>".
        			String log = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " " +  data;
        			if(accessLog == null)
        				accessLog = new StringBuffer();
        			
        			accessLog.append(log);
        			logCount ++;
        			// Up to nine entries are held only in memory between writes. The counter and
        			// buffer reset even when the write throws, so a failed batch is discarded.
        			if(logCount == 10){
        				try {
                			Log.d(TAG, "------>start to log cds access data");
                			FileOutputStream fos = new FileOutputStream(logFile, true);
                            OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
                            osw.write(accessLog.toString());
                            osw.flush();
                            fos.close();
                            Log.d(TAG, "log cds access data=>successfully!!!");
                		} catch (Exception e) {
                			e.printStackTrace();
                		}
        				logCount = 0;
        				accessLog = new StringBuffer();
        			}
        		}
        	}
    	}

    }
    
    /**
     * Removes whitespace, then turns double quotes, single quotes, periods and commas into
     * underscores: "a. b,c" becomes "a.b,c" and then "a_b_c". Null input yields "".
     */
    public static String replaceSpecialSign(String input){
    	String ret = "";
    	if(input!=null){    		
        	Pattern p = Pattern.compile("\\s*|\t|\r|\n");  
            Matcher m = p.matcher(input);  
            ret = m.replaceAll("");
    		ret = Pattern.compile("\"|'|\\.|,").matcher(ret).replaceAll("_");
    	}
    	return ret;
    }
    
    /**
     * Same whitespace removal as replaceSpecialSign, with no character substitution.
     */
    public static String replaceSpecialSign2(String input){
    	String ret = "";
    	if(input!=null){
	    	Pattern p = Pattern.compile("\\s*|\t|\r|\n");  
	        Matcher m = p.matcher(input);  
	        ret = m.replaceAll("");
    	}
    	return ret;  		
    }
    
	/**
	 * Rebuilds the file content line by line with the platform separator, so sendDataByGet can
	 * split it back into one request per line.
	 */
	public static synchronized void sendAndClearAnalytics(Context context,String url){
		String cacheFilePath = context.getCacheDir().getAbsolutePath() + File.separator + cacheFileName;		
		File cacheFile = new File(cacheFilePath);
		if(cacheFile.exists()){
			Log.d(TAG, "------>cache file exists,sending cache data....");
			try {
				FileInputStream fis = new FileInputStream(cacheFile);
				InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
				BufferedReader br = new BufferedReader(isr);
				String result = "";
				String line;
				while((line = br.readLine())!=null){
					result += line + System.getProperty("line.separator");
				}
				isr.close();
				fis.close();
				// A null result means no line came back as failed, and an empty file also gives
				// null, so the file is deleted in both cases. Otherwise the whole file is kept,
				// including the lines that succeeded, and will be sent again on the next call.
				if(sendDataByGet(url, result)==null){
					Log.d(TAG, "------>cache data was send successfully!!!");
					cacheFile.delete();
				}
							
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("Analytics", "==>>Read cache data failed!");
			}			
		}
	}
    

    
    /**
     * Sends one GET per line of data, each to urlPath followed by that line. It returns null when
     * no line was recorded as failed, otherwise the failed lines joined with separators; for
     * "a=1\nb=2\n" where only the second gets a 500, it returns "b=2\n".
     */
    public static StringBuffer sendDataByGet(String urlPath, String data)
    {
    	StringBuffer ret = null;
    	if(urlPath!=null && urlPath.length()>=1 && data!=null && data.length()>=1){
    		String newLine = System.getProperties().getProperty("line.separator"); 
        	if (data != null) {
        		// The separator is used as a regular expression, and trailing empty pieces are
        		// dropped by split, so a final separator does not cause an empty request.
        		String[] subDatas = data.split(newLine);
        		if(subDatas!=null && subDatas.length!=0){
        			ret = new StringBuffer();
        			for(int i=0;i<subDatas.length;i++){
        				String subData = subDatas[i];
        				String fullUrl = urlPath + subData;
            			try {
            				URL url = new URL(fullUrl);
            				if (url != null) {
            					try {
            						Log.d(TAG, "CDS is Sending data(thread id = "+Thread.currentThread().getId()+"):" + fullUrl);
            						
            						HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            						// Only the connect phase is bounded, at 3000 ms;
            						// getResponseCode below performs the actual request.
            						connection.setConnectTimeout(3000);
            						connection.setRequestMethod("GET");
            						if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
            							Log.d(TAG, "data was send successfully");
            	            			//write the successfully send data to the request file
            	            			AnalyticsUtils.logAccessData(fullUrl);
            						}else{
            		            		Log.d(TAG, "dat was send failed.......");
            							// Only non-200 responses are collected here; a line whose
            							// request throws an IOException is not added to the
            							// result.
            							ret.append(subData).append(newLine);
            						}
    						} catch (IOException e) {
    							e.printStackTrace();
    						}
            				}
            			} catch (MalformedURLException e) {				
            				e.printStackTrace();
            			}
        			}
        			// An empty buffer is turned into null so that callers can test for null to
        			// mean complete success.
        			if(ret.length()==0){
        				Log.d(TAG, "CDS Send all events successfully");
        				ret=null;
        			}
        		}
        	}
    	}
    	   	
    	return ret;
    }
    
    
    @Deprecated
    public static boolean sendDataByPost(String url, String data){
    	boolean ret = false;
    	if(url!=null && url.length()>=1 && data!=null && data.length()>=1){
        	PrintWriter out = null;
    		BufferedReader in = null;
    		String result = "";
    		try {
    			URL realUrl = new URL(url);
    			// 打开和URL之间的连接    			
    			HttpURLConnection conn = (HttpURLConnection)realUrl.openConnection();
    			
    			// 设置通用的请求属性
    			conn.setRequestProperty("Accept", "*/*");
    			conn.setRequestProperty("Connection", "Keep-Alive");
    			conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.1)");
    			
    			// 发送POST请求必须设置如下两行
    			conn.setDoInput(true);
    			conn.setDoOutput(true);
    			
    			// 获取URLConnection对象对应的输出流
    			out = new PrintWriter(conn.getOutputStream());
    			
    			// 发送请求参数
    			out.write(data);
    			
    			// flush输出流的缓冲
    			out.flush();
    			
    			// 定义BufferedReader输入流来读取URL的响应
    			in = new BufferedReader(
    					new InputStreamReader(conn.getInputStream(), "UTF-8"));
    			String line;
    			while ((line = in.readLine()) != null) {
    				result += line + "\r\n";
    			}
    			
    			Log.i("", "===================》》"+ conn.getResponseCode());
    			if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
    				ret = true;
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		
    		//使用finally块来关闭输出流、输入流
    		finally{
    			try{
    				if(out!=null){
    					out.close();
    				}
    				if(in!=null){
    					in.close();
    				}
    			}
    			catch(Exception ex){
    				ex.printStackTrace();
    			}
    		}
    	}

		return ret;
	}

	/**
	 * Must be set to true before logAccessData writes anything; it is false by default.
	 */
	public static void setAccessLogAvailable(boolean accessLogAvailable) {
    	AnalyticsUtils.accessLogAvailable = accessLogAvailable;
    }
    
    /**
     * Replaces the path that getAnalyticsUrl appends to the base URL; it has no effect while a
     * test URL is set.
     */
    public static void setAnalyticsUrl(String analyticsUrl){
    	AnalyticsUtils.analyticsUrl = analyticsUrl;
    }

	public static void setTestUrl(String url) {
    	AnalyticsUtils.testUrl = url;
    }
	
	
	
	/**
	 * Only '+' is rewritten, to "%2B"; all other characters pass through unchanged.
	 */
	private static String urlEncode(String s) {
		return Pattern.compile("\\+").matcher(s).replaceAll("%2B");
	}
	
	
}
