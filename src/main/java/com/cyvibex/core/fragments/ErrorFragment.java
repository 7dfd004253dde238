/*
 * Shows a one-line error message when content can't be shown. A null data object gives the
 * "content does not exist" text. Any non-null data gives the "not compatible" text, formatted with
 * the application's label.
 */
package com.cyvibex.core.fragments;

import android.app.Activity;
import androidx.fragment.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvibex.core.R;

import org.json.JSONObject;

/**
 * Clase Fragment para mostrar un mensaje de error cuando no se puede recuperar el contenido
 */
@SuppressWarnings("deprecation")
public class ErrorFragment extends Fragment implements FragmentFactory.ContentFragment {
	
    private JSONObject mContent;

    /**
     * Resolves the label string resource declared for the application.
     */
    public static String getApplicationName(Context context) {
        int stringId = context.getApplicationInfo().labelRes;
        return context.getString(stringId);
    }

    public static ErrorFragment newInstance(JSONObject data, AppFragment fragment) {
        ErrorFragment result = new ErrorFragment();

        result.mContent = data;

        return result;
    }

    // ---------- ContentFragment methods ----------

    @Override
    public Boolean createNavigableFragment() {

        return true;
    }

    // ---------- Fragment methods ----------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mainView = inflater.inflate(R.layout.fragment_error, container, false);

        TextView textView = mainView.findViewById(R.id.textView);
        String message = "";
        // Null content means nothing was found. Otherwise the content exists but has no supported
        // view, so the message names the app.
        if (this.mContent == null) {
            message = getString(R.string.dialog_content_not_exists);
        }
        else {
            String format = getString(R.string.ooops_content_not_compatible);
            message = String.format(format, getApplicationName(this.getActivity()));
        }
        textView.setText(message);

        return mainView;
    }

	@Override
	public void startPendingIntent(Activity activity) {

		// esta clase no ejecuta intents asi que no necesita esta funcionalidad
	}

}
