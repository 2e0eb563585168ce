/*
 * Application-scoped context that owns a root layer group, a handler on a chosen looper and a
 * running flag. start and stop act only when the state actually changes. start posts pending work
 * to the handler, calls the onStart hook, then posts the callback's onStart to the main thread
 * through AsyncExecutor. stop mirrors this through onStop. setRootLayer swaps the single subclass
 * layer at index 0 of the root group.
 */
package unnamed;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class AnimDrawHost extends ContextWrapper {

	private Handler handler;

	private volatile boolean running = false;
	private DrawLayer currentLayer;

    private AnimCallback callback;

	private final RootGroup rootGroup = new RootGroup(this);
	private final List<Runnable> pendingTasks = new ArrayList<Runnable>();
	private View view;

	/**
	 * Marked dirty at construction, so its size stays -1 until the first setSize call.
	 */
	public static class RootGroup extends LayerGroup{

        public RootGroup(AnimDrawHost host) {
            super(host);
            markDirty();
        }
    }

	public AnimDrawHost(Context baseContext) {
		super(baseContext.getApplicationContext());
	}

	private void notifyStart(){
        AsyncExecutor.postToMain(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.onStart();
            }
        });
    }

	private void notifyStop(){
        AsyncExecutor.postToMain(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.onStop();
            }
        });
    }

	public RootGroup getRootGroup(){
		return rootGroup;
	}

	/**
	 * Copies the list before posting, so the list can change while the loop runs. The tasks are
	 * posted, not run inline.
	 */
	private void runPending(){
		List<Runnable> tasks = new ArrayList<Runnable>(pendingTasks);
		for (Runnable task:tasks){
			handler.post(task);
		}
	}

	/**
	 * runPending posts through this handler, so it must be set before start whenever pending tasks
	 * exist.
	 */
	public void setLooper(Looper looper){
		this.handler = new Handler(looper);
	}

	public void setView(View view){
		// Any view that is not an AnimDrawView is rejected with IllegalAccessError.
		if (!AnimDrawView.class.isInstance(view)){
			throw new IllegalAccessError("view must be AnimDrawView");
		}
		this.view = view;
	}

	/**
	 * The previous layer is removed before the new one is inserted at index 0, so it draws first,
	 * beneath any later layers. addLayer marks it dirty.
	 */
	final protected void setRootLayer(DrawLayer layer){
		if (currentLayer != null)
			rootGroup.removeLayer(currentLayer);
		currentLayer = layer;
		rootGroup.addLayer(currentLayer, 0);
	}

	/**
	 * The volatile flag makes a repeated start or stop a no-op.
	 */
	public final void start(){
		if (!running){
			running = true;
			runPending();//focus run additional pending work before onStart
			onStart();
			notifyStart();
		}
	}

	public final void stop(){
		if (running){
			running = false;
			onStop();
			notifyStop();
		}
	}

	protected void onStart(){

	}

	protected void onStop(){

	}
}
