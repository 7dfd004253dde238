/*
 * Shows one person's contact card and saves it to the device's contacts. onCreateView reads each
 * known key from the fragment's JSON data through addContactValue, which builds the list of Info
 * rows in a fixed order. It then fills the name and organization header, and serves the rows to
 * its own ListView by acting as the adapter. Tapping a row starts that row's intent. The options
 * menu item builds a prefilled contacts insert intent from the same JSON fields. mApp is set only
 * in newInstance, so an instance must come from that method before any row is drawn.
 */
package com.cyvibex.core.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvibex.core.R;
import com.cyvibex.core.model.App;
import com.cyvibex.core.model.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Muestra los datos de contacto de un usuario
 */
public class ContactFragment
    extends BaseContentFragment 
    implements FragmentFactory.ContentFragment, AdapterView.OnItemClickListener, ListAdapter {
	
    /**
     * Cached by newInstance and read in getView for the separator colour, so it must be set before
     * the list draws.
     */
    private App mApp;
    private ListView mListView;
    /**
     * Rows in display order, rebuilt on each onCreateView; the adapter methods and onItemClick all
     * index into it by list position.
     */
    private List<Info> mContact;
    private TextView mTextViewTitle;
    private TextView mTextViewSubtitle;
    private ImageView mImageView;
    
    /**
     * One list row: a label, the shown value and an optional intent; a null intent makes the row
     * display-only and disabled.
     */
    class Info {
    	public String title;
    	public String value;
    	public Intent intent;
    	Info(String title, String value, Intent intent) {
    		this.title = title;
    		this.value = value;
    		this.intent = intent;
    	}
    	public Boolean hasIntent() {
    		return this.intent != null;
    	}
    }
    
    private void addContactValue(String key)
    {
    	// optString gives an empty string for a missing key, so absent fields fall into the
    	// isEmpty checks below and add no row.
    	String value = Tools.clearString(this.getData().optString(key));
    	Intent intent = null;
    	if (key.equals("linkedin")) {
    		if ( ! value.isEmpty())
    		{
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.linkedin.com/in/" + value));
                mContact.add( new Info("LinkedIn", value, intent));
    		}
    	}
        else if (key.equals("twitter")) {
        	if ( ! value.isEmpty())
        	{
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://twitter.com/@" + value));
                mContact.add( new Info("Twitter", value, intent));
            }
    	}
        else if (key.equals("facebook")) {
        	if ( ! value.isEmpty())
        	{
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://facebook.com/" + value));
                mContact.add( new Info("Facebook", value, intent));
        	}
        }
        else if (key.equals("google")) {
        	if ( ! value.isEmpty())
        	{
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://plus.google.com/" + value));
                mContact.add( new Info("Google +", value, intent));
        	}
        }
        else if (key.equals("foursquare")) {
    		if ( ! value.isEmpty())
    		{
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://es.foursquare.com/" + value));
                mContact.add( new Info("Foursquare", value, intent));
    		}
        }
        else if (key.equals("tuenti")) {
    		if ( ! value.isEmpty())
    		{
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.tuenti.es/" + value));
                mContact.add( new Info("Tuenti", value, intent));
    		}
        }
        else if (key.equals("youtube")) {
    		if ( ! value.isEmpty())
    		{
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/user/" + value));
                mContact.add( new Info("Youtube", value, intent));
    		}
        }
        else if (key.equals("website")) {
        	if ( ! value.isEmpty())
        	{
                // A bare host such as www.example.com gets a scheme, so a browser can open it.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(value.contains("://") ? value : "http://" + value));
                mContact.add( new Info("Web", value, intent));
        	}
        }
        else if (key.equals("tel_main")) {
    		if ( ! value.isEmpty())
    		{
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call, so no call permission is needed.
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + value));
	        	mContact.add( new Info(getString(R.string.contact_phone), value, intent));
    		}
        }
        else if (key.equals("tel_opt")) {
    		if ( ! value.isEmpty())
    		{
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + value));
	        	mContact.add( new Info(getString(R.string.contact_phone_opt), value, intent));
    		}
        }
        else if (key.equals("email")) {
    		if ( ! value.isEmpty())
    		{
    	        // The address goes in EXTRA_EMAIL as a one-element recipient array, and the user
    	        // picks the sending app.
    	        intent = new Intent(Intent.ACTION_SEND);
    	        intent.setType("text/plain");
    	        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{value});
	            mContact.add( new Info("Email", value, intent));
    		}
        }
        else if (key.equals("email_opt")) {
    		if ( ! value.isEmpty())
    		{
    			intent = new Intent(Intent.ACTION_SEND);
    	        intent.setType("text/plain");
    	        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{value});
                mContact.add( new Info(getString(R.string.contact_email_opt), value, intent));
    		}
        }
        else if (key.equals("address")) {
    		if ( ! value.isEmpty())
    		{
	    		// Spaces become "+" so the address fits the URI query; "Calle Mayor 1" becomes
	    		// "Calle+Mayor+1", sent with a fixed coordinate pair in the geo URI.
	    		String query = value.replace(" ", "+");
	    		intent = new Intent(Intent.ACTION_VIEW, 
	    			Uri.parse("geo:40.4166,-3.6901?q=" + query));
                mContact.add( new Info(getString(R.string.contact_address), value, intent));
    		}
        }
        else {
    		// Fallback for fax, skype, notes and any other key: the raw key is the label and there
    		// is no intent, so the row cannot be tapped.
    		if ( ! value.isEmpty())
    		{
                mContact.add( new Info(key, value, null));
    		}
        }
    }
    
    /**
     * Joins the non-empty name parts, each of the first two followed by a space. "Ana", "", "Ruiz"
     * gives "Ana Ruiz", while "Ana", "Lopez", "" gives "Ana Lopez " with a trailing space. All
     * empty gives "".
     */
    private String getFullName()
    {
    	JSONObject data = this.getData();
    	String result = "";
    	String name = Tools.clearString(data.optString("name"));
    	String surname = Tools.clearString(data.optString("surname"));
    	String lastname = Tools.clearString(data.optString("lastname"));
    	if ( ! name.isEmpty()) {
    		result += name + " ";
    	}
    	if ( ! surname.isEmpty()) {
    		result += surname + " ";
    	}
    	if ( ! lastname.isEmpty()) {
    		result += lastname;
    	}
    	return result;
    }
    
    /**
     * configure stores the data and app fragment that getData and getAppFragment return later; the
     * app is cached here for getView.
     */
    public static ContactFragment newInstance(JSONObject data, AppFragment appFragment) {

        ContactFragment theFragment = new ContactFragment();

        theFragment.configure(data, appFragment);
        
        theFragment.mApp = appFragment.getApp();

        return theFragment;
    }
    
    // ---------- BaseContentFragment methods ----------

    @Override
    public Boolean createNavigableFragment() {

        return true;
    }

    /**
     * Nothing is pending for this fragment, so there is nothing to start.
     */
    @Override
    public void startPendingIntent(Activity activity) {
    }

    // ---------- Fragment methods ----------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mainView = inflater.inflate(R.layout.fragment_contact, container, false);

        // A new list on every view creation keeps rows from doubling when the view is rebuilt.
        this.mContact = new ArrayList<Info>();
        
        // The order of these calls is the order of the rows on screen; keys with empty values are
        // skipped.
        this.addContactValue("tel_main");
        this.addContactValue("tel_opt");
        this.addContactValue("email");
        this.addContactValue("email_opt");
        this.addContactValue("fax");
        this.addContactValue("linkedin");
        this.addContactValue("twitter");
        this.addContactValue("facebook");
        this.addContactValue("google");
        this.addContactValue("skype");
        this.addContactValue("foursquare");
        this.addContactValue("tuenti");
        this.addContactValue("youtube");
        this.addContactValue("website");
        this.addContactValue("address");
        this.addContactValue("notes");
        
        this.mListView = mainView.findViewById(R.id.listView);
        this.mTextViewTitle = mainView.findViewById(R.id.textViewTitle);
        this.mTextViewSubtitle = mainView.findViewById(R.id.textViewSubtitle);
        this.mImageView = mainView.findViewById(R.id.imageView);

        JSONObject data = this.getData();
        this.mTextViewTitle.setText(this.getFullName());
        this.mTextViewSubtitle.setText(Tools.clearString(data.optString("organization")));
                
        // Theme styling runs after the texts are set.
        this.getAppFragment().getApp().getTheme().configureContactTitle(this.mTextViewTitle, this.mTextViewSubtitle);

        this.mListView.setOnItemClickListener(this);
        // The fragment is its own adapter, so mContact must be filled before this call.
        this.mListView.setAdapter(this);

        return mainView;
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // This id is the one onOptionsItemSelected matches to start saveContact.
        menu.add(0, R.id.action_contact_save, 0, getText(R.string.contact_add))
        	.setIcon(android.R.drawable.ic_menu_add)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.action_contact_save) 
        {
        	this.saveContact();
            return true;
        }

        // Any other item goes to the default handling.
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Opens the contacts app's insert screen, prefilled. The fax goes in the third phone slot
     * typed as work fax. The web and social values are joined into notes with labels even when
     * empty; with only twitter "acme", notes start "Web: \nTwitter: acme".
     */
    private void saveContact()
    {
    	String notes = "";
    	notes += "Web: " + Tools.clearString(this.getData().optString("website"));
    	notes += "\nTwitter: " + Tools.clearString(this.getData().optString("twitter"));
    	notes += "\nFacebook: " + Tools.clearString(this.getData().optString("facebook"));
    	notes += "\nYoutube: " + Tools.clearString(this.getData().optString("youtube"));
    	notes += "\nGoogle+: " + Tools.clearString(this.getData().optString("google"));
    	notes += "\nLinkedIn: " + Tools.clearString(this.getData().optString("linkedin"));
    	notes += "\nFoursquare: " + Tools.clearString(this.getData().optString("foursquare"));
    	notes += "\nTuenti: " + Tools.clearString(this.getData().optString("tuenti"));
    	
	    Intent intent = new Intent(Intent.ACTION_INSERT);
	    intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
	    
	    intent.putExtra(ContactsContract.Intents.Insert.NAME, this.getFullName());
	    intent.putExtra(ContactsContract.Intents.Insert.PHONE, Tools.clearString(this.getData().optString("tel_main")));
	    intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, Tools.clearString(this.getData().optString("tel_opt")));
	    intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE, Tools.clearString(this.getData().optString("fax")));
	    intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE, Phone.TYPE_FAX_WORK);
	    intent.putExtra(ContactsContract.Intents.Insert.EMAIL, Tools.clearString(this.getData().optString("email")));
	    intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL, Tools.clearString(this.getData().optString("email_opt")));
	    intent.putExtra(ContactsContract.Intents.Insert.COMPANY, Tools.clearString(this.getData().optString("organization")));
	    intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, Tools.clearString(this.getData().optString("job_title")));
	    intent.putExtra(ContactsContract.Intents.Insert.POSTAL, Tools.clearString(this.getData().optString("address")));
	    intent.putExtra(ContactsContract.Intents.Insert.NOTES, notes);
	
	    startActivityForResult(intent, 0);
    }
    
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The position indexes mContact directly, matching getItemId.
        Info info = this.mContact.get(position);
        // Rows without an intent are also disabled by isEnabled; this check still keeps
        // startActivity from getting null.
        if (info.intent != null) {
        	this.startActivity(info.intent);
        }
    }
    
    public void onResume() 
    {
        super.onResume();
    	// (1) registramos que agrega items al ActionBar (hace que se llame al metodo onCreateOptionsMenu())
        setHasOptionsMenu(true);
    }

    // ---------- ListAdapter methods ----------

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes ListView ask isEnabled for each row.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        
    	// A row without an intent reports disabled, so ListView gives it no click or press state.
    	return this.mContact.get(position).hasIntent();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public int getCount() {
        return this.mContact.size();
    }

    @Override
    public Object getItem(int position) {
        return this.mContact.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, which stays the same since the rows never change after creation.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Reuses a recycled row and its ViewHolder tag to avoid findViewById. Title and value are
     * rewritten on every call, because a recycled row still shows its old values.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        if (convertView == null) {

        	convertView = LayoutInflater.from(this.getActivity()).inflate(R.layout.row_contact_item, parent, false);

            holder = new ViewHolder();
            holder.layoutSeparator = convertView.findViewById(R.id.layoutSeparator);
            holder.textViewTitle = convertView.findViewById(R.id.textViewTitle); 
            holder.textViewValue = convertView.findViewById(R.id.textViewValue); 
            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        Info info = this.mContact.get(position);
        
        holder.textViewTitle.setText(info.title);
        holder.textViewValue.setText(info.value);
        
        // The separator takes the logo's average colour when there is one; an empty string leaves
        // the layout's own colour.
        String averageColor = this.mApp.getLogoAverageColor();
        if ( ! averageColor.isEmpty()) 
        {
        	holder.layoutSeparator.setBackgroundColor(Color.parseColor(averageColor));
        }
        
        // The theme gets the holder last, after text and colour are set.
        this.getAppFragment().getApp().getTheme().configureContactRow(holder);
        
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }
    
    /**
     * Public so the theme's configureContactRow can reach the row views.
     */
    public class ViewHolder {
    	/**
    	 * Contenedor del color de separacion
    	 */
    	public FrameLayout layoutSeparator;
    	
    	/**
    	 * Texto del titulo de la fila
    	 */
    	public TextView textViewTitle;
    	
    	/**
    	 * Texto del valor de la fila
    	 */
    	public TextView textViewValue;
    }

}
