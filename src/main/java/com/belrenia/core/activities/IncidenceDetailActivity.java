/*
 * Shows the incidence at the "INCIDENCE" position of the Incidences singleton: state in its color,
 * date, address, sender, photos and notes. Replies go out through Server.reply, and mReplyReceiver
 * handles the answer. On success it builds a PublicNote from the incidence's current state and the
 * text saved in mReply, adding it both to the model and to the view through addNote. A disabled
 * answer hides the reply area, after which reply errors no longer raise dialogs.
 */
package com.belrenia.core.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belrenia.core.R;
import com.belrenia.core.model.Incidence;
import com.belrenia.core.model.Incidences;
import com.belrenia.core.model.PublicNote;
import com.belrenia.core.model.Server;
import com.belrenia.core.model.Theme;
import com.belrenia.core.model.User;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Detall d'una incidencia; l'extra "INCIDENCE" es la posicio a la llista d'Incidences. Mostra
 * el tipus, l'estat, les notes amb el seu estat, les fotos, l'adreça i el remitent, i envia
 * respostes
 */
public class IncidenceDetailActivity extends AppCompatActivity
{
	/**
	 * Set in onCreate and read by the receiver to attach new notes.
	 */
	private Incidence mIncidence;
	/**
	 * Text of the last reply sent; the receiver builds the success note from it, so the button
	 * stores it before calling Server.reply.
	 */
	private String mReply;

	private final BroadcastReceiver mReplyReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Success needs both the DID_REPLY action and no "error" extra; the note joins the
			// model list and the view, and the input is cleared.
			if (Server.SERVER_DID_REPLY.equals(intent.getAction()) && !intent.hasExtra("error")) {
				PublicNote note = new PublicNote(mIncidence.getState(), mReply);
				mIncidence.getPublicNotes().add(note);
				addNote(note);
				((EditText) findViewById(R.id.editTextReply)).setText("");
			} else if (Server.SERVER_REPLY_ERROR_DISABLED.equals(intent.getAction())) {
				// Hiding the area also silences later REPLY_ERROR dialogs, which the next branch
				// only shows while it is visible.
				findViewById(R.id.layoutReply).setVisibility(View.GONE);
				new AlertDialog.Builder(IncidenceDetailActivity.this).setMessage(R.string.incidence_reply_disabled)
						.setPositiveButton(android.R.string.ok, null).show();
			} else if (Server.SERVER_REPLY_ERROR.equals(intent.getAction()) && findViewById(R.id.layoutReply).getVisibility() == View.VISIBLE) {
				new AlertDialog.Builder(IncidenceDetailActivity.this).setMessage(R.string.incidence_reply_error)
						.setPositiveButton(android.R.string.ok, null).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_incidence_detail);
		Theme.configureActivity(this, (Toolbar) findViewById(R.id.toolbar));
		// Without the extra, position 0 is shown.
		mIncidence = Incidences.getInstance().get(getIntent().getIntExtra("INCIDENCE", 0));
		setTitle(mIncidence.getTypeName() + " " + mIncidence.getNumber());

		TextView state = findViewById(R.id.textViewState);
		state.setText(mIncidence.getState().getName());
		// The state color must be a string Color.parseColor accepts, such as "#RRGGBB", or it
		// throws.
		state.setBackgroundColor(Color.parseColor(mIncidence.getState().getColor()));
		((TextView) findViewById(R.id.textViewDate)).setText(mIncidence.getDate());
		((TextView) findViewById(R.id.textViewAddress)).setText(mIncidence.getAddress());
		User user = mIncidence.getUser();
		((TextView) findViewById(R.id.textViewUser)).setText(user.getName() + "\n" + user.getEmail() + "\n" + user.getPhone());

		LinearLayout photos = findViewById(R.id.layoutPhotos);
		for (String url : mIncidence.getPhotos()) {
			ImageView photo = new ImageView(this);
			photo.setTag(url);
			// Width 0 with weight 1 splits the row equally among photos: three photos each take a
			// third; height is 12 times description_height.
			photos.addView(photo, new LinearLayout.LayoutParams(0, getResources().getDimensionPixelSize(R.dimen.description_height) * 12, 1));
			ImageLoader.getInstance().displayImage(url, photo);
		}
		for (PublicNote note : mIncidence.getPublicNotes())
			addNote(note);

		// The reply area appears only when the incidence allows answers.
		findViewById(R.id.layoutReply).setVisibility(mIncidence.canRespond() ? View.VISIBLE : View.GONE);
		findViewById(R.id.buttonReply).setOnClickListener(v -> {
			mReply = ((EditText) findViewById(R.id.editTextReply)).getText().toString();
			// Blank or whitespace-only text is not sent, though mReply still takes it.
			if (!mReply.trim().isEmpty())
				Server.getInstance().reply(mIncidence, mReply);
		});

		IntentFilter filter = new IntentFilter(Server.SERVER_DID_REPLY);
		filter.addAction(Server.SERVER_REPLY_ERROR_DISABLED);
		filter.addAction(Server.SERVER_REPLY_ERROR);
		LocalBroadcastManager.getInstance(this).registerReceiver(mReplyReceiver, filter);
	}

	@Override
	protected void onDestroy()
	{
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mReplyReceiver);
		super.onDestroy();
	}

	/**
	 * Renders "date · state" over the text; notes sent from the app align to the end, others to
	 * the start, with 8 px above and below.
	 */
	private void addNote(PublicNote note)
	{
		TextView text = new TextView(this);
		text.setText(note.getDate() + " · " + note.getState().getName() + "\n" + note.getText());
		text.setGravity(note.getSentFromApp() ? android.view.Gravity.END : android.view.Gravity.START);
		text.setPadding(0, 8, 0, 8);
		((LinearLayout) findViewById(R.id.layoutNotes)).addView(text);
	}
}
