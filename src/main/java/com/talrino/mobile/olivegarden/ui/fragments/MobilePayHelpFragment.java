/*
 * Shows a mobile pay help screen that explains either the payment code or the QR code, depending
 * on a boolean argument. The OK button pops this screen off the current tab. An analytics state is
 * sent each time the view is inflated, and the header and footer are set on every tab resume.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;

public class MobilePayHelpFragment extends OGBaseTabFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Tracked in onCreateView, so every rebuild of the view sends it again.
        TalrinoAnalyticUtils.setTrackingForState(getContext(), "mobile pay|pay your check", "mobile pay");
        return inflater.inflate(R.layout.fragment_mobile_pay_help, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView helpTitle = (TextView) view.findViewById(R.id.help_title);
        TextView helpSubTitle = (TextView) view.findViewById(R.id.help_subtitle);
        ImageView helpImage = (ImageView) view.findViewById(R.id.help_image);

        TextView okButton = (TextView) view.findViewById(R.id.ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes this help screen and returns to the previous fragment in the same tab.
                getTabFragmentManager().popFragmentInCurrentTab();
            }
        });

        Bundle args = getArguments();
        // The key defaults to false, so arguments without it show the QR code help.
        if (args.getBoolean("KEY_PAYMENT_CODE", false)) {
            helpTitle.setText(R.string.mobile_pay_help_payment_code_title);
            helpSubTitle.setText(R.string.mobile_pay_help_payment_code_subtitle);
            helpImage.setImageResource(R.drawable.payment_code_help);
        } else {
            helpTitle.setText(R.string.mobile_pay_help_qr_code_title);
            helpSubTitle.setText(R.string.mobile_pay_help_qr_code_subtitle);
            helpImage.setImageResource(R.drawable.qr_code_help);
        }
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();
        setHeaderContent(true, getResources().getString(R.string.mobile_pay_text),
                true, false);
        hideFooterMenu();
    }
}
