/*
 * Builds an incidence from a form whose fields, hints and consent block follow the stored
 * Defaults, then sends it through the Server singleton. The spinner of types fills only when
 * Server broadcasts that types were loaded. The send status, success and each error arrive as
 * local broadcasts on mSendReceiver. The picked location and photos come back through
 * onActivityResult into mLatitude, mLongitude and mPhotos, which send() reads together with the
 * field texts to build the Incidence.
 */
package com.belrenia.core.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belrenia.core.R;
import com.belrenia.core.model.Defaults;
import com.belrenia.core.model.Incidence;
import com.belrenia.core.model.Preferences;
import com.belrenia.core.model.Server;
import com.belrenia.core.model.Theme;
import com.belrenia.core.model.Types;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pantalla per crear una incidencia nova: el tipus, els camps que les dades per defecte fan
 * visibles (els obligatoris marcats amb *), el consentiment RGPD, la ubicacio, les fotos i
 * l'enviament amb el seu estat i els errors del servidor
 */
public class IncidenceActivity extends AppCompatActivity
{
	/**
	 * Request codes passed to startActivityForResult, so onActivityResult can tell the map
	 * picker's answer from the image picker's.
	 */
	private static final int PICK_LOCATION = 1;
	private static final int PICK_PHOTO = 2;

	/**
	 * Content URI strings of every picked image, in the order picked, handed to the Incidence on
	 * send; entries are only ever added.
	 */
	private final ArrayList<String> mPhotos = new ArrayList<>();
	/**
	 * Maps each server error action to its message resource; its keys are also the actions
	 * mSendReceiver registers for, so it must be filled before the filter is built in onCreate.
	 */
	private final Map<String, Integer> mMessages = new HashMap<>();
	/**
	 * Stays 0,0 until a location is picked, and that is what is sent if none is; it is also the
	 * starting point handed to the map.
	 */
	private Double mLatitude = 0d;
	private Double mLongitude = 0d;
	private Spinner mTypes;
	private CheckBox mRgpd;
	private TextView mStatus;

