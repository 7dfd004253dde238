/*
 * Drives an app screen's options menu. configureMenu shows only the favourite toggle that applies
 * and removes the contact, map and locale items the App has no data for. onOptionsItemSelected
 * then carries out the chosen action, mostly by launching an Intent. Favourite changes are saved
 * on the App before configureMenu runs again on the same Menu, so the toggle flips at once. The
 * menu must contain both favourite items, because they are looked up and hidden rather than
 * removed.
 */
package com.cyvibex.core.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.maps.model.LatLng;
import com.cyvibex.core.R;
import com.cyvibex.core.fragments.AppFragment;
import com.cyvibex.core.model.App;
import com.cyvibex.core.model.Config;
import com.cyvibex.core.model.Server;

public class AppUI {
    public static void configureMenu(Menu menu, App app) {
        MenuItem menuItemFavoriteAdd;
        MenuItem menuItemFavoriteRemove;

        // Favourite items appear only when the config has a menu and also allows favourites; in
        // every other case both are hidden.
        if (Config.getInstance().hasMenu()) {
            if (Config.getInstance().canBeFavorite()) {
                menuItemFavoriteAdd = menu.findItem(R.id.action_add_favorites);
                menuItemFavoriteAdd.setVisible(true);

                menuItemFavoriteRemove = menu.findItem(R.id.action_remove_favorites);
                menuItemFavoriteRemove.setVisible(true);

                // Only the item that changes the app's state stays.
                if (app.isFavorite()) {
                    menuItemFavoriteAdd.setVisible(false);
                } else {
                    menuItemFavoriteRemove.setVisible(false);
                }
            } else {
                menuItemFavoriteAdd = menu.findItem(R.id.action_add_favorites);
                menuItemFavoriteAdd.setVisible(false);

                menuItemFavoriteRemove = menu.findItem(R.id.action_remove_favorites);
                menuItemFavoriteRemove.setVisible(false);
            }
        } else {
            menuItemFavoriteAdd = menu.findItem(R.id.action_add_favorites);
            menuItemFavoriteAdd.setVisible(false);

            menuItemFavoriteRemove = menu.findItem(R.id.action_remove_favorites);
            menuItemFavoriteRemove.setVisible(false);
        }

        // The literal string "null" counts as missing, the same as an empty string. removeItem
        // deletes the item rather than hiding it, so these entries stay gone for the life of this
        // Menu.
        if (app.getEmail().isEmpty() || app.getEmail().equals("null")) {
            menu.removeItem(R.id.action_email);
        }
        if (app.getPhone().isEmpty() || app.getPhone().equals("null")) {
            menu.removeItem(R.id.action_phone);
        }

        if (app.getLatLng() == null) {
            menu.removeItem(R.id.action_map);
        }

        if (app.getLocales().length() == 0) {
            menu.removeItem(R.id.action_locale);
        }
    }

    public static boolean onOptionsItemSelected(Activity activity, Menu menu, MenuItem menuItem, App app, String contentId, AppFragment appFragment) {
        int itemId = menuItem.getItemId();

        // The locale and favourite branches fall through to return false, so the caller may still
        // pass the event on; only the branches that launch an Intent report it as handled.
        if (itemId == R.id.action_locale) {
            if (appFragment != null) {
                appFragment.selectLocale();
            }
        } else if (itemId == R.id.action_add_favorites) {
            app.setFavorite(true);
            app.save();

            configureMenu(menu, app);
        } else if (itemId == R.id.action_remove_favorites) {
            app.setFavorite(false);
            app.save();

            configureMenu(menu, app);
        } else if (itemId == R.id.action_email) {
            Intent intentContact = new Intent(Intent.ACTION_SEND);
            intentContact.setType("text/plain");
            // EXTRA_EMAIL expects an array of recipient addresses, so the single address is
            // wrapped in a one-element array.
            intentContact.putExtra(Intent.EXTRA_EMAIL, new String[]{app.getEmail()});
            activity.startActivity(intentContact);

            return true;
        } else if (itemId == R.id.action_phone) {
            Intent intentDial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + app.getPhone()));
            activity.startActivity(intentDial);

            return true;
        } else if (itemId == R.id.action_map) {
            LatLng latLng = app.getLatLng();

            // Latitude 48.1 and longitude 11.5 give geo:48.1,11.5?q=48.1,11.5(Title). The q part
            // asks the map to put a labelled marker at that point.
            Intent intentMaps = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("geo:" + latLng.latitude + "," + latLng.longitude + "?q=" + latLng.latitude + "," + latLng.longitude + "(" + app.getTitle() + ")"));

            activity.startActivity(intentMaps);

            return true;
        } else if (itemId == R.id.action_contact) {
            Intent intentInsertContact = new Intent(ContactsContract.Intents.Insert.ACTION);
            intentInsertContact.setType(ContactsContract.RawContacts.CONTENT_TYPE);
            intentInsertContact.putExtra(ContactsContract.Intents.Insert.NAME, app.getTitle());

            // Phone and email are added only when they hold real values, using the same
            // empty-or-"null" rule as configureMenu.
            if (!app.getPhone().isEmpty() && !app.getPhone().equals("null")) {
                intentInsertContact.putExtra(ContactsContract.Intents.Insert.PHONE, app.getPhone());
            }

            if (!app.getEmail().isEmpty() && !app.getEmail().equals("null")) {
                intentInsertContact.putExtra(ContactsContract.Intents.Insert.EMAIL, app.getEmail());
            }

            if (!app.getAddress().isEmpty()) {
                intentInsertContact.putExtra(ContactsContract.Intents.Insert.POSTAL, app.getAddress());
            }

            activity.startActivityForResult(intentInsertContact, 0);

            return true;
        } else if (itemId == R.id.action_share) {
            Intent intentShare = new Intent(Intent.ACTION_SEND);
            intentShare.setType("text/plain");

            String openUrl;

            // The default or empty content shares the whole app as "@" plus the app id; any other
            // content is shared as "-" plus its content id.
            if (contentId.isEmpty() || contentId.equals(app.getDefaultContentId())) {
                openUrl = "@" + app.getId();
            } else {
                openUrl = "-" + contentId;
            }

            // An id that is already a full URL is shared without the prefix character
            if (!openUrl.startsWith("http://", 1) && !openUrl.startsWith("https://", 1)) {
                // For example, app id 42 becomes the server URL plus "@42". A content id that
                // starts with an http or https scheme matches at offset 1, so the branch below
                // drops the leading "-" and shares the bare URL.
                openUrl = Server.SERVER_APP_URL + openUrl;
            } else {
                openUrl = openUrl.substring(1);
            }

            intentShare.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.core_share_message) + " " + openUrl);

            activity.startActivity(Intent.createChooser(intentShare, activity.getString(R.string.core_share_with)));

            return true;
        }

        return false;
    }
}
