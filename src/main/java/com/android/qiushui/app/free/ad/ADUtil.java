/*
 * Downloads advertising files (text descriptors, icons and other images, packages) from fixed
 * remote slots to folders on external storage, reads the saved descriptors back as ad entries, and
 * decides whether ads may be shown. downBackADFile picks two distinct random slots, and the
 * descriptor and icon of each are queued on a shared five-thread pool. Each download writes a
 * ".tmp" file and renames it when complete. getBackADList later reads the two saved descriptors
 * through getPassWordFromXml and splits them on '#'. ifShowAD gates display on a fixed start day
 * and an available network.
 */
package com.android.qiushui.app.free.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ADUtil {
    /**
     * Folder paths are relative to the external storage root and end in '/', so downFile can
     * append the file name and suffix directly.
     */
    public static final String   FILE_NAME_INFO		  =	"/qiushui/xml/";
    public static final String   FILE_NAME_APK        =	"/qiushui/apk/";
    public static final String   FILE_NAME_TITLE      =	"/qiushui/icon/";
    public static final String   FILE_NAME_CHAPING    =	"/qiushui/chaping/";
    
    /**
     * Type codes that downADFile maps to one folder and suffix each; any other value falls to its
     * default case.
     */
    public static final int      FILE_TYPE_INFO           =   3;
    public static final int      FILE_TYPE_APK           = 	0;
    public static final int      FILE_TYPE_TITLE         =	1;
    public static final int      FILE_TYPE_CHAPING       =	2;
    
    /**
     * Upper bound (exclusive) for random slot indexes; each URL array below has exactly this many
     * entries, so any index from getRandom is in range.
     */
    public static final int      AD_NUMBER               =	15;
    /**
     * Shared pool for all downloads: at most five run at once and further tasks wait in the queue,
     * so the four tasks from downBackADFile all run concurrently.
     */
    private static ExecutorService executorService 	= 	Executors.newFixedThreadPool(5);
    
    /**
     * Entry i of this and each following URL array belongs to the same ad slot, so one index picks
     * matching package, icon, chaping image and descriptor files.
     */
    public static final String[] AD_APK_URL = {
    	"http://bcs.duapp.com/advert-a/advert.apk?" +
    	"response-content-disposition=attachment;filename*=utf8''advert.apk&" +
    	"response-cache-control=private",
    	"http://bcs.duapp.com/advert-b/advert.apk?" +
    	"response-content-disposition=attachment;filename*=utf8''advert.apk&" +
    	"response-cache-control=private",
    	"http://bcs.duapp.com/advert-c/advert.apk?" +
    	"response-content-disposition=attachment;filename*=utf8''advert.apk&" +
    	"response-cache-control=private",
    	"http://bcs.duapp.com/advert-d/advert.apk?" +
    	"response-content-disposition=attachment;filename*=utf8''advert.apk&" +
    	"response-cache-control=private",
    	"http://bcs.duapp.com/advert-e/advert.apk?" +
     	"response-content-disposition=attachment;filename*=utf8''advert.apk&" +
    	"response-cache-control=private",
    	"http://bcs.duapp.com/advert-f/advert.apk?" +
    	"response-content-disposition=attachment;filename*=utf8''advert.apk&" +
    	"response-cache-control=private",
    	"http://bcs.duapp.com/advert-g/advert.apk?" +
    	"response-content-disposition=attachment;filename*=utf8''advert.apk&" +
    	"response-cache-control=private",
    	"http://bcs.duapp.com/advert-h/advert.apk?" +
     	"response-content-disposition=attachment;filename*=utf8''advert.apk&" +
    	"response-cache-control=private",
    	"http://bcs.duapp.com/advert-i/advert.apk?" +
    	"response-content-disposition=attachment;filename*=utf8''advert.apk&" +
    	"response-cache-control=private",
    	"http://bcs.duapp.com/advert-j/advert.apk?" +
    	"response-content-disposition=attachment;filename*=utf8''advert.apk&" +
    	"response-cache-control=private",
    	"http://bcs.duapp.com/advert-k/advert.apk?" +
     	"response-content-disposition=attachment;filename*=utf8''advert.apk&" +
    	"response-cache-control=private",
    	"http://bcs.duapp.com/advert-l/advert.apk?" +
    	"response-content-disposition=attachment;filename*=utf8''advert.apk&" +
    	"response-cache-control=private",
    	"http://bcs.duapp.com/advert-m/advert.apk?" +
    	"response-content-disposition=attachment;filename*=utf8''advert.apk&" +
    	"response-cache-control=private",
    	"http://bcs.duapp.com/advert-n/advert.apk?" +
     	"response-content-disposition=attachment;filename*=utf8''advert.apk&" +
    	"response-cache-control=private",
    	"http://bcs.duapp.com/advert-o/advert.apk?" +
     	"response-content-disposition=attachment;filename*=utf8''advert.apk&" +
    	"response-cache-control=private",
    };
    
    public static final String[] AD_TITLE_ICON_URL = {
    	"http://bcs.duapp.com/advert/advert-a%2Fadvert.png?" +
    	"response-content-disposition=attachment;filename*=utf8''advert.png&" +
    	"response-cache-control=private",
    	"http://bcs.duapp.com/advert/advert-b%2Fadvert.png?" +
    	"response-content-disposition=attachment;filename*=utf8''advert.png&" +
    	"response-cache-control=private",
    	"http://bcs.duapp.com/advert/advert-c%2Fadvert.png?" +
    	"response-content-disposition=attachment;filename*=utf8''advert.png&" +
    	"response-cache-control=private",
    	"http://bcs.duapp.com/advert/advert-d%2Fadvert.png?" +
    	"response-content-disposition=attachment;filename*=utf8''advert.png&" +
    	"response-cache-control=private",
    	"http://bcs.duapp.com/advert/advert-e%2Fadvert.png?" +
    	"response-content-disposition=attachment;filename*=utf8''advert.png&" +
    	"response-cache-control=private",
    	"http://bcs.duapp.com/advert/advert-f%2Fadvert.png?" +
    	"response-content-disposition=attachment;filename*=utf8''advert.png&" +
    	"response-cache-control=private",
    	"http://bcs.duapp.com/advert/advert-g%2Fadvert.png?" +
    	"response-content-disposition=attachment;filename*=utf8''advert.png&" +
    	"response-cache-control=private",
    	"http://bcs.duapp.com/advert/advert-h%2Fadvert.png?" +
    	"response-content-disposition=attachment;filename*=utf8''advert.png&" +
    	"response-cache-control=private",
    	"http://bcs.duapp.com/advert/advert-i%2Fadvert.png?" +
    	"response-content-disposition=attachment;filename*=utf8''advert.png&" +
    	"response-cache-control=private",
    	"http://bcs.duapp.com/advert/advert-j%2Fadvert.png?" +
    	"response-content-disposition=attachment;filename*=utf8''advert.png&" +
    	"response-cache-control=private",
        "http://bcs.duapp.com/advert/advert-k%2Fadvert.png?" +
    	"response-content-disposition=attachment;filename*=utf8''advert.png&" +
    	"response-cache-control=private",
    	"http://bcs.duapp.com/advert/advert-l%2Fadvert.png?" +
    	"response-content-disposition=attachment;filename*=utf8''advert.png&" +
    	"response-cache-control=private",
        "http://bcs.duapp.com/advert/advert-m%2Fadvert.png?" +
        "response-content-disposition=attachment;filename*=utf8''advert.png&" +
        "response-cache-control=private",
        "http://bcs.duapp.com/advert/advert-n%2Fadvert.png?" +
        "response-content-disposition=attachment;filename*=utf8''advert.png&" +
        "response-cache-control=private",
        "http://bcs.duapp.com/advert/advert-o%2Fadvert.png?" +
        "response-content-disposition=attachment;filename*=utf8''advert.png&" +
        "response-cache-control=private",
    };
    
    public static final String[] AD_CHA_ICON_URL = {
    	"http://bcs.duapp.com/advert/advert-a%2Fchaping.png?" +
    	"response-content-disposition=attachment;filename*=utf8''chaping.png&" +
    	"response-cache-control=private",
    	"http://bcs.duapp.com/advert/advert-b%2Fchaping.png?" +
    	"response-content-disposition=attachment;filename*=utf8''chaping.png&" +
    	"response-cache-control=private",
    	"http://bcs.duapp.com/advert/advert-c%2Fchaping.png?" +
    	"response-content-disposition=attachment;filename*=utf8''chaping.png&" +
    	"response-cache-control=private",
    	"http://bcs.duapp.com/advert/advert-d%2Fchaping.png?" +
    	"response-content-disposition=attachment;filename*=utf8''chaping.png&" +
    	"response-cache-control=private",
    	"http://bcs.duapp.com/advert/advert-e%2Fchaping.png?" +
    	"response-content-disposition=attachment;filename*=utf8''chaping.png&" +
    	"response-cache-control=private",
    	"http://bcs.duapp.com/advert/advert-f%2Fchaping.png?" +
    	"response-content-disposition=attachment;filename*=utf8''chaping.png&" +
    	"response-cache-control=private",
    	"http://bcs.duapp.com/advert/advert-g%2Fchaping.png?" +
    	"response-content-disposition=attachment;filename*=utf8''chaping.png&" +
    	"response-cache-control=private",
    	"http://bcs.duapp.com/advert/advert-h%2Fchaping.png?" +
    	"response-content-disposition=attachment;filename*=utf8''chaping.png&" +
    	"response-cache-control=private",
    	"http://bcs.duapp.com/advert/advert-i%2Fchaping.png?" +
    	"response-content-disposition=attachment;filename*=utf8''chaping.png&" +
    	"response-cache-control=private",
    	"http://bcs.duapp.com/advert/advert-j%2Fchaping.png?" +
    	"response-content-disposition=attachment;filename*=utf8''chaping.png&" +
    	"response-cache-control=private",
        "http://bcs.duapp.com/advert/advert-k%2Fchaping.png?" +
    	"response-content-disposition=attachment;filename*=utf8''chaping.png&" +
    	"response-cache-control=private",
    	"http://bcs.duapp.com/advert/advert-l%2Fchaping.png?" +
    	"response-content-disposition=attachment;filename*=utf8''chaping.png&" +
    	"response-cache-control=private",
        "http://bcs.duapp.com/advert/advert-m%2Fchaping.png?" +
        "response-content-disposition=attachment;filename*=utf8''chaping.png&" +
        "response-cache-control=private",
        "http://bcs.duapp.com/advert/advert-n%2Fchaping.png?" +
        "response-content-disposition=attachment;filename*=utf8''chaping.png&" +
        "response-cache-control=private",
        "http://bcs.duapp.com/advert/advert-o%2Fchaping.png?" +
        "response-content-disposition=attachment;filename*=utf8''chaping.png&" +
        "response-cache-control=private",
    };
    
    public static final String[] AD_INFO_URL = {
        "http://bcs.duapp.com/advert/advert-a%2Fadvert.xml?" +
        "response-content-disposition=attachment;filename*=utf8''advert.xml&" +
        "response-cache-control=private",
        "http://bcs.duapp.com/advert/advert-b%2Fadvert.xml?" +
        "response-content-disposition=attachment;filename*=utf8''advert.xml&" +
        "response-cache-control=private",
        "http://bcs.duapp.com/advert/advert-c%2Fadvert.xml?" +
        "response-content-disposition=attachment;filename*=utf8''advert.xml&" +
        "response-cache-control=private",
        "http://bcs.duapp.com/advert/advert-d%2Fadvert.xml?" +
        "response-content-disposition=attachment;filename*=utf8''advert.xml&" +
        "response-cache-control=private",
        "http://bcs.duapp.com/advert/advert-e%2Fadvert.xml?" +
        "response-content-disposition=attachment;filename*=utf8''advert.xml&" +
        "response-cache-control=private",
        "http://bcs.duapp.com/advert/advert-f%2Fadvert.xml?" +
        "response-content-disposition=attachment;filename*=utf8''advert.xml&" +
        "response-cache-control=private",
        "http://bcs.duapp.com/advert/advert-g%2Fadvert.xml?" +
        "response-content-disposition=attachment;filename*=utf8''advert.xml&" +
        "response-cache-control=private",
        "http://bcs.duapp.com/advert/advert-h%2Fadvert.xml?" +
        "response-content-disposition=attachment;filename*=utf8''advert.xml&" +
        "response-cache-control=private",
        "http://bcs.duapp.com/advert/advert-i%2Fadvert.xml?" +
        "response-content-disposition=attachment;filename*=utf8''advert.xml&" +
        "response-cache-control=private",
        "http://bcs.duapp.com/advert/advert-j%2Fadvert.xml?" +
        "response-content-disposition=attachment;filename*=utf8''advert.xml&" +
        "response-cache-control=private",
        "http://bcs.duapp.com/advert/advert-k%2Fadvert.xml?" +
        "response-content-disposition=attachment;filename*=utf8''advert.xml&" +
        "response-cache-control=private",
        "http://bcs.duapp.com/advert/advert-l%2Fadvert.xml?" +
        "response-content-disposition=attachment;filename*=utf8''advert.xml&" +
        "response-cache-control=private",
        "http://bcs.duapp.com/advert/advert-m%2Fadvert.xml?" +
        "response-content-disposition=attachment;filename*=utf8''advert.xml&" +
        "response-cache-control=private",
        "http://bcs.duapp.com/advert/advert-n%2Fadvert.xml?" +
        "response-content-disposition=attachment;filename*=utf8''advert.xml&" +
        "response-cache-control=private",
        "http://bcs.duapp.com/advert/advert-o%2Fadvert.xml?" +
        "response-content-disposition=attachment;filename*=utf8''advert.xml&" +
        "response-cache-control=private",
    };
    
   /**
    * 获得随机数
    * @param end 未使用
    * @param num 需要的不同随机数个数
    */
    private static Set<Integer> getRandom(int end,int num){
        // A TreeSet drops duplicates and iterates in ascending order, so callers get distinct
        // indexes sorted from low to high.
        Set<Integer> hs = new TreeSet<Integer>();
        do 
        {
            // Math.random() is in [0,1), so multiplying by 15 and truncating gives 0 to 14
            // inclusive.
            hs.add((int)(Math.random()*AD_NUMBER));
        } while (hs.size() < num);
        // Loops until num distinct values have been drawn, so num must not exceed AD_NUMBER or the
        // loop cannot end.
        return hs;
    }
    
   /**
    * 获取带后台下载的广告索引
    */
    public static int[] getBackADIndex(){
        // Holds the two slots chosen for the background ads; every later use indexes positions 0
        // and 1.
        int[] index=new int[2];
        index[1]=1;
        
        // Asks for two distinct indexes; the set iterates in ascending order, so index[0] is
        // always smaller than index[1], for example {3, 11} gives index[0]=3 and index[1]=11.
        Set<Integer> rs = getRandom(33, 2);
        int j=0;
        for (Iterator<Integer> iter = rs.iterator(); iter.hasNext();) {
           // The set holds exactly two values, so j ends at 2 and both array positions are
           // overwritten.
           index[j++]=iter.next();
           Log.i("qiushui", "index["+(j-1)+"] = "+index[j-1]);
        }
       
        return index;
    }
    
   /**
    * 下载广告信息
    * @param ad_url 文件地址
    * @param fileType 文件类型
    * @param name 存放名
    */
    static void downADFile (String ad_url,int fileType,final String  name) {
    	
    	// Starts empty so an unknown type still has a path; the default case then saves to the
    	// name with no folder and no suffix.
    	String adFilePath="";
    	final String  adFileSuffix;
    	switch (fileType) {
        
    		case FILE_TYPE_INFO:
    		    adFilePath = FILE_NAME_INFO;
    		    adFileSuffix =".xml";
                break;
    		case FILE_TYPE_APK:
    			adFilePath = FILE_NAME_APK;
    			adFileSuffix =".apk";
    			break;
    		case FILE_TYPE_TITLE:
    			adFilePath = FILE_NAME_TITLE;
    			adFileSuffix =".png";
    			break;
    		case FILE_TYPE_CHAPING:
    			adFilePath = FILE_NAME_CHAPING;
    			adFileSuffix =".png";
    			break;
		  default:
			  adFileSuffix ="";
			  break;
		}
    	
    	// Returns at once: the transfer runs later on the pool, so the file is not yet on disk
    	// when this method returns.
    	downFile(ad_url,adFilePath,name,adFileSuffix);
    	
        
    }

   /**
    * 下载文件
    * @param url 文件地址
    * @param adPath 存放地址
    * @param name 存放名
    * @param suffix 存放后缀
    */
    private static void downFile(final String url,final String adPath, final String  name,final String suffix) {
        // The whole transfer runs on a pool thread; any failure is caught inside the task and
        // never reaches the caller.
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                InputStream mInputStream = null;
                BufferedInputStream bufferedInputStream  = null;
                HttpEntity mHttpEntity = null;
                HttpGet mHttpGet = null;
                HttpClient client = null;
                BufferedOutputStream bufferedOutputStream = null;
                FileOutputStream fos=null;
                File tempFile=null;
               
                try {
                    client = new DefaultHttpClient();
                    //取得HttpGet对象
                    mHttpGet = new HttpGet(url);
                    //请求http get...
                    HttpResponse httpResponse = client.execute(mHttpGet);
                    //取得HTTP response
                    mHttpEntity = httpResponse.getEntity();
                    // The body stream is fetched before the status check; on a non-200 reply
                    // nothing is written and no file is created.
                    mInputStream = mHttpEntity.getContent();
                    
                    // Only an HTTP 200 reply with a body is saved; any other status leaves any
                    // earlier copy of the target file untouched.
                    if (mInputStream != null && httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        // check qiushui dir...         
                        File qiushuiFile = new File(Environment.getExternalStorageDirectory(),"/qiushui/");
                        // mkdir creates a single level, so the shared parent folder must exist
                        // before the type-specific subfolder below can be made.
                        if(!qiushuiFile.exists()&&!qiushuiFile.isDirectory()) {
                            qiushuiFile.mkdir();
                        }
                        // check target sub dir...
                        File rootFile = new File(Environment.getExternalStorageDirectory(),adPath);
                        if(!rootFile.exists()&&!rootFile.isDirectory()) {
                            rootFile.mkdir();
                        }
                        
                        // The target gets a ".tmp" suffix while writing; for example, adPath
                        // "/qiushui/xml/", name "infoone", suffix ".xml" gives
                        // "/qiushui/xml/infoone.xml.tmp" under the storage root.
                        tempFile = new File(Environment.getExternalStorageDirectory(),adPath+name+suffix+".tmp");
                        // A leftover temp file from an earlier failed run is removed so the new
                        // download starts from an empty file.
                        if (tempFile.exists())
                               tempFile.delete();
                        tempFile.createNewFile();
                        bufferedInputStream = new BufferedInputStream(mInputStream);
                        fos = new FileOutputStream(tempFile);
                        bufferedOutputStream = new BufferedOutputStream(fos);
                        // Copies in 1 KB chunks until read returns -1 at the end of the body.
                        byte[] buffer = new byte[1024];
                        int len = -1;
                        
                        while((len=bufferedInputStream.read(buffer))!=-1){
                            bufferedOutputStream.write(buffer, 0, len);
                        }
                        // Flushes and closes the output before the rename so the renamed file
                        // holds every byte that was received.
                        bufferedOutputStream.flush();
                        bufferedOutputStream.close();
                        fos.flush();
                        fos.close();
                        mInputStream.close();
                        bufferedInputStream.close();
                        // The final name appears only after the full body is written, so readers
                        // such as getBackADList see an older complete copy or the new one; the
                        // boolean result of renameTo is not checked.
                        tempFile.renameTo(new File(Environment.getExternalStorageDirectory(),adPath+name+suffix));
                    }
                } catch (Exception e) {
                    // 下载失败时删除不完整的文件
                    if(tempFile!=null) 
                        if (tempFile.exists())
                            tempFile.delete();
                } finally {
                    // Releases the client's connections whether the download succeeded or failed.
                    if (client != null) client.getConnectionManager().shutdown();
                    try {
                        // Closing again is harmless after the normal path and covers an exception
                        // thrown during the copy.
                        if (bufferedOutputStream != null) bufferedOutputStream.close();
                    } catch (IOException e) {
                    }
                }
              
            }
        });
        
        
    }
    
    /**
     * 下载带后台的广告
     */
    public static void downBackADFile(){
       // Both calls pairs below use the same slot for "one" and the same slot for "two", so each
       // descriptor matches its icon.
       int[] adIndex =getBackADIndex();
       
       // Names and the info type determine the saved paths, here "/qiushui/xml/infoone.xml" and
       // "/qiushui/xml/infotwo.xml", which getBackADList reads back.
       downADFile(AD_INFO_URL[adIndex[0]],FILE_TYPE_INFO,"infoone");
       downADFile(AD_INFO_URL[adIndex[1]],FILE_TYPE_INFO,"infotwo");
       
       downADFile(AD_TITLE_ICON_URL[adIndex[0]],FILE_TYPE_TITLE,"iconone");
       downADFile(AD_TITLE_ICON_URL[adIndex[1]],FILE_TYPE_TITLE,"icontwo");
    }
    
    /**
     * 获取带图标动态广告集合
     */
    public static ArrayList<ADInfo> getBackADList(){
        // May return zero, one or two entries depending on which descriptor files exist and parse.
        ArrayList<ADInfo> list = new ArrayList<ADInfo>();
        ADInfo adInfo;
        String infoDesc1="";
        String infoDesc2="";
        try { 
            
            // These paths match where downADFile saves FILE_TYPE_INFO files named infoone and
            // infotwo; because downloads are queued, the files read here may still be from an
            // earlier run.
            infoDesc1=getPassWordFromXml(Environment.getExternalStorageDirectory()+"/qiushui/xml/infoone.xml");
            infoDesc2=getPassWordFromXml(Environment.getExternalStorageDirectory()+"/qiushui/xml/infotwo.xml");
            
          } catch(Exception e) { 
            e.printStackTrace(); 
          } 
        
       
        adInfo=new ADInfo();
        // A missing or empty file yields "" and splitting gives one element, so that ad is
        // skipped; for example "a#b#c\n" splits into "a", "b" and "c\n".
        String[] infoStr1=infoDesc1.split("#");
        if (infoStr1.length > 2) {
            adInfo.setAd_name(infoStr1[0]);
            adInfo.setAd_desc(infoStr1[1]);
            // trim removes the "\n" that getPassWordFromXml appends after each line, so the URL
            // field carries no line break.
            adInfo.setAd_url(infoStr1[2].trim());
            list.add(adInfo);
        }
        
        // A fresh object is needed because the first one may already be in the list.
        adInfo=new ADInfo();
        String[] infoStr2=infoDesc2.split("#");
        if (infoStr2.length > 2) {
            adInfo.setAd_name(infoStr2[0]);
            adInfo.setAd_desc(infoStr2[1]);
            adInfo.setAd_url(infoStr2[2].trim());
            list.add(adInfo);
        }

        return list;
    }

   /**
    * 读取指定文件的全部文本内容（根据前几个字节判断编码）
    * @param fileNm 文件路径
    */
    public static String getPassWordFromXml(String fileNm) {
        
        // Returns the whole file as text with each line ending in "\n"; if the file cannot be
        // opened the result is "", and on a later read error it is whatever was read so far.
        File file = new File(fileNm);
        
        BufferedReader reader = null;
        
        FileInputStream fis = null;
        
        
          String text="";
        
          try { 
                    
            fis = new FileInputStream(file);
            
            BufferedInputStream in = new BufferedInputStream(fis);
            
            // The mark lets the three probe bytes be read and then rewound, so the decoder can
            // start from the first byte again.
            in.mark(4);
            
            byte[] first3bytes = new byte[3];
            
            // A file shorter than three bytes leaves the rest of the array at zero, which matches
            // no byte-order mark and falls through to GBK.
            in.read(first3bytes);//找到文档的前三个字节并自动判断文档类型。
             
            in.reset();
             
            if (first3bytes[0] == (byte)0xEF && first3bytes[1] == (byte)0xBB
                  
                   && first3bytes[2] == (byte)0xBF) {// utf-8
                
              // Skips the three-byte UTF-8 mark so it does not appear as a character at the start
              // of the first line.
              in.skip(3);
              reader = new BufferedReader(new  InputStreamReader(in,"utf-8"));
              
            } else if (first3bytes[0] == (byte)0xFF

                 && first3bytes[1] == (byte)0xFE) {
              
              // No skip here: the stream is rewound to the FF FE mark and handed to the "unicode"
              // decoder as is.
              reader = new BufferedReader(
                                new InputStreamReader(in,"unicode"));
              
            } else if (first3bytes[0] == (byte)0xFE
                 && first3bytes[1] == (byte)0xFF) {
              
              // Skips the two-byte big-endian mark before decoding as UTF-16BE.
              in.skip(2);
              reader = new BufferedReader(new InputStreamReader(in,"utf-16be"));
              
            } else if (first3bytes[0] == (byte)0xFF
                 && first3bytes[1] == (byte)0xFF) {
              
              reader = new BufferedReader(new InputStreamReader(in,"utf-16le"));
              
            } else {
              
              // Any input without one of the recognised leading byte patterns is decoded as GBK.
              reader = new BufferedReader(new InputStreamReader(in,"GBK"));
              
            }

            // readLine drops each line terminator, so "\r\n" and "\n" line endings both come out
            // as "\n" in the result.
            String str = reader.readLine();
            
            while (str != null) {
                
              text = text + str + "\n";
              
              str = reader.readLine();
              
            }
            
             reader.close();
            
          } catch (FileNotFoundException e) {
            
            e.printStackTrace();
            
          } catch (IOException e) {
            
            e.printStackTrace();
            
          } finally {
            try {
              // Closing the file stream in finally also covers the paths where the reader was
              // never created or an exception skipped reader.close().
              if (fis != null) fis.close();
            } catch (IOException e) {
            }
          }

        return text;
    }
    
    /** 
     * 根据指定的URL下载图片 
     *  
     * @param url 
     *            图片地址路径 
     */ 
    public static Bitmap getBitMap(String url) { 
     // Returns null when the connection or the read fails, or when BitmapFactory cannot decode the
     // bytes.
     Bitmap bm = null; 
         URL myFileUrl = null; 
         try { 
             myFileUrl = new URL(url); 
         } catch (MalformedURLException e) { 
             e.printStackTrace(); 
         } 
         HttpURLConnection conn = null;
         try { 
             // The request runs on the calling thread and blocks it until the whole image is read.
             conn = (HttpURLConnection) myFileUrl 
                     .openConnection(); 
             conn.setDoInput(true); 
             conn.connect(); 
             InputStream is = conn.getInputStream(); 
             bm = BitmapFactory.decodeStream(is); 
             is.close(); 
         } catch (IOException e) { 
             e.printStackTrace(); 
         } finally {
             // Disconnects in every case once a connection object exists, releasing it after
             // success or failure.
             if (conn != null) conn.disconnect();
         }
         return bm; 
    }
    
    /**
     * Instance method, unlike the others; true only when background data is allowed and the active
     * network is connected Wi-Fi, or connected mobile data while not roaming, and any other
     * network type gives false.
     */
    public boolean isConnecting(Context context) {  
        boolean bisConnFlag = false;  
        ConnectivityManager conManager = (ConnectivityManager) context   
                .getSystemService(Context.CONNECTIVITY_SERVICE);  
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);  
        NetworkInfo network = conManager.getActiveNetworkInfo();  
        // A null active network means no connection, and background data being off blocks every
        // network type.
        if (network != null && conManager.getBackgroundDataSetting()) {  
            int nType = network.getType();  
            if (nType == ConnectivityManager.TYPE_WIFI) {  
                bisConnFlag = network.isConnected();  
            } else if (nType == ConnectivityManager.TYPE_MOBILE  
                    && !telephonyManager.isNetworkRoaming()) {  
                bisConnFlag = network.isConnected();  
            }  
        }  
        return bisConnFlag;  
     }
    
    /**
     * 判断时间是否在广告时间内
     */
    private static boolean isShowADTime() {
        boolean isAD=true;
        // Formatting to a day string and parsing it back drops the time of day, so the comparison
        // below works on whole calendar days.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");  
        String nowString = sDateFormat.format(new Date()); 
        // Fixed start day; ads are allowed from this day on.
        String startADString = "2013-12-21";
        
        Log.i("qiushui", "nowString = "+nowString);
        
        try { 
            Date nowDate= sDateFormat.parse(nowString);
            Date startADDate= sDateFormat.parse(startADString);
            // True on or after the start day, for example on the start day itself both parse to
            // the same midnight so the values are equal and the result is true.
            isAD = nowDate.getTime()>=startADDate.getTime();
            
        } catch (Exception exception) { 
            // If parsing fails, isAD keeps its initial true, so ads stay allowed.
            exception.printStackTrace(); 
        }
        
        return isAD;
    }
    
    /**
     * 判断网络是否可用
     */
    private static boolean isConnected(Context context) {
        // Checks availability of the active network rather than an established connection, and
        // does not look at roaming or background-data settings as isConnecting does.
        boolean isConn=false;
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a connectivity service the result is false, so ifShowAD also returns false.
        if (connectivity == null)
            isConn= false;
        else {
            NetworkInfo networkinfo = connectivity.getActiveNetworkInfo();
            if (networkinfo == null || !networkinfo.isAvailable())
                isConn= false;
            else
                isConn= true;
        }
        return isConn;
    }
    
    public static boolean ifShowAD(Context context){
        // Both conditions must hold; && skips the network check when the date check already
        // returned false.
        return isShowADTime()&&isConnected(context);
    }
    
}
