// The host's part under Robolectric (host-side code): what Android's activity manager does for the
// app. It launches the manifest's launcher activity, starts each activity and service the app asks
// for, hands a result back to the activity that asked for it, brings the screen below back when one
// finishes, and runs the main looper, its clock keeping pace, while the app's background work ends.
// Intents that no activity of the app takes (web pages, mail, the store) are kept in outside().
package radiohost;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import com.androidquery.callback.AbstractAjaxCallback;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowContextWrapper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.robolectric.Shadows.shadowOf;

public class Host {

	/** One activity on the back stack, with who asked for it and how. */
	private static class Screen {
		ActivityController<? extends Activity> controller;
		Activity requester;
		Intent request;
		int requestCode;
		boolean paused;
		boolean stopped;
	}

	private static final List<Screen> stack = new ArrayList<Screen>();
	private static final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	private static final List<Intent> outside = new ArrayList<Intent>();
	private static final AtomicInteger running = new AtomicInteger();
	private static int startId;
	private static long clock;

	/** Runs the app's AsyncTasks on real threads and counts them, so settle() can wait for them. */
	private static void countTasks() {
		final ExecutorService pool = Executors.newCachedThreadPool();
		ShadowPausedAsyncTask.overrideExecutor(command -> {
			running.incrementAndGet();
			pool.execute(() -> {
				try {
					command.run();
				} finally {
					running.decrementAndGet();
				}
			});
		});
	}

	/** Starts the app as the launcher does: the manifest's MAIN/LAUNCHER activity, then all it hands on to. */
	public static Activity launch() {
		stack.clear();
		services.clear();
		outside.clear();
		countTasks();
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		push(intent, null, -1);
		settle();
		return top();
	}

	/** The activity on top of the back stack. */
	public static Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	/** The activities on the back stack, bottom first. */
	public static List<Activity> screens() {
		List<Activity> screens = new ArrayList<Activity>();
		for (Screen screen : stack) {
			screens.add(screen.controller.get());
		}
		return screens;
	}

	/** The running service of that class, or null. */
	public static Service service(Class<? extends Service> type) {
		ServiceController<? extends Service> c = services.get(type.getName());
		return c == null ? null : c.get();
	}

	/** Intents that went to other apps, oldest first. */
	public static List<Intent> outside() {
		return outside;
	}

	/** Runs the main looper until the app has been quiet for a second (at most a minute). */
	public static void settle() {
		settle(1000);
	}

	public static void settle(long quietMillis) {
		long now = System.currentTimeMillis();
		long quietSince = now;
		long deadline = now + 60000;
		clock = now;
		while (now < deadline && (now - quietSince < quietMillis || busy())) {
			if (step() || busy()) {
				quietSince = System.currentTimeMillis(); // a long turn is no quiet time
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				break;
			}
			now = System.currentTimeMillis();
		}
	}

	/** AsyncTasks run, or AQuery fetches images on its own threads (through Apache HttpClient). */
	private static boolean busy() {
		return running.get() > 0 || AbstractAjaxCallback.getActiveCount() > 0;
	}

