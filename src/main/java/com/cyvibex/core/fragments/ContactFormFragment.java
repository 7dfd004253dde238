/*
 * onCreateView builds the whole form in code from the content data, storing one input view per
 * field in mInputs, tagged with its id. send() walks mInputs in the same order, reads each value
 * by its view type and posts them with the content id. The server's answer is written into
 * mTextViewResult, which stays hidden until then.
 */
package com.cyvibex.core.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyvibex.core.R;
import com.cyvibex.core.model.Server;
import com.cyvibex.core.model.Theme;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A form built from the content's "fields": each {id, label, hint, options, kind} gives a text
 * box, a spinner of "options" or, with kind "check", a checkbox. Submit sends
 * {"contentId", "fields": {id: value}} with Server.sendContactForm and shows the answer.
 */
public class ContactFormFragment extends BaseContentFragment implements FragmentFactory.ContentFragment {
    /**
     * One input per field, in field order; cleared on each onCreateView so a rebuilt view does not
     * keep old inputs.
     */
    private final List<View> mInputs = new ArrayList<>();
    private TextView mTextViewResult;

    public static ContactFormFragment newInstance(JSONObject content, AppFragment appFragment) {
        ContactFormFragment fragment = new ContactFormFragment();
        fragment.configure(content, appFragment);
        return fragment;
    }

    @Override
    public Boolean createNavigableFragment() {
        return true;
    }

    @Override
    public void startPendingIntent(Activity activity) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Theme theme = getAppFragment().getApp().getTheme();
        LinearLayout form = new LinearLayout(getActivity());
        form.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels: on a density of 2.0 this is 32.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        form.setPadding(padding, padding, padding, padding);
        mInputs.clear();

        JSONArray fields = getData().optJSONArray("fields");
        // Without a "fields" array the form holds only the submit button and the result line.
        for (int i = 0; fields != null && i < fields.length(); i++) {
            JSONObject field = fields.optJSONObject(i);
            View input;
            // A checkbox carries its own label, so no separate label view is added.
            if ("check".equals(field.optString("kind"))) {
                CheckBox checkBox = new CheckBox(getActivity());
                checkBox.setText(field.optString("label"));
                theme.configureContactCheckbox(checkBox);
                input = checkBox;
            } else {
                TextView label = new TextView(getActivity());
                label.setText(field.optString("label"));
                theme.configureContactFormLabel(label);
                form.addView(label);
                // Any "options" array, even an empty one, gives a spinner instead of a text box.
                JSONArray options = field.optJSONArray("options");
                if (options != null) {
                    List<String> items = new ArrayList<>();
                    for (int j = 0; j < options.length(); j++) items.add(options.optString(j));
                    Spinner spinner = new Spinner(getActivity());
                    spinner.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, items));
                    theme.configureContactFormSpinner(spinner);
                    input = spinner;
                } else {
                    EditText editText = new EditText(getActivity());
                    theme.configureContactFormEditText(editText);
                    input = editText;
                }
            }
            // The tag becomes the key in send(); with duplicate ids the later input's value
            // replaces the earlier one in the JSON.
            input.setTag(field.optString("id"));
            mInputs.add(input);
            form.addView(input);
            // A hint line is added only for a non-empty hint.
            if (!field.optString("hint").isEmpty()) {
                TextView hint = new TextView(getActivity());
                hint.setText(field.optString("hint"));
                theme.configureContactFormHint(hint);
                form.addView(hint);
            }
            View separator = new View(getActivity());
            theme.configureContactFormSeparator(separator);
            // A full-width line one pixel high after each field.
            form.addView(separator, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }

        Button submit = new Button(getActivity());
        // The content's "submit" text, when present, replaces the default label.
        submit.setText(getData().optString("submit", getString(R.string.contact_form_send)));
        theme.configureContactFormSubmit(submit);
        submit.setOnClickListener(v -> send());
        form.addView(submit);

        mTextViewResult = new TextView(getActivity());
        mTextViewResult.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_row_link, 0, 0, 0);
        theme.configureContactFormButton(mTextViewResult);
        mTextViewResult.setVisibility(View.GONE);
        form.addView(mTextViewResult);

        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.addView(form);
        theme.configureRootView(scrollView);
        return scrollView;
    }

    private void send() {
        JsonObject values = new JsonObject();
        for (View input : mInputs) {
            String id = (String) input.getTag();
            if (input instanceof CheckBox) {
                // Checkboxes send a boolean; spinners and text boxes send strings.
                values.addProperty(id, ((CheckBox) input).isChecked());
            } else if (input instanceof Spinner) {
                values.addProperty(id, String.valueOf(((Spinner) input).getSelectedItem()));
            } else {
                values.addProperty(id, ((EditText) input).getText().toString());
            }
        }
        JsonObject json = new JsonObject();
        json.addProperty("contentId", getContentId());
        json.add("fields", values);

        Server.getInstance().sendContactForm(json, getActivity(), (e, success) -> {
            // Answers arriving after the fragment is detached are dropped, since its views and
            // getString need an attached fragment.
            if (!isAdded()) return;
            mTextViewResult.setVisibility(View.VISIBLE);
            // A null success counts as failure.
            if (Boolean.TRUE.equals(success)) {
                mTextViewResult.setText(R.string.contact_form_sent);
            } else {
                // The exception's message is shown when there is one, otherwise a generic loading
                // error.
                mTextViewResult.setText(e != null && e.getMessage() != null ? e.getMessage() : getString(R.string.dialog_error_loading));
            }
        });
    }
}
