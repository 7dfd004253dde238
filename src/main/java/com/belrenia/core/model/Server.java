/*
 * Sends citizen incidence reports, photo uploads, replies and suggestions to a JSON HTTP API, and
 * loads defaults, incidence types and stored incidences. Every request is sent with Ion, and most
 * results reach the app as synchronous LocalBroadcastManager intents, not as return values. An
 * incidence is sent as a chain. createIncidenceAsync posts the report, onIncidenceCreated hands
 * the returned token to sendIncidencePhotos, and each onPhotoUploaded calls it again with the next
 * token until all photos are sent. configure must run before any request, because every call reads
 * the shared context and config. Several calls send a session hash built from the clock offset
 * that the response handlers keep updated.
 */
package com.belrenia.core.model;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.belrenia.core.model.crypt.AES256Cipher;
import com.belrenia.core.model.crypt.Hash;

import com.koushikdutta.async.future.FutureCallback;

import com.koushikdutta.async.http.Headers;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Single shared instance, reached only through getInstance.
 */
public class Server {
	private static final Server sInstance = new Server();
	
	private Config mConfig;
	private static Context sContext;
	/**
	 * The incidence being sent and the count of its photos already uploaded. The photo chain reads
	 * both, and createIncidenceAsync resets them, so only one incidence send is tracked at a time.
	 */
	private Incidence mIncidence = null;
	private int mUploadPhotos = 0;
	/**
	 * Milliseconds to add to the device clock to match the server clock. It starts at 0 and is
	 * refreshed from the Date header of each successful response.
	 */
	private long differenceDateInterval = 0;

	/**
	 * Intent actions broadcast to report progress and results, one per outcome, listened for by
	 * the UI.
	 */
	public static final String SERVER_SENDING_INCIDENCE_STATUS = "SERVER_SENDING_INCIDENCE_STATUS";
	public static final String SERVER_DID_SEND_INCIDENCE = "SERVER_DID_SEND_INCIDENCE";
	public static final String SERVER_SEND_INCIDENCE_ERROR = "SERVER_SEND_INCIDENCE_ERROR";
	public static final String SERVER_SEND_INCIDENCE_ERROR_INVALID_EMAIL = "SERVER_SEND_INCIDENCE_ERROR_INVALID_EMAIL";
	public static final String SERVER_SEND_INCIDENCE_MISSING_RGPD = "SERVER_SEND_INCIDENCE_MISSING_RGPD";
	public static final String SERVER_SEND_INCIDENCE_ERROR_REQUIRED_VAT = "SERVER_SEND_INCIDENCE_ERROR_REQUIRED_VAT";
	public static final String SERVER_SEND_INCIDENCE_ERROR_INVALID_VAT = "SERVER_SEND_INCIDENCE_ERROR_INVALID_VAT";
	public static final String SERVER_SEND_INCIDENCE_ERROR_REQUIRED_RGPD = "SERVER_SEND_INCIDENCE_ERROR_REQUIRED_RGPD";
	public static final String SERVER_SEND_INCIDENCE_ERROR_REQUIRED_NAME = "SERVER_SEND_INCIDENCE_ERROR_REQUIRED_NAME";
	public static final String SERVER_SEND_INCIDENCE_ERROR_REQUIRED_EMAIL = "SERVER_SEND_INCIDENCE_ERROR_REQUIRED_EMAIL";
	public static final String SERVER_SEND_INCIDENCE_ERROR_REQUIRED_PHONE = "SERVER_SEND_INCIDENCE_ERROR_REQUIRED_PHONE";
	public static final String SERVER_SEND_INCIDENCE_ERROR_REQUIRED_ADDRESS = "SERVER_SEND_INCIDENCE_ERROR_REQUIRED_ADDRESS";
	public static final String SERVER_SEND_INCIDENCE_ERROR_REQUIRED_NOTES = "SERVER_SEND_INCIDENCE_ERROR_REQUIRED_NOTES";
	public static final String SERVER_SEND_INCIDENCE_ERROR_OUT_OF_BOUNDS = "SERVER_SEND_INCIDENCE_ERROR_OUT_OF_BOUNDS";
	public static final String SERVER_SEND_INCIDENCE_PHOTO_ERROR = "SERVER_SEND_INCIDENCE_PHOTO_ERROR";
	public static final String SERVER_DID_REPLY = "SERVER_DID_REPLY";
	public static final String SERVER_REPLY_ERROR_DISABLED = "SERVER_REPLY_ERROR_DISABLED";
	public static final String SERVER_REPLY_ERROR = "SERVER_REPLY_ERROR";
	public static final String SERVER_DID_LOAD_INCIDENCES = "SERVER_DID_LOAD_INCIDENCES";
	public static final String SERVER_LOAD_INCIDENCES_ERROR = "SERVER_LOAD_INCIDENCES_ERROR";
	public static final String SERVER_DID_LOAD_DEFAULTS = "SERVER_DID_LOAD_DEFAULTS";
	public static final String SERVER_LOAD_DEFAULTS_ERROR = "SERVER_LOAD_DEFAULTS_ERROR";
	public static final String SERVER_DID_LOAD_TYPES = "SERVER_DID_LOAD_TYPES";
	public static final String SERVER_LOAD_TYPES_ERROR = "SERVER_LOAD_TYPES_ERROR";
	public static final String SERVER_DID_SEND_SUGGESTION = "SERVER_DID_SEND_SUGGESTION";
	public static final String SERVER_SUGGESTION_ERROR = "SERVER_SUGGESTION_ERROR";
	
