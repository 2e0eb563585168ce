package unnamed;

import android.content.Context;
import android.media.AudioManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton that decides whether a running app counts as protected. init must run before
 * getInstance, which returns null until then.
 */
public class ProtectedProcessFilter extends StartStopController
{
	private int flagA = 1;
	private int flagB = 1;
	private Context context;

	private static ProtectedProcessFilter instance;
	private final AudioManager audioManager;
	private final List ignoredPackages = new ArrayList();

	public static void init(Context context) {
		instance = new ProtectedProcessFilter(context);
	}

	private ProtectedProcessFilter(Context context) {
		this.context = context.getApplicationContext();
		audioManager = (AudioManager) this.context
				.getSystemService(Context.AUDIO_SERVICE);

		loadIgnoredPackages();
	}

	/**
	 * Every match needs running services. A checked process must also be launchable.
	 */
	private boolean matches(RunningAppModel process)
	{
		return process.checked ?
                (process.hasRunningServices() && process.isLaunchableApp) : process.hasRunningServices();
	}

	public static ProtectedProcessFilter getInstance() {
		return instance;
	}

	private void loadIgnoredPackages() {
		ignoredPackages.add("com.sds.android.ttpod");
	}

	@Override
	public void onBegin()
	{

	}

	@Override
	public void onPrepare()
	{
	}

	@Override
	public void onStop()
	{
	}

	public boolean isProtected(RunningAppModel process) {
		return matches(process);
	}

}