	/**
	 * Rebuilds the spinner from the Types singleton on each load, so spinner position i is Types
	 * index i, which send() relies on.
	 */
	private final BroadcastReceiver mTypesReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			List<String> names = new ArrayList<>();
			for (int i = 0; i < Types.getInstance().count(); i++)
				names.add(Types.getInstance().get(i).get("name").getAsString());
			mTypes.setAdapter(new ArrayAdapter<>(IncidenceActivity.this, android.R.layout.simple_spinner_dropdown_item, names));
		}
	};

	/**
	 * One receiver for progress, success and every error action listed in mMessages.
	 */
	private final BroadcastReceiver mSendReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (Server.SERVER_SENDING_INCIDENCE_STATUS.equals(action)) {
				// A missing "status" extra formats as 0.
				mStatus.setText(getString(R.string.incidence_sending, intent.getIntExtra("status", 0)));
			} else if (Server.SERVER_DID_SEND_INCIDENCE.equals(action)) {
				mStatus.setText(R.string.incidence_sent);
				// Not cancelable, so the dialog can only end through OK, which closes the screen.
				new AlertDialog.Builder(IncidenceActivity.this).setMessage(R.string.incidence_sent)
						.setPositiveButton(android.R.string.ok, (dialog, which) -> finish()).setCancelable(false).show();
			} else {
				// Any other action reaching here is a key of mMessages, since only those were
				// added to the filter, so the lookup finds a message.
				mStatus.setText("");
				new AlertDialog.Builder(IncidenceActivity.this).setTitle(R.string.incidence_error_title)
						.setMessage(mMessages.get(action)).setPositiveButton(android.R.string.ok, null).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_incidence);
		Theme.configureActivity(this, (Toolbar) findViewById(R.id.toolbar));

		// Read once; the fields and RGPD block are set from this snapshot only.
		Defaults defaults = Preferences.getInstance().getDefaults();
		field(R.id.editTextName, defaults.visibleNameField(), defaults.requireNameField());
		field(R.id.editTextEmail, defaults.visibleEmailField(), defaults.requireEmailField());
		field(R.id.editTextPhone, defaults.visiblePhoneField(), defaults.requirePhoneField());
		field(R.id.editTextVat, defaults.visibleVATField(), defaults.requireVATField());
		field(R.id.editTextAddress, defaults.visibleAddressField(), defaults.requireAddressField());
		field(R.id.editTextNotes, defaults.visibleCommentsField(), defaults.requireCommentsField());

		mTypes = findViewById(R.id.spinnerType);
		mStatus = findViewById(R.id.textViewStatus);
		mRgpd = findViewById(R.id.checkBoxRgpd);
		TextView rgpdMessage = findViewById(R.id.textViewRgpd);
		// The consent box is shown only when the defaults carry RGPD data, with " *" appended to
		// its title when consent is required.
		if (defaults.hasRGPD()) {
			mRgpd.setText(defaults.rgpdTitle() + (defaults.rgpdRequired() ? " *" : ""));
			rgpdMessage.setText(defaults.rgpdMessage());
			// Tapping the consent text opens the defaults' link in whatever app views that URI.
			rgpdMessage.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(defaults.rgpdLink()))));
		} else {
			mRgpd.setVisibility(View.GONE);
			rgpdMessage.setVisibility(View.GONE);
		}

		// The map opens at the current coordinates (0,0 before any pick) and answers with
		// PICK_LOCATION.
		findViewById(R.id.buttonLocation).setOnClickListener(v -> startActivityForResult(new Intent(this, IncidenceMapActivity.class)
				.putExtra(IncidenceMapActivity.CURRENT_LATITUDE, mLatitude)
				.putExtra(IncidenceMapActivity.CURRENT_LONGITUDE, mLongitude), PICK_LOCATION));
		// The system picker lets the user choose any image; its URI comes back in
		// onActivityResult.
		findViewById(R.id.buttonPhoto).setOnClickListener(v -> startActivityForResult(
				new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_PHOTO));
		findViewById(R.id.buttonSend).setOnClickListener(v -> send());

		mMessages.put(Server.SERVER_SEND_INCIDENCE_ERROR, R.string.incidence_error);
		mMessages.put(Server.SERVER_SEND_INCIDENCE_PHOTO_ERROR, R.string.incidence_error_photo);
		mMessages.put(Server.SERVER_SEND_INCIDENCE_ERROR_INVALID_EMAIL, R.string.incidence_error_invalid_email);
		mMessages.put(Server.SERVER_SEND_INCIDENCE_ERROR_INVALID_VAT, R.string.incidence_error_invalid_vat);
		mMessages.put(Server.SERVER_SEND_INCIDENCE_ERROR_OUT_OF_BOUNDS, R.string.incidence_out_of_bounds);
		// Both RGPD error actions show the same message.
		mMessages.put(Server.SERVER_SEND_INCIDENCE_MISSING_RGPD, R.string.incidence_error_rgpd);
		mMessages.put(Server.SERVER_SEND_INCIDENCE_ERROR_REQUIRED_RGPD, R.string.incidence_error_rgpd);
		mMessages.put(Server.SERVER_SEND_INCIDENCE_ERROR_REQUIRED_NAME, R.string.incidence_error_name);
		mMessages.put(Server.SERVER_SEND_INCIDENCE_ERROR_REQUIRED_EMAIL, R.string.incidence_error_email);
		mMessages.put(Server.SERVER_SEND_INCIDENCE_ERROR_REQUIRED_PHONE, R.string.incidence_error_phone);
		mMessages.put(Server.SERVER_SEND_INCIDENCE_ERROR_REQUIRED_ADDRESS, R.string.incidence_error_address);
		mMessages.put(Server.SERVER_SEND_INCIDENCE_ERROR_REQUIRED_NOTES, R.string.incidence_error_notes);
		mMessages.put(Server.SERVER_SEND_INCIDENCE_ERROR_REQUIRED_VAT, R.string.incidence_error_vat);

		// Receivers are registered before the types are requested, so the loaded-types broadcast
		// cannot arrive unheard.
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
		manager.registerReceiver(mTypesReceiver, new IntentFilter(Server.SERVER_DID_LOAD_TYPES));
		IntentFilter filter = new IntentFilter(Server.SERVER_SENDING_INCIDENCE_STATUS);
		filter.addAction(Server.SERVER_DID_SEND_INCIDENCE);
		for (String action : mMessages.keySet())
			filter.addAction(action);
		manager.registerReceiver(mSendReceiver, filter);
		// Until this answer arrives the spinner has no items and send() does nothing.
		Server.getInstance().getTypesAsync();
	}

	@Override
	protected void onDestroy()
	{
		// Both receivers registered in onCreate are released here.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mTypesReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mSendReceiver);
		super.onDestroy();
	}

	/**
	 * Hides a field the defaults leave out, and marks a required one with "*" in its hint.
	 */
	private void field(int id, boolean visible, boolean required)
	{
		EditText editText = findViewById(id);
		editText.setVisibility(visible ? View.VISIBLE : View.GONE);
		if (required)
			editText.setHint(editText.getHint() + " *");
	}

	/**
	 * Hidden fields are read too, so their text, empty unless set, is still put into the
	 * incidence.
	 */
	private String text(int id)
	{
		return ((EditText) findViewById(id)).getText().toString();
	}

	private void send()
	{
		// An empty spinner, as before types load, reports a negative position, so nothing is sent.
		if (mTypes.getSelectedItemPosition() < 0)
			return;
		Incidence incidence = new Incidence(Types.getInstance().get(mTypes.getSelectedItemPosition()), mLatitude, mLongitude,
				text(R.id.editTextName), text(R.id.editTextEmail), text(R.id.editTextPhone), text(R.id.editTextVat),
				mRgpd.isChecked(), text(R.id.editTextNotes), text(R.id.editTextAddress), mPhotos);
		// Shown until the first progress broadcast replaces it.
		mStatus.setText(R.string.incidence_sending_start);
		Server.getInstance().createIncidenceAsync(incidence);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or an answer without data leaves location and photos unchanged.
		if (resultCode != RESULT_OK || data == null)
			return;
		if (requestCode == PICK_LOCATION) {
			// Missing extras fall back to 0.
			mLatitude = data.getDoubleExtra(IncidenceMapActivity.CURRENT_LATITUDE, 0);
			mLongitude = data.getDoubleExtra(IncidenceMapActivity.CURRENT_LONGITUDE, 0);
			((TextView) findViewById(R.id.textViewLocation)).setText(getString(R.string.incidence_location, mLatitude, mLongitude));
		} else if (requestCode == PICK_PHOTO && data.getData() != null) {
			// Each pick appends, so choosing the same image twice lists it twice and the count
			// shown counts both.
			mPhotos.add(data.getData().toString());
			((TextView) findViewById(R.id.textViewPhotos)).setText(getString(R.string.incidence_photos, mPhotos.size()));
		}
	}
}
