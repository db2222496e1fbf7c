package geode.android.VoiceXML_IVR;

import android.content.Intent;
import android.speech.RecognizerIntent;
import android.widget.Spinner;

import geode.android.FlightTalk_FREE2.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The flight call, run by CALL with the bundled script, as a user runs it. */
@RunWith(RobolectricTestRunner.class)
public class FlightCallTest
{
	private Phone phone;

	@Before
	public void start()
	{
		phone = new Phone();
	}

	@After
	public void stop()
	{
		phone.hangUp();
	}

	@Test
	public void callStartsTheScriptAndOffEndsIt()
	{
		assertFalse(phone.main.FileExistsOnSD(Interpret.EXPIRATION_FILE_NAME));
		phone.call();
		assertTrue(phone.main.ReadFileFromSD(Interpret.EXPIRATION_FILE_NAME).matches("\\d{8}01"));
		assertTrue(phone.waitToHear("Press the Speak button and say the airline"));
		assertTrue(phone.main.findViewById(R.id.Button01).isEnabled());
		assertTrue(phone.main.findViewById(R.id.ButtonSpeak).isEnabled());
		assertEquals("OFF", phone.text(R.id.Button15));
		phone.hangUp();
		phone.pump(300);
		assertFalse(phone.main.findViewById(R.id.Button01).isEnabled());
		assertFalse(phone.main.findViewById(R.id.ButtonSpeak).isEnabled());
		assertEquals("Key In", phone.text(R.id.Button15));
		assertEquals("FLIGHT INFO", phone.display());
	}

	@Test
	public void theChosenLanguageIsKeptAndAskedOfTheRecognizer()
	{
		((Spinner) phone.main.findViewById(R.id.spinner1)).setSelection(1);
		phone.call();
		assertTrue(phone.waitToHear("Press the Speak button and say the airline"));
		phone.press(R.id.ButtonSpeak);
		Intent asked = shadowOf(phone.main).getNextStartedActivityForResult().intent;
		assertEquals("es-MX", asked.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
		assertFalse(Interpret.bUSE_TRANSLATION);
		phone.hangUp();
		phone.controller.pause().stop().destroy();
		Interpret again = Robolectric.buildActivity(Interpret.class).setup().get();
		assertEquals("Spanish", ((Spinner) again.findViewById(R.id.spinner1)).getSelectedItem());
	}
}
