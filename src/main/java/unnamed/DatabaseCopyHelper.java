package unnamed;

import android.content.Context;

import com.elrevex.security.application.SecurityApplication;

public class DatabaseCopyHelper
{

    /**
     * Kept only when a non-null path is given, so a null never clears it.
     */
    private String lastPath = null;//上次拷贝失败的数据库路径
    private Context context = null;

    public DatabaseCopyHelper()
    {
        context = SecurityApplication.getAppContext();
    }

    /**
     * Returns early without user consent.
     */
    private void reportFailure(String extra)
    {
        if (!ConsentHelper.hasConsent())
        {
            return;
        }
    }

    public void onCopyFailed()
    {
        // Runs on a worker thread instead of the caller's.
        SecurityApplication.postToWorker(new Runnable() {
            @Override
            public void run()
            {
                reportFailure("copy_database_failed");
            }
        });
    }

	public void setPath(String path)
	{
        if(path != null)
        {
            lastPath = path;
        }
	}
}
