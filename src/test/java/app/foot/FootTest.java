/*
 * Robolectric tests of the football data path. In the first test, a zip file on disk is fetched by
 * FootDownloader and parsed by FootDataLoader into the shared CalendarState. In the second, the
 * next-matches dialog from FootStartupDialogs is opened and tapped through synthetic touch events.
 * Both tests use the application and state fields, which are taken from the Robolectric
 * application for each test instance.
 */
package app.foot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;

import com.fendavel.justeuncalendrier.JusteUnCalendrierActivity;
import com.fendavel.justeuncalendrier.R;
import com.fendavel.justeuncalendrier.common.CalendarUtils;
import com.fendavel.justeuncalendrier.objet.CalendarState;
import com.fendavel.justeuncalendrier.objet.GlobalDataApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.foot.startup.FootStartupDialogs;

/** The football data: its download, and the next-matches dialog shown at start. */
@RunWith(RobolectricTestRunner.class)
public class FootTest {

	private final GlobalDataApplication app = (GlobalDataApplication) RuntimeEnvironment.getApplication();
	private final CalendarState state = app.getCalendarState(null);

	@Test
	public void downloadKeepsAccentedLeagueTextWhole() throws Exception {
		// the league text starts at an odd offset, so chunk ends fall inside its two-byte letters
		String league = "é".repeat(600);
		// A temporary zip with one entry in the text form the loader reads: START, a line, a
		// code;league line, a line with two ids and a yyyyMMddHHmm time, then END.
		File zip = File.createTempFile("foot", ".zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("data.txt"));
			// Written as UTF-8, so each é takes two bytes and the 600 letters span 1200 bytes.
			out.write(("START\n_\nFR;" + league + "\n10;20;203001011200\nEND").getBytes("UTF-8"));
		}
		String url = FootConstants.downloadUrls[0];
		// The first download URL points at the local file for this test only; downloadUrls is a
		// static array, so the finally block puts the old URL back even when the wait fails.
		FootConstants.downloadUrls[0] = zip.toURI().toString();
		try {
			FootDownloader.downloadIfDue(app, false);
			CountDownLatch done = new CountDownLatch(1);
			// The latch task queues behind the download on the serial executor, so its countdown
			// means the download has finished.
			AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
			assertTrue(done.await(20, TimeUnit.SECONDS));
		} finally {
			FootConstants.downloadUrls[0] = url;
		}
		FootDataLoader.loadEvents(app, state, false);
		// Exactly one key, made of the code, an underscore and the whole league text; one letter
		// split at a chunk end would change that text and the key.
		assertEquals(Collections.singleton("FR_" + league), state.footData.getIdsByCode().keySet());
	}

	@Test
	public void tappingAMatchClosesTheNextMatchesDialog() throws Exception {
		JusteUnCalendrierActivity activity = Robolectric.setupActivity(JusteUnCalendrierActivity.class);
		// One match dated now plus 86400000 ms (one day), between ids 10 and 20, so its time lies
		// in the future.
		FootDownloader.saveFile(app, "START\n_\nFR;1\n10;20;" + new SimpleDateFormat("yyyyMMddHHmm")
				.format(new Date(System.currentTimeMillis() + 86400000L)) + "\nEND");
		CalendarUtils.getSettingsPreferences(app, 0).edit()
				.putStringSet("pref_foot_liste_team", Collections.singleton("10")).commit();
		FootDataLoader.loadEvents(app, state, false);
		FootStartupDialogs.showNextMatches(activity);
		// Runs the posted work so the dialog fragment exists before it is looked up by its
		// "dialog" tag.
		shadowOf(Looper.getMainLooper()).idle();

		ExpandableListView list = ((DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog")).getDialog()
				.findViewById(R.id.footDetailJourExpandableListView);
		View match = list.getChildAt(1);
		// The touch lands at the centre of list row 1.
		float x = match.getWidth() / 2f, y = match.getTop() + match.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point, 50 ms apart, make a tap rather than a scroll.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// A second of looper time lets the click and the dismissal run; the null lookup then shows
		// that the dialog has been removed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(activity.getFragmentManager().findFragmentByTag("dialog"));
	}
}