	/** One turn: due messages run, then activities and services change as the app asked. */
	private static boolean step() {
		long now = System.currentTimeMillis();
		boolean worked = !shadowOf(Looper.getMainLooper()).isIdle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - clock)));
		clock = now;
		ShadowContextWrapper app = shadowOf(RuntimeEnvironment.getApplication());
		Intent intent;
		while ((intent = app.getNextStoppedService()) != null) {
			worked = true;
			ServiceController<? extends Service> c = services.remove(intent.getComponent().getClassName());
			if (c != null) {
				c.destroy();
			}
		}
		while ((intent = app.getNextStartedService()) != null) {
			worked = true;
			startService(intent);
		}
		for (String name : new ArrayList<String>(services.keySet())) {
			if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
				services.remove(name).destroy();
			}
		}
		IntentForResult started;
		while ((started = app.getNextStartedActivityForResult()) != null) {
			worked = true;
			push(started.intent, top(), started.requestCode);
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (stack.get(i).controller.get().isFinishing()) {
				worked = true;
				pop(i);
				break; // what the result started goes first, before the next screen goes
			}
		}
		return worked;
	}

	private static void startService(Intent intent) {
		try {
			ServiceController<? extends Service> c = services.get(intent.getComponent().getClassName());
			if (c == null) {
				Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
				c = Robolectric.buildService(type, intent).create();
				services.put(type.getName(), c);
			}
			c.withIntent(intent).startCommand(0, ++startId);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Starts the activity the intent names (or that takes it), as the manifest and the flags say. */
	private static void push(Intent intent, Activity requester, int requestCode) {
		Application app = RuntimeEnvironment.getApplication();
		ComponentName component = intent.getComponent();
		if (component == null) {
			ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
			if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
				outside.add(intent);
				return;
			}
			component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
			intent = new Intent(intent).setComponent(component);
		}
		ActivityInfo info;
		Class<? extends Activity> type;
		try {
			info = app.getPackageManager().getActivityInfo(component, 0);
			type = Class.forName(component.getClassName()).asSubclass(Activity.class);
		} catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
			throw new IllegalStateException("not in the manifest: " + component, e);
		}
		boolean singleTop = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP
				|| (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
		int last = stack.size(); // the screens from here up are cleared
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
			last = 0;
		} else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			for (int i = 0; i < stack.size(); i++) {
				if (stack.get(i).controller.get().getClass() == type) {
					last = singleTop ? i + 1 : i;
				}
			}
		}
		// all of them finish first, so that none of them comes back on top while the others go
		for (int i = stack.size() - 1; i >= last; i--) {
			stack.get(i).controller.get().finish();
		}
		for (int i = stack.size() - 1; i >= last; i--) {
			pop(i);
		}
		Screen below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (below != null && singleTop && below.controller.get().getClass() == type) {
			below.controller.newIntent(intent);
			return;
		}
		Screen screen = new Screen();
		screen.requester = requester;
		screen.request = intent;
		screen.requestCode = requestCode;
		if (below != null && !below.paused) {
			below.controller.pause();
			below.paused = true;
		}
		screen.controller = Robolectric.buildActivity(type, intent);
		shadowOf(screen.controller.get()).setIsTaskRoot(below == null); // one task: only the bottom screen is its root
		screen.controller.create();
		if (screen.controller.get().isFinishing()) { // finished in onCreate: it is neither started nor resumed
			screen.paused = screen.stopped = true;
		} else {
			screen.controller.start().postCreate(null).resume().visible().topActivityResumed(true);
		}
		stack.add(screen);
		if (below != null && !below.stopped && !screen.controller.get().getWindow().isFloating()) {
			below.controller.stop();
			below.stopped = true;
		}
	}

	/** Ends the finished activity at that place, hands its result back, and resumes the one below. */
	private static void pop(int index) {
		Screen screen = stack.remove(index);
		Activity activity = screen.controller.get();
		boolean wasTop = index == stack.size();
		if (!screen.paused) {
			screen.controller.pause();
		}
		if (!screen.stopped) {
			screen.controller.stop();
		}
		screen.controller.destroy();
		if (screen.requestCode >= 0 && screen.requester != null && !screen.requester.isFinishing()) {
			shadowOf(screen.requester).receiveResult(screen.request, shadowOf(activity).getResultCode(),
					shadowOf(activity).getResultIntent());
		}
		if (wasTop && !stack.isEmpty()) {
			Screen below = stack.get(stack.size() - 1);
			if (!below.controller.get().isFinishing()) {
				if (below.stopped) {
					below.controller.restart();
					below.stopped = false;
				}
				below.controller.resume();
				below.paused = false;
			}
		}
	}

	/** The texts a person sees on that view and below it, in order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	/** Draws the activity's window into a PNG file. */
	public static void screenshot(Activity activity, File png) throws IOException {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		png.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
