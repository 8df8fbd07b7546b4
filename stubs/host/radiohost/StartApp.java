// The start command's runner (host-side code, not a test): under Robolectric with native graphics it
// starts the replacement server, points the app at it, launches the app as the launcher does and
// lets it run until its own loads are done; then it saves what the screen shows to
// target/start/home.png and prints the screen's visible texts. Run by the README's start command.
package radiohost;

import android.app.Activity;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

	@Test
	public void start() throws Exception {
		RadioServer.useAsHttpProxy();
		// Native graphics set up their JNI class references on first use, and threads doing that
		// at once abort the JVM (AQuery decodes the pager's images on several): one decode on this
		// thread sets them up first.
		try (FileInputStream none = new FileInputStream("/dev/null")) {
			BitmapFactory.decodeFileDescriptor(none.getFD());
		}
		Host.launch();
		List<Activity> screens = Host.screens();
		int home = screens.size() - 1;
		while (home > 0 && screens.get(home).getWindow().isFloating()) {
			home--;
		}
		File png = new File("target/start/home.png");
		Host.screenshot(screens.get(home), png);
		System.out.println("Home screen saved to " + png);
		for (Activity screen : screens.subList(home, screens.size())) {
			System.out.println(screen.getClass().getName() + ":");
			for (String text : Host.texts(screen.getWindow().getDecorView())) {
				System.out.println("  " + text);
			}
		}
	}
}
