/*
 * Plays internet radio streams behind a two-page ViewFlipper, where page 0 lists channels and page
 * 1 is the player. Tapping a channel block writes that channel's stream, Facebook and web-page
 * addresses into fields, then restarts playback through radio_stop and radio_start.
 * zrob_mediaplayer rebuilds the MediaPlayer after every stop, so the stream played is whatever
 * adressstream held at the last stop. Swipes, the back arrow and channel taps switch pages, and
 * flaga records which page is shown. The news, greetings and schedule buttons store a URL in the
 * static adres_wczytywania and open the pozdrowienia activity.
 */
package misadex.radio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.IOException;

/**
 * Handles clicks for the news, greetings and schedule buttons itself, and receives swipe callbacks
 * from the SimpleGestureFilter built in onCreate.
 */
public class AndroidRadioActivity extends Activity implements View.OnClickListener,
		SimpleGestureFilter.SimpleGestureListener {

	// zmienne glowne
	private MediaPlayer player;
	private ProgressBar playSeekBar;
	private View btn_play, fb_fanpage;
	/**
	 * Read only by zrob_mediaplayer. Changing it has no effect on playback until the next
	 * radio_stop builds a new player from it.
	 */
	private String adressstream = "http://stream1.example:8888";
	private ImageButton pozdro, ramowka;
	/**
	 * These are static, so the values are shared across instances and survive the activity being
	 * recreated. Like adressstream, they start with the main channel's addresses.
	 */
	public static String adres_wczytywania,
			adres_pozdro = "http://channel-main.panel.example/embed.php?script=pozdrowienia",
			adres_ramowka = "http://channel-main.panel.example/embed.php?script=ramowka",
			fb_adress = "http://touch.facebook.com/pages/x/100000000000001";
	private AlertDialog.Builder builder;

	private ImageView jakgra, jakniegra, przycisk_play, przycisk_stop;
	private TextView nazwa_player, opis_player, fb_textview;

	private WebView reklamaView; // obiekt do wyswietlenia tresc HTML
	/**
	 * The Facebook-app address tried first by facebook_fanpage. fb_adress is the web fallback, and
	 * each channel block sets both addresses together.
	 */
	private String uri = "fb://page/100000000000001";
	private PhoneStateListener callStateListener;

	private String adresurl = "http://radio-station.example/android/reklama.php";

	// zmienne do obrazki
	private ImageView image1, image2, image3, image4, image5, image6;

	// zmienne do flippera
	private ViewFlipper flipper;
	private SimpleGestureFilter detector;

	/**
	 * Slides the outgoing page from its place to one parent width left (0 to -1) over 500 ms,
	 * speeding up as it goes.
	 */
	private Animation outToLeftAnimation() {
		Animation outtoLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoLeft.setDuration(500);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}

	private Animation inFromRightAnimation() {
		// Side effect: building this animation marks the player page as shown. onSwipe reads flaga
		// to decide which swipe is allowed.
		flaga = false;
		Animation inFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, +1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromRight.setDuration(500);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}

	private Animation inFromLeftAnimation() {
		// Side effect: marks the channel list page as shown, the opposite of inFromRightAnimation.
		flaga = true;
		Animation inFromLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromLeft.setDuration(500);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;
	}

	private Animation outToRightAnimation() {
		Animation outtoRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, +1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoRight.setDuration(500);
		outtoRight.setInterpolator(new AccelerateInterpolator());
		return outtoRight;
	}

	/**
	 * Kept so the dialog builder and its inner listeners have an explicit Context.
	 */
	final Context context = this;

	/**
	 * czygra true means the radio is idle, so the next play-button tap starts it. flaga true means
	 * page 0, the channel list, is showing.
	 */
	private Boolean flaga = true, czygra = true;

	// ON CREATE
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_flipper);
		// Given this activity as both context and listener, so onSwipe and onDoubleTap are called
		// back here.
		detector = new SimpleGestureFilter(this, this);

		// Alert do zamykania
		builder = new AlertDialog.Builder(context);
		// setCancelable(false) means only one of the three buttons can close the dialog. TAK stops
		// and finishes, Ukryj hides the task while playback continues, and NIE just dismisses.
		builder.setMessage("Zamknąć aplikację?")
				.setCancelable(false)
				.setPositiveButton("TAK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						AndroidRadioActivity.this.radio_stop();
						AndroidRadioActivity.this.finish();
					}
				})
				.setCancelable(false)
				.setNeutralButton("Ukryj",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {
								moveTaskToBack(true);
							}
						})
				.setNegativeButton("NIE", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						dialog.cancel();
					}
				});

		// Obiekty do obslugi ViewFlippera
		flipper = (ViewFlipper) findViewById(R.id.viewFlipper1);
		View list = findViewById(R.id.list);
		list.setOnClickListener(this);
		// Obiekty przyciski z MenuFlipper

		View kanalg = findViewById(R.id.glowny);

		// Builds the first player from the main channel's stream so play works before any channel
		// is chosen. radio_stop depends on player never being null.
		zrob_mediaplayer();

		View kanal2 = findViewById(R.id.energy), kanal3 = findViewById(R.id.kanal3),
				kanal4 = findViewById(R.id.kanal4), kanal5 = findViewById(R.id.kanal5),
				kanal6 = findViewById(R.id.kanal6);

		// zmienne do Facebook
		fb_fanpage = findViewById(R.id.fb_lay);
		// zmienne do przyciskow z main
		image1 = (ImageView) findViewById(R.id.thumb1);
		image2 = (ImageView) findViewById(R.id.thumb2);
		image3 = (ImageView) findViewById(R.id.thumb3);
		image4 = (ImageView) findViewById(R.id.thumb4);
		image5 = (ImageView) findViewById(R.id.thumb5);
		image6 = (ImageView) findViewById(R.id.thumb6);
		przycisk_play = (ImageView) findViewById(R.id.przycisk_play);
		przycisk_stop = (ImageView) findViewById(R.id.przycisk_stop);
		playSeekBar = (ProgressBar) findViewById(R.id.progressBar1);
		playSeekBar.setVisibility(View.INVISIBLE);
		nazwa_player = (TextView) findViewById(R.id.nazwa_player);
		opis_player = (TextView) findViewById(R.id.opis_player);

		// Only the thumbnail of the current channel is visible. The main channel's image is shown
		// at start.
		hideall();
		image1.setVisibility(View.VISIBLE);
		btn_play = findViewById(R.id.btnPlay);

		pozdro = (ImageButton) findViewById(R.id.pozdro);
		pozdro.setOnClickListener(this);
		ramowka = (ImageButton) findViewById(R.id.btn_ramowka);
		ramowka.setOnClickListener(this);
		// zapobieganie puszczeniu/wlaczeniu dzwieku podczas rozmowy
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		callStateListener = new PhoneStateListener() {
			public void onCallStateChanged(int state, String incomingNumber) {
				// Each of the three call states stops the radio and resets the button to play.
				// Playback is not resumed after the call, and the user must tap play again.
				if (state == TelephonyManager.CALL_STATE_RINGING) {
					radio_stop();
				}

				if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
					radio_stop();
				}

				if (state == TelephonyManager.CALL_STATE_IDLE) {
					radio_stop();
				}
				przycisk_play.setVisibility(View.VISIBLE);
				przycisk_stop.setVisibility(View.GONE);
				czygra = true;
			}
		};
		// Unregistered in onDestroy with LISTEN_NONE.
		telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);

		// Reklama
		reklamaView = (WebView) findViewById(R.id.reklama);
		// The ad page is loaded here and loaded again each time a stream finishes preparing.
		reklamaView.loadUrl(adresurl);
		reklamaView.setHorizontalScrollBarEnabled(false); // poziomy pasek
															// przewijania
		reklamaView.setVerticalScrollBarEnabled(false); // pionowy pasek
														// przewijania
		reklamaView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		// Przycisk start radia
		btn_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles on czygra. radio_start itself clears czygra, and stopping restores the
				// play icon that radio_start had hidden.
				if (czygra) {
					radio_start();
					czygra = false;
				} else {
					radio_stop();
					przycisk_play.setVisibility(View.VISIBLE);
					przycisk_stop.setVisibility(View.GONE);
					czygra = true;
				}

			}
		});

		// Przycisk start Facebook
		fb_fanpage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				facebook_fanpage();
			}
		});

		// Bloki z poszczegolnymi kanalami
		kanalg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// ustaw animacje flippera na slide do lewej
				hideall();
				image1.setVisibility(View.VISIBLE);
				nazwa_player.setText("KANAŁ GŁÓWNY");
				opis_player.setText("najlepsza muzyka klubowa");
				adres_ramowka = "http://channel-main.panel.example/embed.php?script=ramowka";
				adres_pozdro = "http://channel-main.panel.example/embed.php?script=pozdrowienia";
				uri = "fb://page/100000000000001";
				fb_adress = "http://touch.facebook.com/pages/x/100000000000001";

				// The animations must be set before setDisplayedChild so the switch to the player
				// page uses them. Calling inFromRightAnimation also sets flaga to false.
				flipper.setInAnimation(inFromRightAnimation());
				flipper.setOutAnimation(outToLeftAnimation());
				flipper.setDisplayedChild(1);
				// The stream address must be set before radio_stop, because radio_stop recreates
				// the player from adressstream. Example: kanal2 sets port 8000, the old player is
				// released, the new one gets stream2:8000, and radio_start prepares it.
				adressstream = "http://stream1.example:8888";
				radio_stop();
				radio_start();
			}
		});

		kanal2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideall();
				image2.setVisibility(View.VISIBLE);
				nazwa_player.setText("KANAŁ ENERGY DRINK");
				opis_player.setText("energetuzyjąca muzyka");
				flipper.setInAnimation(inFromRightAnimation());
				flipper.setOutAnimation(outToLeftAnimation());
				flipper.setDisplayedChild(1);
				fb_adress = "http://touch.facebook.com/pages/x/100000000000002";
				uri = "fb://page/100000000000002";
				adres_ramowka = "http://channel2.panel.example/embed.php?script=ramowka";
				adres_pozdro = "http://channel2.panel.example/embed.php?script=pozdrowienia";

				adressstream = "http://stream2.example:8000";
				radio_stop();
				radio_start();
			}
		});

		kanal3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideall();
				image3.setVisibility(View.VISIBLE);
				nazwa_player.setText("KANAŁ NOCOMMERCE");
				opis_player.setText("Trance, House, Minimal i Techno");
				flipper.setInAnimation(inFromRightAnimation());
				flipper.setOutAnimation(outToLeftAnimation());
				flipper.setDisplayedChild(1);
				fb_adress = "http://touch.facebook.com/pages/x/100000000000003";
				uri = "fb://page/100000000000003";
				adres_ramowka = "http://channel3.panel.example/embed.php?script=ramowka";
				adres_pozdro = "http://channel3.panel.example/embed.php?script=pozdrowienia";

				adressstream = "http://stream2.example:8002";
				radio_stop();
				radio_start();
			}

		});

		kanal4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideall();
				image4.setVisibility(View.VISIBLE);
				nazwa_player.setText("KANAŁ DISCOSTARS");
				opis_player.setText("najnowsza muzyka Disco & Disco Polo");
				flipper.setInAnimation(inFromRightAnimation());
				flipper.setOutAnimation(outToLeftAnimation());
				flipper.setDisplayedChild(1);
				fb_adress = "http://touch.facebook.com/pages/x/100000000000004";
				uri = "fb://page/100000000000004";
				adres_ramowka = "http://channel4.panel.example/embed.php?script=ramowka";
				adres_pozdro = "http://channel4.panel.example/embed.php?script=pozdrowienia";

				adressstream = "http://stream2.example:8004";
				radio_stop();
				radio_start();

			}
		});

		kanal5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideall();
				image5.setVisibility(View.VISIBLE);
				nazwa_player.setText("KANAŁ MODERNA");
				opis_player.setText("power of Moderna Music");
				flipper.setInAnimation(inFromRightAnimation());
				flipper.setOutAnimation(outToLeftAnimation());
				flipper.setDisplayedChild(1);
				fb_adress = "http://touch.facebook.com/pages/x/100000000000005";
				uri = "fb://page/100000000000005";
				adres_ramowka = "http://channel5.panel.example/embed.php?script=ramowka";
				adres_pozdro = "http://channel5.panel.example/embed.php?script=pozdrowienia";

				adressstream = "http://stream2.example:8006";
				radio_stop();
				radio_start();

			}

		});

		kanal6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideall();
				image6.setVisibility(View.VISIBLE);
				nazwa_player.setText("KANAŁ PUMPING");
				opis_player.setText("pumping music");
				flipper.setInAnimation(inFromRightAnimation());
				flipper.setOutAnimation(outToLeftAnimation());
				flipper.setDisplayedChild(1);
				fb_adress = "http://touch.facebook.com/pages/x/100000000000006";
				uri = "fb://page/100000000000006";
				adres_ramowka = "http://channel6.panel.example/embed.php?script=ramowka";
				adres_pozdro = "http://channel6.panel.example/embed.php?script=pozdrowienia";

				adressstream = "http://stream2.example:8008";
				radio_stop();
				radio_start();

			}
		});

		View cofaj = findViewById(R.id.back_from_player);
		// The setOnClickListener call on the next line replaces this one, because a View keeps one
		// click listener. So back_from_player never reaches onClick below.
		cofaj.setOnClickListener(this);
		cofaj.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				flipper.setInAnimation(inFromLeftAnimation());
				flipper.setOutAnimation(outToRightAnimation());
				flipper.setDisplayedChild(0);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// One Intent serves all three cases. Only the static adres_wczytywania, set right before
		// startActivity, differs between them.
		Intent intent = new Intent(this, pozdrowienia.class);
		switch (v.getId()) {
		case R.id.list:
			adres_wczytywania = "http://radio-station.example/news_android.php";
			startActivity(intent);
			break;
		case R.id.pozdro:
			// Until a channel block has been clicked, adres_pozdro and adres_ramowka are the main
			// channel's.
			adres_wczytywania = adres_pozdro;
			startActivity(intent);
			break;
		case R.id.btn_ramowka:
			adres_wczytywania = adres_ramowka;
			startActivity(intent);
			break;

		}

	}

	/**
	 * Hides every thumbnail so the caller can make exactly one visible.
	 */
	public void hideall() {
		image1.setVisibility(View.GONE);
		image2.setVisibility(View.GONE);
		image3.setVisibility(View.GONE);
		image4.setVisibility(View.GONE);
		image5.setVisibility(View.GONE);
		image6.setVisibility(View.GONE);
	}

	// odpalanie radia
	private void radio_start() {			
		// Preparation runs asynchronously. The progress bar stays visible and the stop icon is
		// shown until onPrepared starts playback and hides the bar.
		player.prepareAsync();
		playSeekBar.setVisibility(View.VISIBLE);
		czygra = false;
		przycisk_play.setVisibility(View.GONE);
		przycisk_stop.setVisibility(View.VISIBLE);
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				player.start();
				playSeekBar.setVisibility(View.INVISIBLE);
				reklamaView.loadUrl(adresurl);

			}
		});
		
	}

	// zatrzymywanie radia
	private void radio_stop() {
		// After release the old instance is unusable, so zrob_mediaplayer immediately puts a fresh
		// player with a data source back in the field. Every later start or stop acts on that new
		// instance.
		player.pause();
		player.release();
		playSeekBar.setVisibility(View.INVISIBLE);
		zrob_mediaplayer();

	}

	private void zrob_mediaplayer() {
		// Errors from setDataSource are only printed. In that case the new player stays without a
		// data source.
		player = new MediaPlayer();			
		try {
			player.setDataSource(adressstream);
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(callStateListener,
				PhoneStateListener.LISTEN_NONE);
		// Releases the current player after the call listener is removed, so no call event can
		// touch the released player.
		player.release();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back never leaves the app directly. It always goes through the confirmation dialog built
		// in onCreate.
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent me) {
		// Every touch is given to the gesture filter first. The result of the normal dispatch is
		// still returned, so buttons keep receiving their taps.
		detector.onTouchEvent(me);
		return super.dispatchTouchEvent(me);
	}

	@Override
	public void onSwipe(int direction) {
		// kierunki wg SimpleGestureFilter
		switch (direction) {

		// Direction 3 opens the player page only while the list is shown (flaga true). Direction 4
		// returns to the list only while the player is shown, so repeated swipes do not replay the
		// same transition.
		case 3:
			if (flaga) {
				flipper.setInAnimation(inFromRightAnimation());
				flipper.setOutAnimation(outToLeftAnimation());
				flipper.setDisplayedChild(1);
			}
			break;
		case 4:
			if (!flaga) {
				flipper.setInAnimation(inFromLeftAnimation());
				flipper.setOutAnimation(outToRightAnimation());
				flipper.setDisplayedChild(0);
			}

			break;
		}

	}

	@Override
	public void onDoubleTap() {

	}

	/**
	 * Tries the Facebook app address first. If no activity can handle it,
	 * ActivityNotFoundException triggers the browser address for the same channel.
	 */
	public void facebook_fanpage() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));

		try {
			startActivity(intent);
		} catch (ActivityNotFoundException exc) {
			Intent intent1 = new Intent(Intent.ACTION_VIEW,
					Uri.parse(fb_adress));
			startActivity(intent1);
		}

	}

}
