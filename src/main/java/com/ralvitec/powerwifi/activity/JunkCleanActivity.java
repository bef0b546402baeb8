/*
 * Estimates a junk size for the user and offers a button that opens the PowerClean app or its
 * store page. onCreate starts a background thread that adds up the Android/data folders of the
 * usable storage volumes through getJunkSize, getSearchPathList and getFileSize. It posts the
 * total in megabytes to handler on the main thread, which reveals the result view and counts the
 * number up over five seconds. The back button and a tools-bar back press return to MainActivity
 * with FLAG_ACTIVITY_CLEAR_TOP, and onStop calls a native routine of WifiNative.
 */
package com.ralvitec.powerwifi.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.fentedex.netmaster.R;
import com.ralvitec.powerwifi.powerApp.OnEndFinishListener;
import com.ralvitec.powerwifi.powerApp.RiseNumberTextView;
import com.ralvitec.powerwifi.powerApp.StorageVolumeHelper;
import com.ralvitec.powerwifi.powerApp.StorageVolumeManager;
import com.ralvitec.powerwifi.utils.StatusBarUtils;
import com.ralvitec.powerwifi.utils.WifiNative;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class JunkCleanActivity extends BaseActivity implements View.OnClickListener
{

  RiseNumberTextView numberView;

  @Override
  protected void onCreate( Bundle savedInstanceState )
  {
    super.onCreate( savedInstanceState );
    setContentView( R.layout.activity_junksclean );

    StatusBarUtils.translucentStatusBar( this );

    // The toolbar back button always goes to MainActivity, clearing activities above it, whatever
    // the launch extras.
    findViewById( R.id.JunkClean_back ).setOnClickListener( new View.OnClickListener()
    {

      @Override
      public void onClick( View view )
      {
        Intent intent = new Intent( JunkCleanActivity.this, MainActivity.class );
        intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
        startActivity( intent );

        finish();
      }
    } );

    findViewById( R.id.bt_Clean_Up_Now ).setOnClickListener( this );
    // Scanning storage can be slow, so it runs off the main thread and only the result crosses
    // back through handler.
    Thread thread = new Thread()
    {
      public void run()
      {
        // junk size in MB
        int sssd = (int) (getJunkSize() / 1000 / 1000);
        Message message = handler.obtainMessage();
        message.obj = sssd;
        handler.sendMessage( message );

      };
    };
    thread.start();

  }

  /**
   * Created during construction on the main thread, so it runs handleMessage there, where the
   * views may be touched.
   */
  Handler handler = new Handler()
  {
    @Override
    public void handleMessage( Message msg )
    {
      try
      {
        findViewById( R.id.junkclean_info ).setVisibility( View.GONE );
        findViewById( R.id.junclean_result ).setVisibility( View.VISIBLE );
        // The value is made non-negative, and any result under 100 is raised by 100: 40 is shown
        // as 140, while 250 stays 250.
        int addjj = Math.abs( (Integer) msg.obj );
        if(addjj<100){
          addjj = addjj+100;
        }
        numberView = (RiseNumberTextView) findViewById( R.id.junks_MB );
        numberView.withNumber( addjj );
        numberView.setDuration( 5000 );
        numberView.start();
        numberView.setOnEnd( new OnEndFinishListener()
        {
          @Override
          public void onEndFinish()
          {

          }
        } );
      }
      catch ( Exception e )
      {
        e.printStackTrace();
      }
    }
  };

  @Override
  protected void onResume()
  {
    super.onResume();
    FlurryAgent.logEvent("PC导量页面");
    if (getIntent().getBooleanExtra("enter_tools_bar", false)) {
      FlurryAgent.logEvent("PC导量页面--工具栏");
    }
  }

  @Override
  protected void onStop()
  {
    super.onStop();
    WifiNative.GetInstance().mkillme();
  }

  @Override
  public void onBackPressed()
  {
    // Only when launched from the tools bar (the "enter_tools_bar" extra), back also opens
    // MainActivity on fragment index 0 before this screen finishes.
    if (getIntent().getBooleanExtra("enter_tools_bar", false)) { // 是从工具栏进入
      Intent mainIntent = new Intent(JunkCleanActivity.this, MainActivity.class);
      mainIntent.putExtra("fragment_index", 0);
      mainIntent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(mainIntent);
    }
    finish();
    super.onBackPressed();
  }

  @Override
  public void onClick( View v )
  {
    switch ( v.getId() )
    {
      case R.id.bt_Clean_Up_Now:
        FlurryAgent.logEvent( "JunkClean-PowerClean" );
        // 检查有没有安装powerclean
        if ( isAppInstalled( this, "com.fentedex.powerclean" ) )
        {
          // If the package is installed, its launcher intent is started directly.
          Intent newIntent = getPackageManager().getLaunchIntentForPackage(
                  "com.fentedex.powerclean" );
          startActivity( newIntent );

        }
        else
        {
          // Tries the Play Store app URI first and falls back to the web store page when no
          // activity handles it; a failure of the fallback is ignored.
          try
          {
            Uri uri = Uri.parse( "market://details?id=com.fentedex.powerclean&referrer=channel%3Dnetwork_master%26sub_ch%3Djuck_clean" );
            Intent intent = new Intent( Intent.ACTION_VIEW, uri );
            startActivity( intent );
          }
          catch ( ActivityNotFoundException anfe )
          {
            try
            {
              Uri uri = Uri.parse( "https://play.google.com/store/apps/details?id=com.fentedex.powerclean&referrer=channel%3Dnetwork_master%26sub_ch%3Djuck_clean" );
              Intent intent = new Intent( Intent.ACTION_VIEW, uri );
              startActivity( intent );
            }
            catch ( Exception e )
            {
            }
          }
        }
        break;
      default:
        break;
    }
  }

  /**
   * True when the package manager returns info for the package; NameNotFoundException maps to
   * false.
   */
  private boolean isAppInstalled( Context context, String packagename )
  {
    PackageInfo packageInfo;
    try
    {
      packageInfo = context.getPackageManager().getPackageInfo( packagename, 0 );
    }
    catch ( PackageManager.NameNotFoundException e )
    {
      e.printStackTrace();
      packageInfo = null;
    }
    if ( packageInfo == null )
    {
      return false;
    }
    else
    {
      return true;
    }
  }

  /**
   * Sums the size of each search path's Android/data folder; paths without that folder are
   * skipped, and an empty path list yields 0.
   */
  final long getJunkSize()
  {
    long cacheSize = 0;
    List list = getSearchPathList();
    String path = "";
    Iterator i = list.iterator();
    while ( i.hasNext() )
    {
      path = (String) i.next() + File.separator + "Android/data";
      File file = new File( path );
      if ( file != null && file.exists() )
      {
        cacheSize = cacheSize + getFileSize( file );
      }
    }
    return cacheSize;
  }

  /**
   * Null gives 0 and a plain file gives its length in bytes.
   */
  private long getFileSize( final File file )
  {
    if ( file == null )
    {
      return 0;
    }
    if ( file.isFile() )
    {
      long size = file.length();
      return size;
    }
    // directory size is computed natively
    return WifiNative.GetInstance().mgetpathsize( file.getPath() );
  }

  /**
   * On API levels above 10, lists storage volumes through StorageVolumeManager, skipping /data,
   * /system, /dev, /cache and /sys and any directory whose listing is null or empty; on API 19 and
   * later a volume is kept only if CheckStorageaccess succeeds. Older versions use primary
   * external storage when it is mounted and non-empty. Exceptions and OutOfMemoryError are logged
   * and keep whatever was collected.
   */
  public List getSearchPathList()
  {
    List<String> pathList = new ArrayList<String>();
    try
    {
      if ( Build.VERSION.SDK_INT > 10 )
      {
        StorageVolumeManager mStorageVolumeManager = new StorageVolumeManager( this );
        Object[] storageArray = mStorageVolumeManager.getVolumeList();
        for ( Object stor : storageArray )
        {
          String path = StorageVolumeHelper.getStorageVolumePath( stor );
          if ( !path.equals( "/data" ) && !path.equals( "/system" ) && !path.equals( "/dev" )
                  && !path.equals( "/cache" ) && !path.equals( "/sys" ) )
          {

            File file = new File( path );
            if ( file.listFiles() != null && file.listFiles().length > 0 )
            {
              if ( Build.VERSION.SDK_INT >= 19 )
              {
                if ( CheckStorageaccess( path ) )
                {
                  pathList.add( path );
                }
              }
              else
              {
                pathList.add( path );
              }
            }
          }
        }
      }
      else
      {
        String status = Environment.getExternalStorageState();

        if ( status.equals( Environment.MEDIA_MOUNTED ) )
        {
          File externalstoragedir = Environment.getExternalStorageDirectory();
          if ( externalstoragedir.listFiles() != null && externalstoragedir.listFiles().length > 0 )
          {
            pathList.add( externalstoragedir.getPath() );
          }
        }
      }
    }
    catch ( Exception e )
    {
      e.printStackTrace();
    }
    catch ( OutOfMemoryError e )
    {
      e.printStackTrace();
    }
    try
    {
      // If nothing was collected, including after an exception, primary external storage is tried
      // as a last resort.
      if ( pathList.size() == 0 )
      {
        File externalstoragedir = Environment.getExternalStorageDirectory();
        if ( externalstoragedir.listFiles() != null && externalstoragedir.listFiles().length > 0 )
        {
          pathList.add( externalstoragedir.getPath() );
        }
      }
    }
    catch ( Exception e )
    {
      e.printStackTrace();
    }
    catch ( OutOfMemoryError e )
    {
      e.printStackTrace();
    }
    return pathList;
  }

  /**
   * Probes write access by creating and deleting a file named liont.txt in the path; returns true
   * unless one of those steps throws.
   */
  public boolean CheckStorageaccess( String path )
  {
    boolean result = false;
    try
    {
      File pathfile = new File( path );
      File myNewFile = new File( pathfile, "liont.txt" );
      if ( !myNewFile.exists() )
        myNewFile.createNewFile();
      myNewFile.delete();
      result = true;
    }
    catch ( Exception e )
    {
      result = false;
    }
    return result;
  }

}
