/*
 * Launches the app's launcher activity under Robolectric with fake streams registered for
 * ShadowMediaPlayer. Every MediaPlayer the app creates is recorded in odtwarzacze, and ostatni()
 * returns the newest one. The tests act through clicks, key events and touches on the real views.
 * After each action, czekaj advances the main looper so that delayed work can run, such as stream
 * preparation and dialog results. The channel's greeting, schedule and page addresses are checked
 * through static fields of AndroidRadioActivity, which the later screens read.
 */
package misadex.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AndroidRadioActivityTest {
	private static final String STREAM_GLOWNY = "http://stream1.example:8888";
	private static final String REKLAMA = "http://radio-station.example/android/reklama.php";
	private static final int[] MINIATURY = { R.id.thumb1, R.id.thumb2, R.id.thumb3, R.id.thumb4,
			R.id.thumb5, R.id.thumb6 };

	private final List<MediaPlayer> odtwarzacze = new ArrayList<>();
	private ActivityController<? extends Activity> sterownik;
	private AndroidRadioActivity activity;

	/** Gives the streams to Robolectric's MediaPlayer and starts the manifest's launcher activity. */
	@Before
	public void uruchom() throws Exception {
		for (String stream : new String[] { STREAM_GLOWNY, "http://stream2.example:8008",
				"http://stream2.example:8004" }) {
			// MediaInfo takes a duration and a preparation delay in milliseconds. The 50 ms delay
			// is why a single czekaj of 100 ms is enough to finish preparing a stream.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream),
					new ShadowMediaPlayer.MediaInfo(600000, 50));
		}
		ShadowMediaPlayer.setCreateListener((player, shadow) -> odtwarzacze.add(player));
		// The class comes from the manifest's launch intent rather than being named here. The cast
		// below fails if the launcher activity is not AndroidRadioActivity.
		Intent start = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("misadex.radio");
		sterownik = Robolectric.buildActivity(
				Class.forName(start.getComponent().getClassName()).asSubclass(Activity.class), start)
				.setup();
		activity = (AndroidRadioActivity) sterownik.get();
	}

	@Test
	public void startShowsMenuLoadsAdAndMakesDefaultPlayer() {
		assertEquals(0, flipper().getDisplayedChild());
		assertOnlyThumbnail(0);
		assertEquals(View.INVISIBLE, widok(R.id.progressBar1).getVisibility());
		assertEquals(REKLAMA, shadowOf((WebView) widok(R.id.reklama)).getLastLoadedUrl());
		// A player pointed at the main stream already exists right after setup, before any click.
		assertEquals(DataSource.toDataSource(STREAM_GLOWNY), shadowOf(ostatni()).getDataSource());
	}

	@Test
	public void channelBlockSetsChannelAndPlaysItsStream() {
		// Thumbnail index 5 is thumb6 in MINIATURY.
		wybierz(R.id.kanal6, 5, "KANAŁ PUMPING", "pumping music", "http://stream2.example:8008");
		assertEquals("http://channel6.panel.example/embed.php?script=pozdrowienia",
				AndroidRadioActivity.adres_pozdro);
		assertEquals("http://channel6.panel.example/embed.php?script=ramowka",
				AndroidRadioActivity.adres_ramowka);
		assertEquals("http://touch.facebook.com/pages/x/100000000000006", AndroidRadioActivity.fb_adress);
		// Choosing the main channel second shows that the static addresses are overwritten on each
		// choice, not set once.
		wybierz(R.id.glowny, 0, "KANAŁ GŁÓWNY", "najlepsza muzyka klubowa", STREAM_GLOWNY);
		assertEquals("http://channel-main.panel.example/embed.php?script=pozdrowienia",
				AndroidRadioActivity.adres_pozdro);
	}

	@Test
	public void playButtonStartsAndStopsPlayback() {
		MediaPlayer player = ostatni();
		kliknij(R.id.btnPlay);
		// The first click only starts preparation, so the player is not yet playing until the
		// looper runs past the preparation delay.
		czekaj();
		assertTrue(player.isPlaying());
		assertEquals(View.GONE, widok(R.id.przycisk_play).getVisibility());
		assertEquals(View.VISIBLE, widok(R.id.przycisk_stop).getVisibility());

		kliknij(R.id.btnPlay);
		// The second click releases the old player. Checking ostatni() as well covers a fresh
		// player that replaces it.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertFalse(ostatni().isPlaying());
		assertEquals(View.VISIBLE, widok(R.id.przycisk_play).getVisibility());
		assertEquals(View.GONE, widok(R.id.przycisk_stop).getVisibility());
	}

	@Test
	public void backFromPlayerShowsMenu() {
		kliknij(R.id.glowny);
		assertEquals(1, flipper().getDisplayedChild());
		kliknij(R.id.back_from_player);
		assertEquals(0, flipper().getDisplayedChild());
	}

	@Test
	public void swipesMoveBetweenMenuAndPlayer() {
		// Moving from x 100 to 400 in 50 ms is dx = +300, which SimpleGestureFilter reports as
		// direction 4. The test expects it to leave the menu showing, while the reverse move,
		// direction 3, opens the player.
		przesun(100, 400);
		assertEquals(0, flipper().getDisplayedChild());
		przesun(400, 100);
		assertEquals(1, flipper().getDisplayedChild());
		przesun(100, 400);
		assertEquals(0, flipper().getDisplayedChild());
	}

	@Test
	public void newsOpensWebScreenOnNewsPage() {
		assertEquals("http://radio-station.example/news_android.php", adresEkranu(otworz(R.id.list)));
	}

	@Test
	public void greetingsAndScheduleOpenChosenChannelsPages() {
		// The chosen channel must carry over into the addresses that the greeting and schedule
		// buttons send.
		kliknij(R.id.kanal4);
		assertEquals("http://channel4.panel.example/embed.php?script=pozdrowienia",
				adresEkranu(otworz(R.id.pozdro)));
		assertEquals("http://channel4.panel.example/embed.php?script=ramowka",
				adresEkranu(otworz(R.id.btn_ramowka)));
	}

	@Test
	public void webScreenShowsBarUntilLoadedRefreshesAndCloses() {
		pozdrowienia ekran = otworz(R.id.list);
		View pasek = ekran.findViewById(R.id.loadingbar);
		WebView strona = (WebView) ekran.findViewById(R.id.pozdro_box);
		assertEquals(View.VISIBLE, pasek.getVisibility());
		// Progress below 100 keeps the loading bar shown, and only 100 hides it.
		shadowOf(strona).getWebChromeClient().onProgressChanged(strona, 60);
		assertEquals(View.VISIBLE, pasek.getVisibility());
		shadowOf(strona).getWebChromeClient().onProgressChanged(strona, 100);
		assertEquals(View.INVISIBLE, pasek.getVisibility());

		// Loading a blank page first means the address check after odswierz proves that the news
		// page was loaded again.
		strona.loadUrl("about:blank");
		ekran.findViewById(R.id.odswierz).performClick();
		assertEquals(View.VISIBLE, pasek.getVisibility());
		assertEquals("http://radio-station.example/news_android.php", adresEkranu(ekran));

		ekran.findViewById(R.id.wsrecz).performClick();
		assertTrue(ekran.isFinishing());
	}

	@Test
	public void facebookOpensAppOrElseMobilePage() {
		// before any channel is chosen the page is the main channel's, whose stream the player has
		kliknij(R.id.fb_lay);
		assertEquals(Uri.parse("fb://page/100000000000001"),
				shadowOf(activity).getNextStartedActivity().getData());

		kliknij(R.id.kanal4);
		kliknij(R.id.fb_lay);
		assertEquals(Uri.parse("fb://page/100000000000004"),
				shadowOf(activity).getNextStartedActivity().getData());

		// no app takes fb://, a browser takes the page
		Intent strona = new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://touch.facebook.com/pages/x/100000000000004"));
		ResolveInfo przegladarka = new ResolveInfo();
		przegladarka.activityInfo = new ActivityInfo();
		przegladarka.activityInfo.packageName = "browser";
		przegladarka.activityInfo.name = "browser.Browser";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(strona, przegladarka);
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		kliknij(R.id.fb_lay);
		assertEquals(strona.getData(), shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void backKeyAsksThenHidesClosesOrStays() {
		// Playback is started first so the neutral choice can be shown to leave it running.
		kliknij(R.id.btnPlay);
		czekaj();
		MediaPlayer player = ostatni();

		AlertDialog dialog = wstecz();
		assertEquals("Zamknąć aplikację?", shadowOf(dialog).getMessage().toString());
		// The choices run in this order because each later wstecz needs the activity still alive
		// to show a new dialog. Only the positive button finishes it.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		czekaj();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());

		wstecz().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		czekaj();
		assertTrue(shadowOf(activity).isTaskMovedToBack());
		assertTrue(player.isPlaying());
		assertFalse(activity.isFinishing());

		wstecz().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		czekaj();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void everyCallStateStopsPlayback() {
		TelephonyManager telefon = activity.getSystemService(TelephonyManager.class);
		// IDLE is included, so any change of call state must end playback, not only ringing or an
		// answered call.
		for (int stan : new int[] { TelephonyManager.CALL_STATE_RINGING,
				TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.CALL_STATE_IDLE }) {
			// Each round starts a new player, because the previous one was released by the call.
			kliknij(R.id.glowny);
			czekaj();
			MediaPlayer player = ostatni();
			assertTrue(player.isPlaying());
			shadowOf(telefon).setCallState(stan);
			czekaj();
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
			assertFalse(ostatni().isPlaying());
		}

		// a closed app lets its player go and no longer hears calls
		MediaPlayer player = ostatni();
		sterownik.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		// After destroy, a call state change must not create another player, so the count stays
		// the same.
		int ile = odtwarzacze.size();
		shadowOf(telefon).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertEquals(ile, odtwarzacze.size());
	}

	/** Chooses a channel and checks the player page, then lets the stream get prepared. */
	private void wybierz(int blok, int miniatura, String nazwa, String opis, String stream) {
		kliknij(blok);
		assertEquals(1, flipper().getDisplayedChild());
		assertOnlyThumbnail(miniatura);
		assertEquals(nazwa, ((TextView) widok(R.id.nazwa_player)).getText().toString());
		assertEquals(opis, ((TextView) widok(R.id.opis_player)).getText().toString());
		MediaPlayer player = ostatni();
		assertEquals(DataSource.toDataSource(stream), shadowOf(player).getDataSource());
		// Right after the click the stream is still preparing and the progress bar is visible.
		// Both change only after czekaj.
		assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(player).getState());
		assertEquals(View.VISIBLE, widok(R.id.progressBar1).getVisibility());

		WebView reklama = (WebView) widok(R.id.reklama);
		// The ad is replaced with a blank page so that seeing REKLAMA again shows the ad is
		// reloaded once the stream is prepared.
		reklama.loadUrl("about:blank");
		czekaj();
		assertTrue(player.isPlaying());
		assertEquals(View.INVISIBLE, widok(R.id.progressBar1).getVisibility());
		assertEquals(REKLAMA, shadowOf(reklama).getLastLoadedUrl());
	}

	private void assertOnlyThumbnail(int ktora) {
		// Exactly one thumbnail is VISIBLE and all the others are GONE.
		for (int i = 0; i < MINIATURY.length; i++) {
			assertEquals(i == ktora ? View.VISIBLE : View.GONE, widok(MINIATURY[i]).getVisibility());
		}
	}

	/** Clicks a button and starts the web screen that it asked for, as Android would. */
	private pozdrowienia otworz(int przycisk) {
		// Robolectric records started intents but does not launch them. The screen is therefore
		// built from the recorded intent after checking that it targets pozdrowienia.
		kliknij(przycisk);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(pozdrowienia.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(pozdrowienia.class, intent).setup().get();
	}

	private static String adresEkranu(pozdrowienia ekran) {
		return shadowOf((WebView) ekran.findViewById(R.id.pozdro_box)).getLastLoadedUrl();
	}

	private AlertDialog wstecz() {
		// Sends both key down and key up, as a real press does, before looking for the dialog.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	/** A quick horizontal finger move across the screen. */
	private void przesun(float odX, float doX) {
		// Six events at y = 300, 10 ms apart. For 100 to 400, x moves 60 px per step, and the
		// whole move takes 50 ms.
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, odX, 300, 0));
		for (int i = 1; i <= 5; i++) {
			activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
					odX + (doX - odX) * i / 5, 300, 0));
		}
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, doX, 300, 0));
	}

	private void czekaj() {
		// Advances the main looper clock by 100 ms and runs the tasks that fall due in that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private void kliknij(int id) {
		// performClick returns true only when a click listener is set, so a view that ignores
		// clicks fails here.
		assertTrue(widok(id).performClick());
	}

	private View widok(int id) {
		return activity.findViewById(id);
	}

	private ViewFlipper flipper() {
		return (ViewFlipper) widok(R.id.viewFlipper1);
	}

	private MediaPlayer ostatni() {
		// Throws if no player has been created yet.
		return odtwarzacze.get(odtwarzacze.size() - 1);
	}
}
