/*
 * Installs itself as the process-wide handler for uncaught exceptions. For each crash it appends
 * the time and stack trace to a per-day log under the app's external cache directory, deletes
 * daily logs older than a week, then passes the crash on to the handler that was registered before
 * it. The constructor does the registration, so crashes are logged only after getInstance has been
 * called once.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;

import com.fentedex.netmaster.ApplicationEx;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * 程序的Context对象
     */
    private Context context;
    /**
     * 系统默认的UncaughtException处理类
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    private static volatile CrashHandler instance;
    /**
     * 2 * 1024 * 1024 = 2,097,152 bytes. Once a day's log reaches this size, the next crash
     * truncates the file instead of appending.
     */
    final private long maxLogSize = 2 * 1024 * 1024;

    private CrashHandler() {
        this.context = ApplicationEx.getInstance();
        // The previous default handler is saved before this object replaces it, so
        // uncaughtException can chain to it instead of calling itself.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public static CrashHandler getInstance() {
        // Double-checked locking on a volatile field ensures the constructor, and so the handler
        // registration, runs only once.
        if (instance == null){
            synchronized(CrashHandler.class){
                if(instance == null){
                    instance = new CrashHandler();
                }
            }
        }
        return instance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Logging failures are caught here so the crash still reaches the earlier handler or the
        // process kill below.
        try {
            writeCrashLog(ex);
            deleteOldLogs();

        } catch(Exception e) {
            e.printStackTrace();
        }

        // 交给默认处理器做清理工作
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            // With no earlier handler to finish the crash, the process is ended directly.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);

        }
    }

   
    /**
     * 把崩溃日志写入文件中
     *
     * @param throwable
     *            异常错误对象
     */
    private void writeCrashLog(Throwable throwable) throws Exception {
        String SDStatus = Environment.getExternalStorageState();
        // Nothing is logged unless external storage is mounted.
        if (!SDStatus.equals(Environment.MEDIA_MOUNTED)) {
            return;
        }

        String rootPath = context.getExternalCacheDir().getPath() + "/log";
        File rootPathFile = new File(rootPath);
        if (!rootPathFile.exists()) {
            boolean imageDirExist = rootPathFile.mkdirs();
            if (!imageDirExist) {
                return;
            }
        }

        final long currentTime = System.currentTimeMillis();
        // Both formats use the same instant. The yyyyMMdd stamp names the file, so every crash on
        // one day lands in the same log, and the longer stamp heads each entry.
        String currentFormatDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date(currentTime));
        String currentFormatTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.getDefault()).format(new Date(currentTime));

        File logFile = new File(rootPath, currentFormatDate + "_crash.log"); //以日期命名
        boolean fileExist = logFile.exists();

        PrintWriter pw = null;
        if (!fileExist) {
            fileExist = logFile.createNewFile();
        }

        if (fileExist) {
            boolean appendMode = true;
            if (logFile.length() >= maxLogSize) { //若超过最大size则覆盖
                appendMode = false;
            }

            pw = new PrintWriter(new BufferedWriter(new FileWriter(logFile, appendMode)));
        } else {
            return;
        }

        pw.println(currentFormatTime);
        throwable.printStackTrace(pw);

        pw.println();

        // Closing flushes the BufferedWriter. Without it, the entry could stay in the buffer and
        // never reach the file.
        pw.close();
    }

    private void deleteOldLogs() throws Exception
    {
        String rootPath = context.getExternalCacheDir().getPath() + "/log";
        File rootPathFile = new File(rootPath);

        File[] logs = rootPathFile.listFiles(new FilenameFilter()
        {
            @Override
            public boolean accept(File dir, String name) { return name.toLowerCase().endsWith("_crash.log"); }
        });

        for (File f : logs)
        {
            if (f.isFile())
            {

                // The text before the first underscore is the yyyyMMdd stamp given to the file by
                // writeCrashLog. It parses to midnight of that day in the default time zone.
                String logCreateDateStr = f.getName().split("_")[0];
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                Date logCreateDate = sdf.parse(logCreateDateStr);
                long logCreateDateTime = logCreateDate.getTime();
                long currentDateTime = System.currentTimeMillis();
                // 24 * 60 * 60 * 1000 * 7 = 604,800,000 ms, which still fits in an int. A log is
                // deleted once more than seven days have passed since the start of its day.
                if (currentDateTime - logCreateDateTime > 24 * 60 * 60 * 1000 * 7)  {
                    f.delete();
                }
            }
        }
    }


}