	/**
	 * The JVM system property "belrenia.server" can override the API root, and every endpoint
	 * below is appended to it.
	 */
	public static final String BASE_URL = System.getProperty("belrenia.server", "https://www.reports-api.example/api/v1/");
	public static final String PHOTO_URL = BASE_URL + "photo/";
	
	private Server()
	{
		
	}
	
	public static Server getInstance()
	{
		return sInstance;
	}
	
	/**
	 * The context is stored statically and used for every request and broadcast. A null config
	 * keeps the one set earlier.
	 */
	public void configure(Context context, Config config)
	{
		sContext = context;
		
		if (config != null)
			mConfig = config;
	}
	
	public Config getConfig()
	{
		return mConfig;
	}
	
	/**
	 * Adds a "log" object with OS release, platform, package name and device model to the given
	 * JSON and returns that same object.
	 */
	private JsonObject addLogValues(JsonObject json)
	{
		JsonObject log = new JsonObject();
		log.addProperty("sdk", Build.VERSION.RELEASE);
		log.addProperty("platform", "android");
		log.addProperty("version", sContext.getPackageName() + " - ");
		log.addProperty("device", Build.MANUFACTURER + " " + Build.MODEL);
		
		json.add("log", log);
		
		return json;
	}
	
	/**
	 * Parses the RFC 1123 Date header in GMT. For example, a header 5 s ahead of the device clock
	 * stores +5000 ms. A malformed header resets the offset to 0, so hashes then fall back to the
	 * raw device clock.
	 */
	private void setReferenceDate(Headers headers)
	{
		if (headers == null || headers.get("Date") == null)
			return;
		
		try
		{
			SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));

