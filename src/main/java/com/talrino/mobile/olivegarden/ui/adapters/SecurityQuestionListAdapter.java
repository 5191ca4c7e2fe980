package com.talrino.mobile.olivegarden.ui.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.talrino.mobile.olivegarden.R;

import java.util.List;

/**
 * Rows of the security question drop-down: one question per row, as its text.
 */
public class SecurityQuestionListAdapter extends ArrayAdapter<String> {

    public SecurityQuestionListAdapter(Context context, List<String> securityQuestions) {
        super(context, R.layout.spinner_item, securityQuestions);
    }
}
