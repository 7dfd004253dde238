package com.belrenia.core.model;

import X0.f_2;
import X0.k_2;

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

import h1.g_2;

import i1.s_2;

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

import s1.h_2;
import s1.q_2;

import u.a_2;

@SuppressWarnings("unchecked")
public class Server {
	private static final Server sInstance = new Server();
	
	private Config mConfig;
	private static Context sContext;
	private Incidence mIncidence = null;
	private int mUploadPhotos = 0;
	private long differenceDateInterval = 0;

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
	
	public static final String BASE_URL = "https://www.reports-api.example/api/v1/";
	public static final String PHOTO_URL = BASE_URL + "photo/";
	
	private Server()
	{
		
	}
	
	public static Server getInstance()
	{
		return sInstance;
	}
	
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
	
	private k_2 addLogValues(k_2 json)
	{
		k_2 log = new k_2();
		log.p("sdk", Build.VERSION.RELEASE);
		log.p("platform", "android");
		log.p("version", sContext.getPackageName() + " - ");
		log.p("device", Build.MANUFACTURER + " " + Build.MODEL);
		
		json.m("log", log);
		
		return json;
	}
	
	private void setReferenceDate(s_2 headers)
	{
		if (headers == null || headers.d("Date") == null)
			return;
		
		try
		{
			SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));