		    Date d = format.parse(headers.get("Date"));
			differenceDateInterval = d.getTime() - System.currentTimeMillis();
		}
		catch (ParseException e)
		{
			differenceDateInterval = 0;
		}
	}
	
	/**
	 * Formats the server-adjusted time in UTC with the pattern below and builds a string from
	 * owner id, that date text and a random digit 0 to 9. It then encrypts {"id", SHA-1 of that
	 * string} with AES256, keyed by the MD5 of the date text.
	 */
	private String generateSessionHash() throws Exception
	{
	    SimpleDateFormat format = new SimpleDateFormat("mmyhhMMdd");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));

		String dateHash = format.format(new Date(System.currentTimeMillis() + differenceDateInterval));
		String randomHash = mConfig.getOwnerId() + "+" + dateHash + "+" + String.valueOf((int)(Math.random() * 10));
		
		JSONObject json = new JSONObject();
		try
		{
			json.put("id", mConfig.getOwnerId());
			json.put("hash", Hash.sha1(randomHash));
		}
		catch (JSONException e)
		{
			// Any JSON failure is raised as a generic Exception carrying the send-error action
			// name, so callers only need one catch.
			throw new Exception(SERVER_SEND_INCIDENCE_ERROR);
		}
		
		return AES256Cipher.AES_Encode(json.toString(), Hash.md5(dateHash));
	}
	
	/**
	 * Handles the create response. On success it continues with the photo upload and saves the new
	 * id locally. A server error code maps to a specific broadcast, and a transport failure maps
	 * to the generic send error.
	 */
	private void onIncidenceCreated(Exception e, Response<JsonObject> response)
	{
		LocalBroadcastManager manager = null;
		Intent intent = null;

		
		if (e == null && response != null && response.getResult() != null)
		{
			if (!response.getResult().has("error"))
			{
				// ajustamos la fecha de referencia con la del servidor
				if (response.getHeaders() != null)
					setReferenceDate(response.getHeaders().getHeaders());
				
				// enviamos las fotos con el token
				sendIncidencePhotos(response.getResult().get("token").getAsString());
				
				// salvamos el identificador para cargarlos en local
				saveIdentifier(response.getResult().get("id").getAsString());
				
				// This returns without a broadcast, because the photo chain sends the final
				// success or failure.
				return;
			}
			else
			{
				// The numeric "error" field picks the broadcast. For example, 117 sends
				// SERVER_SEND_INCIDENCE_ERROR_REQUIRED_EMAIL.
				int errorCode = response.getResult().get("error").getAsInt();
				
				manager = LocalBroadcastManager.getInstance(sContext);
				
				switch (errorCode)
				{
				case 104:
					intent = new Intent(SERVER_SEND_INCIDENCE_ERROR_INVALID_EMAIL);
					break;
				case 116:
					intent = new Intent(SERVER_SEND_INCIDENCE_ERROR_REQUIRED_NAME);
					break;
				case 117:
					intent = new Intent(SERVER_SEND_INCIDENCE_ERROR_REQUIRED_EMAIL);
					break;
				case 118:
					intent = new Intent(SERVER_SEND_INCIDENCE_ERROR_REQUIRED_PHONE);
					break;
				case 119:
					intent = new Intent(SERVER_SEND_INCIDENCE_ERROR_REQUIRED_ADDRESS);
					break;
				case 120:
					intent = new Intent(SERVER_SEND_INCIDENCE_ERROR_REQUIRED_NOTES);
					break;
				case 121:
					intent = new Intent(SERVER_SEND_INCIDENCE_ERROR_OUT_OF_BOUNDS);
					break;
				case 122:
					intent = new Intent(SERVER_SEND_INCIDENCE_ERROR_REQUIRED_VAT);
					break;
				case 123:
					intent = new Intent(SERVER_SEND_INCIDENCE_ERROR_INVALID_VAT);
					break;
				case 124:
					intent = new Intent(SERVER_SEND_INCIDENCE_MISSING_RGPD);
					break;
				case 125:
					intent = new Intent(SERVER_SEND_INCIDENCE_ERROR_REQUIRED_RGPD);
					break;
				// Codes not listed above fall back to the generic send error.
				default:
					intent = new Intent(SERVER_SEND_INCIDENCE_ERROR);
					break;
				}
			}
		}
		else
		{
			manager = LocalBroadcastManager.getInstance(sContext);
			intent = new Intent(SERVER_SEND_INCIDENCE_ERROR);
		}
		
		// Every path reaching here has set both manager and intent.
		manager.sendBroadcastSync(intent);
	}
	
	/**
	 * Starts a new incidence send. It stores the incidence for the photo chain and builds the
	 * create body with type, notes, push registration id, geo, sender and session hash.
	 */
	public void createIncidenceAsync(Incidence incidence)
	{
		mIncidence = incidence;
		mUploadPhotos = 0;
		
		try
		{
			JsonObject json = new JsonObject();
			JsonObject geo = new JsonObject();
			JsonObject person = new JsonObject();
			
			// The incidence type must carry an "id". A missing one throws, which the catch below
			// turns into SERVER_SEND_INCIDENCE_ERROR.
			json.addProperty("type", mIncidence.getType().get("id").getAsString());
			json.addProperty("notes", mIncidence.getNotes());
			json.addProperty("deviceId", mConfig.getPushRegistrationId());
			
			geo.addProperty("lat", mIncidence.getLatitude());
			geo.addProperty("lon", mIncidence.getLongitude());
			geo.addProperty("address", mIncidence.getAddress());
			
			json.add("geo", geo);
			
			person.addProperty("name", mIncidence.getName());
			person.addProperty("email", mIncidence.getEmail());
			person.addProperty("phone", mIncidence.getPhone());
			person.addProperty("idNumber", mIncidence.getVat());
			person.addProperty("rgpd", mIncidence.getRgpd());
			json.add("sender", person);
			
			json.addProperty("hash", generateSessionHash());
			json = addLogValues(json);
			
			Ion.with(sContext).load("POST", BASE_URL + "create")
				.setJsonObjectBody(json)
				.asJsonObject().withResponse()
				.setCallback((e, response) -> onIncidenceCreated(e, response));
		}
		catch (Exception e)
		{
			// Failures while building the request, such as hash errors, are reported at once and
			// no request is made.
			LocalBroadcastManager.getInstance(sContext).sendBroadcastSync(new Intent(SERVER_SEND_INCIDENCE_ERROR));
		}
	}
	
	/**
	 * Deletes the resized temp file first, whatever the upload result.
	 */
	private void onPhotoUploaded(File file, Exception e, JsonObject json)
	{
		file.delete();

		LocalBroadcastManager manager = null;
		Intent intent = null;
		
		if (e == null && json != null)
		{
			if (!json.has("error"))
			{
				mUploadPhotos++;
				// Each upload response carries a new token, and the next photo must use it.
				sendIncidencePhotos(json.get("token").getAsString());
				return;
			}
			else
			{	
				manager = LocalBroadcastManager.getInstance(sContext);
				// The server answered with an error field, so the generic send error goes out. A
				// transport failure instead sends the photo-specific error.
				intent = new Intent(SERVER_SEND_INCIDENCE_ERROR);
			}
		}
		else
		{
			manager = LocalBroadcastManager.getInstance(sContext);
			intent = new Intent(SERVER_SEND_INCIDENCE_PHOTO_ERROR);
		}
		
		manager.sendBroadcastSync(intent);
	}
	
	private void saveIdentifier(String id)
	{
		Preferences.getInstance().addIncidenceIdentifier(id);
	}
	
	/**
	 * Uploads the photo at index mUploadPhotos, or finishes the send once all are uploaded. A
	 * progress broadcast goes out before either step.
	 */
	private void sendIncidencePhotos(String token)
	{
		try
		{
			Intent statusIntent = new Intent(SERVER_SENDING_INCIDENCE_STATUS);
			// The status is (uploaded + 1) * 40. Before the first photo it is 40, after one photo
			// 80, and after two 120.
			statusIntent.putExtra("status", ((mUploadPhotos + 1) * 40));
			LocalBroadcastManager.getInstance(sContext).sendBroadcastSync(statusIntent);
			
			// With an empty photo list this goes straight to the completion branch.
			if (mUploadPhotos < mIncidence.getPhotos().size())
			{
				Uri photo = Uri.parse(mIncidence.getPhotos().get(mUploadPhotos));
				String filepath = null;
				
				// Content URIs are resolved through MediaStore's DATA column to a file path. Other
				// URIs use their path directly.
				if ("content".equals(photo.getScheme()))
				{
					Cursor cursor = sContext.getContentResolver()
							.query(photo, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
					try
					{
						cursor.moveToFirst();
						filepath = cursor.getString(0);
					}
					finally
					{
						cursor.close();
					}
				}
				else
					filepath = photo.getPath();
				
				String filename = UUID.randomUUID().toString();
				Bitmap bitmap = BitmapFactory.decodeFile(filepath);
				// Scales by the smaller ratio, so the longer side becomes 1000 px. For example,
				// 4000x3000 gives 0.25 and 1000x750, and 500x400 gives 2.0 and 1000x800.
				float widthScale = 1000.0f / (float)bitmap.getWidth();
				float heightScale = 1000.0f / (float)bitmap.getHeight();
				float finalScale = Math.min(widthScale, heightScale);
				Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth()*finalScale), 
						Math.round(bitmap.getHeight()*finalScale), true);
				
				// The JPEG goes into a temp file in the app cache at quality 75, and
				// onPhotoUploaded deletes it.
				File resizedFile = File.createTempFile(filename, "jpg", sContext.getCacheDir());
				FileOutputStream fos = new FileOutputStream(resizedFile);
				scaled.compress(Bitmap.CompressFormat.JPEG, 75, fos);
				fos.flush();
				fos.close();
				// Both bitmaps are recycled once written, to free their pixel memory before the
				// upload starts.
				bitmap.recycle();
				scaled.recycle();
				
				// The token field holds the SHA-1 of the token, not the token itself.
				Ion.with(sContext).load("POST", BASE_URL + "addPhoto")
					.setMultipartParameter("token", Hash.sha1(token))
					.setMultipartFile("image", resizedFile)
					.asJsonObject()
					.setCallback((e, json) -> onPhotoUploaded(resizedFile, e, json));
			}
			else
			{
				// All photos are uploaded, so the shared state is cleared before reporting
				// success.
				mIncidence = null;
				mUploadPhotos = 0;
				LocalBroadcastManager.getInstance(sContext).sendBroadcastSync(new Intent(SERVER_DID_SEND_INCIDENCE));
			}
		}
		catch (Exception e)
		{
			// Any failure here, such as an undecodable file or an unreadable cursor, is reported
			// as a photo error.
			LocalBroadcastManager.getInstance(sContext).sendBroadcastSync(new Intent(SERVER_SEND_INCIDENCE_PHOTO_ERROR));
		}
	}
	
	/**
	 * Posts a note on an existing incidence, identified by its id, with a fresh session hash.
	 */
	public void reply(Incidence incidence, String text)
	{
		try
		{
			JsonObject json = new JsonObject();
			json.addProperty("note", text);
			json.addProperty("id", incidence.getId());
			json.addProperty("hash", generateSessionHash());
			
			Ion.with(sContext).load("POST", BASE_URL + "addNote")
				.setJsonObjectBody(json)
				.asJsonObject().withResponse()
				.setCallback((e, response) -> onReplyReceived(e, response));
		}
		catch (Exception e)
		{
			LocalBroadcastManager.getInstance(sContext).sendBroadcastSync(new Intent(SERVER_REPLY_ERROR));
		}
	}
	
	/**
	 * Posts free-text suggestion and contact fields with a session hash, and the answer is handled
	 * by onSuggestionSent.
	 */
	public void sendSuggestionAsync(String name, String email, String phone, String suggestion)
	{
		try
		{
			JsonObject json = new JsonObject();
			json.addProperty("name", name);
			json.addProperty("email", email);
			json.addProperty("phone", phone);
			json.addProperty("text", suggestion);
			json.addProperty("hash", generateSessionHash());
			
			Ion.with(sContext).load("POST", BASE_URL + "suggestion")
				.setJsonObjectBody(json)
				.asJsonObject().withResponse()
				.setCallback((e, response) -> onSuggestionSent(e, response));
		}
		catch (Exception e)
		{
			LocalBroadcastManager.getInstance(sContext).sendBroadcastSync(new Intent(SERVER_SUGGESTION_ERROR));
		}
	}
	
	/**
	 * Handles the note response from the result alone. A null response or null result counts as
	 * failure.
	 */
	private void onReplyReceived(Exception e, Response<JsonObject> response)
	{
		LocalBroadcastManager manager = null;
		Intent intent = null;
		
		if (response == null || response.getResult() == null || response.getResult().has("error"))
		{
			if (response != null && response.getResult() != null)
			{
				int errorCode = response.getResult().get("error").getAsInt();

				// Code 111 sends SERVER_REPLY_ERROR_DISABLED. Any other code sends
				// SERVER_DID_REPLY with an "error" extra. SERVER_REPLY_ERROR is then sent as well,
				// so listeners get two broadcasts.
				if (errorCode == 111)
					LocalBroadcastManager.getInstance(sContext).sendBroadcastSync(new Intent(SERVER_REPLY_ERROR_DISABLED));
				else
				{
					intent = new Intent(SERVER_DID_REPLY);
					intent.putExtra("error", response.getResult().get("error").getAsString());
					LocalBroadcastManager.getInstance(sContext).sendBroadcastSync(intent);
				}
			}
			
			manager = LocalBroadcastManager.getInstance(sContext);
			intent = new Intent(SERVER_REPLY_ERROR);
		}
		else
		{
			// ajustamos la fecha de referencia con la del servidor
			if (response.getHeaders() != null)
				setReferenceDate(response.getHeaders().getHeaders());
			
			// Success sends SERVER_DID_REPLY with no "error" extra, which sets it apart from the
			// error broadcast above.
			manager = LocalBroadcastManager.getInstance(sContext);
			intent = new Intent(SERVER_DID_REPLY);
		}
		
		manager.sendBroadcastSync(intent);
	}
	
	/**
	 * Asks the server for the incidences whose ids are stored in Preferences, sending only changes
	 * since the last update date.
	 */
	public void getIncidencesAsync()
	{
		try
		{
			// Gson turns the stored identifier collection into a JSON array.
			JsonArray array = new GsonBuilder().create().toJsonTree(Preferences.getInstance().getAllIncidencesIdentifiers()).getAsJsonArray();
			
			// invocamos servicio solo si existe al menos una incidencia
			if (array.size() > 0)
			{
				JsonObject json = new JsonObject();
				json.add("ids", array);
				json.addProperty("hash", generateSessionHash());
				json.addProperty("lastUpdate", Preferences.getInstance().getLastUpdateDate());
				
				Ion.with(sContext).load("POST", BASE_URL + "incidences")
					.setJsonObjectBody(json)
					.asJsonObject().withResponse()
					.setCallback((e, response) -> onIncidencesLoaded(e, response));
			}
			else
			{	
				// With no stored ids no request is made. The list is emptied and success is
				// broadcast.
				Incidences.getInstance().setIncidences(new JsonArray());
				LocalBroadcastManager.getInstance(sContext).sendBroadcastSync(new Intent(SERVER_DID_LOAD_INCIDENCES));
			}
		}
		catch (Exception e)
		{
			// A build failure also empties the list, so screens never show stale entries alongside
			// the error.
			Incidences.getInstance().setIncidences(new JsonArray());
			LocalBroadcastManager.getInstance(sContext).sendBroadcastSync(new Intent(SERVER_LOAD_INCIDENCES_ERROR));
		}
	}
	
	/**
	 * Success requires a result with an "incidences" key and no "error" key.
	 */
	private void onIncidencesLoaded(Exception e, Response<JsonObject> response)
	{
		if (response == null || response.getResult() == null || response.getResult().has("error") || !response.getResult().has("incidences"))
		{	
			LocalBroadcastManager.getInstance(sContext).sendBroadcastSync(new Intent(SERVER_LOAD_INCIDENCES_ERROR));
		}
		else
		{
			// ajustamos la fecha de referencia con la del servidor
			if (response.getHeaders() != null)
				setReferenceDate(response.getHeaders().getHeaders());

			Incidences.getInstance().setIncidences(response.getResult().get("incidences").getAsJsonArray());
			LocalBroadcastManager.getInstance(sContext).sendBroadcastSync(new Intent(SERVER_DID_LOAD_INCIDENCES));
			// The check date is updated after the synchronous broadcast, so listeners running
			// inside it still see the previous date.
			Preferences.getInstance().updateCheckDate();
		}
	}
	
	/**
	 * Sends the owner id as a form parameter with no session hash, and reports through the given
	 * callback rather than a broadcast.
	 */
	public void getDefaults(FutureCallback<Boolean> callback)
	{
		Ion.with(sContext).load("POST", BASE_URL + "defaults")
			.setBodyParameter("id", mConfig.getOwnerId())
			.asJsonObject().withResponse()
			.setCallback((e, response) -> onDefaultsLoaded(callback, e, response));
	}
	
	/**
	 * Stores the parsed Defaults in Preferences only on an error-free result. The callback always
	 * gets a null exception, with true only on that success path.
	 */
	private void onDefaultsLoaded(FutureCallback<Boolean> callback, Exception e, Response<JsonObject> response)
	{
		Boolean finished = true;
		
		if (e == null && response != null && response.getException() == null)
		{
			if (!response.getResult().has("error"))
			{
				// ajustamos la fecha de referencia con la del servidor
				if (response.getHeaders() != null)
					setReferenceDate(response.getHeaders().getHeaders());

				Defaults defaults = new Defaults(response.getResult());
				Preferences.getInstance().setDefaults(defaults);
			}
			else
				finished = false;
		}
		else
			finished = false;
		
		callback.onCompleted(null, finished);
	}
	
	/**
	 * Sends the owner id as a form parameter and expects a JSON array of types in reply.
	 */
	public void getTypesAsync()
	{
		Ion.with(sContext).load("POST", BASE_URL + "types")
			.setBodyParameter("id", mConfig.getOwnerId())
			.asJsonArray()
			.withResponse()
			.setCallback((e, response) -> onTypesLoaded(e, response));
	}
	
	private void onTypesLoaded(Exception e, Response<JsonArray> response)
	{
		LocalBroadcastManager manager = null;
		Intent intent = null;
		
		// Only a transport exception or a null response counts as failure here. Otherwise the
		// result array replaces the shared Types list.
		if (e != null || response == null)
		{
			manager = LocalBroadcastManager.getInstance(sContext);
			intent = new Intent(SERVER_LOAD_TYPES_ERROR);
		}
		else
		{
			// ajustamos la fecha de referencia con la del servidor
			if (response.getHeaders() != null)
				setReferenceDate(response.getHeaders().getHeaders());

			Types.getInstance().setTypes(response.getResult());
			manager = LocalBroadcastManager.getInstance(sContext);
			intent = new Intent(SERVER_DID_LOAD_TYPES);
		}
		
		manager.sendBroadcastSync(intent);
	}
	
	/**
	 * Success needs a non-null result without an "error" key, and it also refreshes the clock
	 * offset.
	 */
	private void onSuggestionSent(Exception e, Response<JsonObject> response)
	{
		LocalBroadcastManager manager = null;
		Intent intent = null;
		
		if (response == null || response.getResult() == null || response.getResult().has("error"))
		{
			manager = LocalBroadcastManager.getInstance(sContext);
			intent = new Intent(SERVER_SUGGESTION_ERROR);
		}
		else
		{
			// ajustamos la fecha de referencia con la del servidor
			if (response.getHeaders() != null)
				setReferenceDate(response.getHeaders().getHeaders());

			manager = LocalBroadcastManager.getInstance(sContext);
			intent = new Intent(SERVER_DID_SEND_SUGGESTION);
		}
		
		manager.sendBroadcastSync(intent);
	}
}
