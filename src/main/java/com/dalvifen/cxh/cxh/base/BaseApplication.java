/*
 * Sets up process-wide services at startup: the location service, vibrator and map SDK, the shared
 * image loader and its caches, the Contains.isKill flag, and a default handler for uncaught
 * exceptions. The crash handler builds a pending intent for the boot page from packgeName, so that
 * name is read before cauchException runs. On any uncaught exception the handler schedules that
 * intent with AlarmManager and then asks AppConfig to exit, so the app comes back on its boot
 * page.
 */
package com.dalvifen.cxh.cxh.base;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Vibrator;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.contains.Contains;
import com.dalvifen.cxh.cxh.service.LocationService;

import java.io.File;

/**
 * 描述：BaseApplication application基类
 */
public class BaseApplication extends Application {

    /**
     * Created once in initBaiduMap and public, so code holding the application object can use the
     * same location service.
     */
    public LocationService locationService;
    public Vibrator mVibrator;
    private PendingIntent restartIntent;
    private MyUncaughtExceptionHandler uncaughtExceptionHandler;
    private String packgeName;
    /**
     * 标志是否需要处理异常,如果有特殊的需求，能够具体处理异常，那么可以在代码里用代码进行设置
     */
    protected boolean isNeedCaughtExeption = true;
    @Override
    public void onCreate() {
        super.onCreate();
        // 在使用 SDK 各组件之前初始化 context 信息，传入 ApplicationContext
		initBaiduMap();
        initAppImgLoad();
        // BaseActivityOfWelcome adds itself to the stack and styles the status bar only when this
        // is non-null.
        Contains.isKill = "no";
        // Must be set before cauchException, which uses it as the package of the restart target.
        packgeName = getPackageName();
        if (isNeedCaughtExeption) {
            cauchException();
        }
        StatService.setDebugOn(true);
    }

    /**
     * @initBaiduMap 百度SDK初始化
     */
    private void initBaiduMap(){
        locationService = new LocationService(getApplicationContext());
        mVibrator =(Vibrator)getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        SDKInitializer.initialize(getApplicationContext());
    }

    /**
     *  @initAppImgLoad 配置并初始化ImageLoader
     */
    public void initAppImgLoad(){
        super.onCreate();
        //默认的图片显示配置
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showStubImage(R.mipmap.default_icon)
                .showImageForEmptyUri(R.mipmap.default_icon)
                .showImageOnFail(R.mipmap.default_icon)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.NONE)
                .cacheOnDisc(true)
                .cacheOnDisc(true)
                .build();
        //图片磁盘缓存目录
        File cacheDir = StorageUtils.getOwnCacheDirectory(getBaseContext(),
                "cxhImg/Cache");
        // The memory cache is set to 2 * 1024 * 1024 = 2,097,152 bytes (2 MB), and the disk cache
        // to 50 * 1024 * 1024 bytes (50 MB) and 100 files. Three loader threads run below normal
        // priority and take requests first-in first-out.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext())
                .memoryCacheExtraOptions(240, 400) // default = device screen dimensions
                .defaultDisplayImageOptions(options)
                .threadPoolSize(3) // 线程池内加载的数量
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .discCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .discCache(new UnlimitedDiskCache(cacheDir))
                .writeDebugLogs()
                .discCacheFileCount(100) //缓存的文件数量
                .writeDebugLogs()
                .build();
        // The ImageLoader singleton must be initialised before any image is displayed through it.
        ImageLoader.getInstance().init(config);
    }

    /**
     * 出现未捕获异常处理
     */
    private void cauchException(){
        Intent intent = new Intent();
        //参数1：包名，参数2：程序入口的activity 重新启动到BootPageActivity页
        intent.setClassName(packgeName, "com.dalvifen.cxh.cxh.activity.login.BootPageActivity");
        // FLAG_UPDATE_CURRENT reuses a matching pending intent and replaces its extras instead of
        // creating a second one.
        restartIntent = PendingIntent.getActivity(getApplicationContext(), -1, intent,PendingIntent.FLAG_UPDATE_CURRENT);
        uncaughtExceptionHandler = new MyUncaughtExceptionHandler();
        //这句很关键，这是本应用未捕获异常的处理类
        Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);
    }

    /**
     * Installed as the default handler, so it runs for any thread without its own handler. It
     * neither rethrows nor passes the exception on.
     */
    private class MyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            //立即重新启动程序
            AlarmManager mgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
            // An RTC alarm at the current time fires as soon as the alarm manager handles it, but
            // does not wake a sleeping device.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 0, restartIntent);
            // The alarm is registered before the exit, so the relaunch is already scheduled with
            // the system when the app closes.
            AppConfig.getInstance().exitApplication();
        }
    }
}