		    Date d = format.parse(headers.d("Date"));
			differenceDateInterval = d.getTime() - System.currentTimeMillis();
		}
		catch (ParseException e)
		{
			differenceDateInterval = 0;
		}
	}
	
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
			throw new Exception(SERVER_SEND_INCIDENCE_ERROR);
		}
		
		return AES256Cipher.AES_Encode(json.toString(), Hash.md5(dateHash));
	}
	
	private void onIncidenceCreated(Exception e, q_2 response)
	{
		a_2 manager = null;
		Intent intent = null;

		
		if (e == null && response != null)
		{
			if (!((k_2) response.c()).u("error"))
			{
				// ajustamos la fecha de referencia con la del servidor
				if (response.b() != null)
					setReferenceDate(response.b().b());
				
				// enviamos las fotos con el token
				sendIncidencePhotos(((k_2) response.c()).s("token").h());
				
				// salvamos el identificador para cargarlos en local
				saveIdentifier(((k_2) response.c()).s("id").h());
				
				return;
			}
			else
			{
				int errorCode = ((k_2) response.c()).s("error").c();
				
				manager = a_2.b(sContext);
				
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
				default:
					intent = new Intent(SERVER_SEND_INCIDENCE_ERROR);
					break;
				}
			}
		}
		else
		{
			manager = a_2.b(sContext);
			intent = new Intent(SERVER_SEND_INCIDENCE_PHOTO_ERROR);
		}
		
		manager.e(intent);
	}
	
	public void createIncidenceAsync(Incidence incidence)
	{
		mIncidence = incidence;
		mUploadPhotos = 0;
		
		try
		{
			k_2 json = new k_2();
			k_2 geo = new k_2();
			k_2 person = new k_2();
			
			json.p("type", mIncidence.getType().s("id").h());
			json.p("notes", mIncidence.getNotes());
			json.p("deviceId", mConfig.getPushRegistrationId());
			
			geo.o("lat", mIncidence.getLatitude());
			geo.o("lon", mIncidence.getLongitude());
			geo.p("address", mIncidence.getAddress());
			
			json.m("geo", geo);
			
			person.p("name", mIncidence.getName());
			person.p("email", mIncidence.getEmail());
			person.p("phone", mIncidence.getPhone());
			person.p("idNumber", mIncidence.getVat());
			person.n("rgpd", mIncidence.getRgpd());
			json.m("sender", person);
			
			json.p("hash", generateSessionHash());
			json = addLogValues(json);
			
			h_2.m(sContext).f("POST", BASE_URL + "create")
				.c(json)
				.g().h()
				.a((e, response) -> onIncidenceCreated(e, (q_2) response));
		}
		catch (Exception e)
		{
			a_2.b(sContext).e(new Intent(SERVER_SEND_INCIDENCE_ERROR));
		}
	}
	
	private void onPhotoUploaded(File file, Exception e, k_2 json)
	{
		file.delete();

		a_2 manager = null;
		Intent intent = null;
		
		if (e == null && json != null)
		{
			if (!json.u("error"))
			{
				mUploadPhotos++;
				sendIncidencePhotos(json.s("token").h());
				return;
			}
			else
			{	
				manager = a_2.b(sContext);
				intent = new Intent(SERVER_SEND_INCIDENCE_ERROR);
			}
		}
		else
		{
			manager = a_2.b(sContext);
			intent = new Intent(SERVER_SEND_INCIDENCE_PHOTO_ERROR);
		}
		
		manager.e(intent);
	}
	
	private void saveIdentifier(String id)
	{
		Preferences.getInstance().addIncidenceIdentifier(id);
	}
	
	private void sendIncidencePhotos(String token)
	{
		try
		{
			Intent statusIntent = new Intent(SERVER_SENDING_INCIDENCE_STATUS);
			statusIntent.putExtra("status", ((mUploadPhotos + 1) * 40));
			a_2.b(sContext).e(statusIntent);
			
			if (mUploadPhotos < mIncidence.getPhotos().size())
			{
				Uri photo = Uri.parse(mIncidence.getPhotos().get(mUploadPhotos));
				String filepath = null;
				
				if ("content".equals(photo.getScheme()))
				{
					Cursor cursor = sContext.getContentResolver()
							.query(photo, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
					cursor.moveToFirst();
					filepath = cursor.getString(0);
					cursor.close();
				}
				else
					filepath = photo.getPath();
				
				String filename = UUID.randomUUID().toString();
				Bitmap bitmap = BitmapFactory.decodeFile(filepath);
				float widthScale = 1000.0f / (float)bitmap.getWidth();
				float heightScale = 1000.0f / (float)bitmap.getHeight();
				float finalScale = Math.min(widthScale, heightScale);
				Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth()*finalScale), 
						Math.round(bitmap.getHeight()*finalScale), true);
				
				File resizedFile = File.createTempFile(filename, "jpg", sContext.getCacheDir());
				FileOutputStream fos = new FileOutputStream(resizedFile);
				scaled.compress(Bitmap.CompressFormat.JPEG, 75, fos);
				fos.flush();
				fos.close();
				bitmap.recycle();
				scaled.recycle();
				
				h_2.m(sContext).f("POST", BASE_URL + "addPhoto")
					.e("token", Hash.sha1(token))
					.l("image", resizedFile)
					.g()
					.a((e, json) -> onPhotoUploaded(resizedFile, e, (k_2)json));
			}
			else
			{
				mIncidence = null;
				mUploadPhotos = 0;
				a_2.b(sContext).e(new Intent(SERVER_DID_SEND_INCIDENCE));
			}
		}
		catch (Exception e)
		{
			a_2.b(sContext).e(new Intent(SERVER_SEND_INCIDENCE_PHOTO_ERROR));
		}
	}
	
	public void reply(Incidence incidence, String text)
	{
		try
		{
			k_2 json = new k_2();
			json.p("note", text);
			json.p("id", incidence.getId());
			json.p("hash", generateSessionHash());
			
			h_2.m(sContext).f("POST", BASE_URL + "addNote")
				.c(json)
				.g().h()
				.a((e, response) -> onReplyReceived(e, (q_2) response));
		}
		catch (Exception e)
		{
			a_2.b(sContext).e(new Intent(SERVER_REPLY_ERROR));
		}
	}
	
	public void sendSuggestionAsync(String name, String email, String phone, String suggestion)
	{
		try
		{
			k_2 json = new k_2();
			json.p("name", name);
			json.p("email", email);
			json.p("phone", phone);
			json.p("text", suggestion);
			json.p("hash", generateSessionHash());
			
			h_2.m(sContext).f("POST", BASE_URL + "suggestion")
				.c(json)
				.g().h()
				.a((e, response) -> onSuggestionSent(e, (q_2) response));
		}
		catch (Exception e)
		{
			a_2.b(sContext).e(new Intent(SERVER_SUGGESTION_ERROR));
		}
	}
	
	private void onReplyReceived(Exception e, q_2 response)
	{
		a_2 manager = null;
		Intent intent = null;
		
		if (response == null || ((k_2) response.c()).u("error"))
		{
			if (response != null)
			{
				int errorCode = ((k_2) response.c()).s("error").c();

				if (errorCode == 111)
					a_2.b(sContext).e(new Intent(SERVER_REPLY_ERROR_DISABLED));
				else
				{
					intent = new Intent(SERVER_DID_REPLY);
					intent.putExtra("error", ((k_2) response.c()).s("error").h());
					a_2.b(sContext).e(intent);
				}
			}
			
			manager = a_2.b(sContext);
			intent = new Intent(SERVER_REPLY_ERROR);
		}
		else
		{
			// ajustamos la fecha de referencia con la del servidor
			if (response.b() != null)
				setReferenceDate(response.b().b());
			
			manager = a_2.b(sContext);
			intent = new Intent(SERVER_DID_REPLY);
		}
		
		manager.e(intent);
	}
	
	public void getIncidencesAsync()
	{
		try
		{
			X0.g_2 array = new f_2().b().n(Preferences.getInstance().getAllIncidencesIdentifiers()).d();
			
			// invocamos servicio solo si existe al menos una incidencia
			if (array.size() > 0)
			{
				k_2 json = new k_2();
				json.m("ids", array);
				json.p("hash", generateSessionHash());
				json.o("lastUpdate", Preferences.getInstance().getLastUpdateDate());
				
				h_2.m(sContext).f("POST", BASE_URL + "incidences")
					.c(json)
					.g().h()
					.a((e, response) -> onIncidencesLoaded(e, (q_2) response));
			}
			else
			{	
				Incidences.getInstance().setIncidences(new X0.g_2());
				a_2.b(sContext).e(new Intent(SERVER_DID_LOAD_INCIDENCES));
			}
		}
		catch (Exception e)
		{
			Incidences.getInstance().setIncidences(new X0.g_2());
			a_2.b(sContext).e(new Intent(SERVER_LOAD_INCIDENCES_ERROR));
		}
	}
	
	private void onIncidencesLoaded(Exception e, q_2 response)
	{
		if (response == null || ((k_2) response.c()).u("error") || !((k_2) response.c()).u("incidences"))
		{	
			a_2.b(sContext).e(new Intent(SERVER_LOAD_INCIDENCES_ERROR));
		}
		else
		{
			// ajustamos la fecha de referencia con la del servidor
			if (response.b() != null)
				setReferenceDate(response.b().b());

			Incidences.getInstance().setIncidences(((k_2) response.c()).s("incidences").d());
			a_2.b(sContext).e(new Intent(SERVER_DID_LOAD_INCIDENCES));
			Preferences.getInstance().updateCheckDate();
		}
	}
	
	public void getDefaults(g_2 callback)
	{
		h_2.m(sContext).f("POST", BASE_URL + "defaults")
			.h("id", mConfig.getOwnerId())
			.g().h()
			.a((e, response) -> onDefaultsLoaded(callback, e, (q_2) response));
	}
	
	private void onDefaultsLoaded(g_2 callback, Exception e, q_2 response)
	{
		Boolean finished = true;
		
		if (e == null && response != null && response.a() == null)
		{
			if (!((k_2) response.c()).u("error"))
			{
				// ajustamos la fecha de referencia con la del servidor
				if (response.b() != null)
					setReferenceDate(response.b().b());

				Defaults defaults = new Defaults((k_2) response.c());
				Preferences.getInstance().setDefaults(defaults);
			}
			else
				finished = false;
		}
		else
			finished = false;
		
		callback.onCompleted(null, finished);
	}
	
	public void getTypesAsync()
	{
		h_2.m(sContext).f("POST", BASE_URL + "types")
			.h("id", mConfig.getOwnerId())
			.b()
			.h()
			.a((e, response) -> onTypesLoaded(e, (q_2) response));
	}
	
	private void onTypesLoaded(Exception e, q_2 response)
	{
		a_2 manager = null;
		Intent intent = null;
		
		if (e != null || response == null)
		{
			manager = a_2.b(sContext);
			intent = new Intent(SERVER_LOAD_TYPES_ERROR);
		}
		else
		{
			// ajustamos la fecha de referencia con la del servidor
			if (response.b() != null)
				setReferenceDate(response.b().b());

			Types.getInstance().setTypes((X0.g_2) response.c());
			manager = a_2.b(sContext);
			intent = new Intent(SERVER_DID_LOAD_TYPES);
		}
		
		manager.e(intent);
	}
	
	private void onSuggestionSent(Exception e, q_2 response)
	{
		a_2 manager = null;
		Intent intent = null;
		
		if (response == null || response.c() == null || ((k_2) response.c()).u("error"))
		{
			manager = a_2.b(sContext);
			intent = new Intent(SERVER_SUGGESTION_ERROR);
		}
		else
		{
			// ajustamos la fecha de referencia con la del servidor
			if (response.b() != null)
				setReferenceDate(response.b().b());

			manager = a_2.b(sContext);
			intent = new Intent(SERVER_DID_SEND_SUGGESTION);
		}
		
		manager.e(intent);
	}
}
