// Robolectric shadow for the host (host-side test code): Robolectric's Instrumentation shadow logs
// the activities an app starts one at a time, but those started together (TaskStackBuilder, as the
// push receiver does) go on to the system's task manager, which Robolectric lacks, and are lost.
// This logs each of them in the same way, so that Host starts them.
package radiohost;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;

@Implements(Instrumentation.class)
public class StartActivities extends ShadowInstrumentation {

	@Implementation
	protected int execStartActivitiesAsUser(Context who, IBinder contextThread, IBinder token, Activity target,
			Intent[] intents, Bundle options, int userId) {
		execStartActivities(who, contextThread, token, target, intents, options);
		return ActivityManager.START_SUCCESS;
	}
}
