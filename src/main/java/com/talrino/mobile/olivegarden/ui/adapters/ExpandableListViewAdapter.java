/*
 * Shows expandable sections whose header is a title row and whose single child is an HTML body
 * rendered in a CustomWebView. Each header string comes from listDataHeader by group position and
 * is also the key into listDataChild for that section's HTML. Child web views report page events
 * to the listener set through setWebViewListener, or else to the adapter itself. The adapter only
 * acts on URL overrides, which it hands to a lazily created TalrinoParserUrlWebView. Optional
 * content adds an HTML block above the first header, and headerString feeds each header's spoken
 * description.
 */
package com.talrino.mobile.olivegarden.ui.adapters;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.ui.view.CustomWebView;
import com.talrino.mobile.olivegarden.ui.view.TalrinoParserUrlWebView;

import java.util.HashMap;
import java.util.List;

public class ExpandableListViewAdapter
        extends BaseExpandableListAdapter implements
        CustomWebView.OnCustomWebView {

    /**
     * An Activity is needed for system services and for building the URL parser.
     */
    private Activity context;

    /**
     * To store List of header data.
     */
    private List<String> listDataHeader;

    /**
     * To store List of child data.
     */
    private HashMap<String, String> listDataChild;

    /**
     * Read only when a child view is first created, so setting it after children exist does not
     * reach those views.
     */
    private CustomWebView.OnCustomWebView webViewListener;

    /**
     * Group position whose child content was loaded last
     */
    private int lastPosition = -1;

    /**
     * Created on the first URL override and reused for later ones.
     */
    private TalrinoParserUrlWebView parserUrlWebView;

    /**
     * HTML shown above group 0's title, or null when none was given.
     */
    private String content;

    private String headerString;


    /**
     * Constructor to get Data of child and adapter instances.
     *
     * @param context        Instance of Context.
     * @param listDataHeader Object of listDataHeader.
     * @param listChildData  Object of listChildData.
     * @param content        string.
     * @param mHeaderString  string.
     */
    public ExpandableListViewAdapter(Activity context,
            List<String> listDataHeader,
            HashMap<String, String> listChildData, String content, String mHeaderString) {
        this.context = context;
        this.listDataHeader = listDataHeader;
        this.listDataChild = listChildData;
        // Null arguments leave these fields at their null default. getGroupView then hides the
        // extra block, and getFormattedTitle yields an empty title.
        if (content != null) {
            this.content = content;
        }
        if (mHeaderString != null) {
            this.headerString = mHeaderString;
        }
    }

    public void setWebViewListener(CustomWebView.OnCustomWebView listener) {
        this.webViewListener = listener;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Ignores childPosition, since each group has one child: the HTML stored under that
        // group's header. A header with no entry yields null.
        return this.listDataChild
                .get(this.listDataHeader.get(groupPosition));
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {

        final String child = (String) getChild(groupPosition, childPosition);
        StaticTextHolder staticHolder;

        // Setup runs only for a new view. Recycled views keep the listener, scale and touch
        // handling set here.
        if (convertView == null) {

            LayoutInflater mInflater = (LayoutInflater)
                    context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.static_child_layout,
                    null);

            /**
             * Inflate the webview ans set its properties
             */
            staticHolder = new StaticTextHolder();
            staticHolder.webViewChild = (CustomWebView)
                    convertView.findViewById(R.id.webview_item_content);
            staticHolder.webViewChild.setIsHandlingWithWebView(false);
            // Falls back to this adapter when no listener was set, so URL taps still reach
            // onShouldOverrideUrl.
            staticHolder.webViewChild.setOnWebViewListener((webViewListener !=
                    null)
                    ? webViewListener : this);
            // Scrolling and over-scroll are turned off so the list, not the web view, moves.
            staticHolder.webViewChild.setScrollContainer(false);
            staticHolder.webViewChild.setOverScrollMode(View.
                    OVER_SCROLL_NEVER);
            staticHolder.webViewChild.setLayerType(View.LAYER_TYPE_NONE, null);
            staticHolder.webViewChild.setPadding(0, 0, 0, 0);
            staticHolder.webViewChild.setInitialScale(getScale());
            staticHolder.webViewChild.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true for ACTION_MOVE consumes drags so the page cannot be scrolled
                    // or panned. Taps and other events still go on to the web view.
                    return (event.getAction() ==
                            MotionEvent.ACTION_MOVE);
                }
            });
            convertView.setTag(staticHolder);

        } else {
            staticHolder = (StaticTextHolder) convertView.getTag();
        }

        staticHolder.webViewChild.clearCache(true);
        staticHolder.webViewChild.setAlwaysDrawnWithCacheEnabled(false);
        staticHolder.webViewChild.setDrawingCacheEnabled(false);
        staticHolder.webViewChild.setWillNotCacheDrawing(true);
        // Each child view remembers the group it last loaded. Rebinding it to the same group
        // skips the reload, and binding any other group reloads.
        if (staticHolder.loadedPosition != groupPosition){
            // The HTML is loaded against the fixed base URL so its relative links and resources
            // resolve against that site.
            staticHolder.webViewChild.loadDataWithBaseURL("https://www.restaurant.example", child, "text/html", "utf-8", null);
            // Recording the group here is what lets the next bind of this view to the same group
            // skip the reload.
            staticHolder.loadedPosition = groupPosition;
        }

        lastPosition = groupPosition;

        return convertView;
    }

    /**
     * Returns the initial scale for the webview,
     * computed as the screen width in pixels divided by 30,
     * expressed as a percentage.
     *
     * @return Scale percentage content.
     */
    private int getScale() {
        Display display = ((WindowManager) context.getSystemService(Activity
                .WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        int width = dm.widthPixels;
        // For a screen 1080 pixels wide: 1080 / 30 = 36.0, times 100 is 3600, which
        // setInitialScale takes as a percentage.
        Double val = (double) width / (double) 30;
        val = val * 100d;
        return val.intValue();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // One child per group, matching getChild.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions serve as ids, consistent with hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        final String headerTitle = (String) getGroup(groupPosition);

        HeaderWebViewHolder headerWebViewHolder;

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) LayoutInflater.
                    from(context);
            convertView = infalInflater.inflate(R.layout.static_parent_layout,
                    null);
            headerWebViewHolder = new HeaderWebViewHolder();
            headerWebViewHolder.privacyPolicyWebView = (CustomWebView) convertView
                    .findViewById(R.id.privacy_policy_webview_content);
            headerWebViewHolder.lblListHeader = (TextView) convertView.findViewById(R.id.static_parent_list);
            headerWebViewHolder.arrowImage = (ImageView) convertView.findViewById(R.id.arrow_image);
            convertView.setTag(headerWebViewHolder);
        } else {
            headerWebViewHolder = (HeaderWebViewHolder) convertView.getTag();
        }

        // Only group 0 carries the extra content, and it is reloaded on every bind of that header,
        // unlike child bodies. Other groups use GONE, which takes no space and also hides the
        // block on a recycled header.
        if ((content != null) && (groupPosition == 0)) {
            headerWebViewHolder.privacyPolicyWebView.setVisibility(View.VISIBLE);
            headerWebViewHolder.privacyPolicyWebView.loadDataWithBaseURL("https://www.restaurant.example",
                    content, "text/html", "utf-8", null);
        } else {
            headerWebViewHolder.privacyPolicyWebView.setVisibility(View.GONE);
        }
        headerWebViewHolder.lblListHeader.setText(headerTitle);
        // Spoken as the title followed by the section name. For example, a "Payments" header reads
        // "Payments, frequently asked questions" when headerString matches the FAQ label.
        headerWebViewHolder.lblListHeader.setContentDescription(headerTitle + ", " + getFormattedTitle());
        if (isExpanded) {
            // The chevron points up for an expanded group and down for a collapsed one.
            headerWebViewHolder.arrowImage.setImageResource(R.drawable.chevron_up_icon);
        } else {
            headerWebViewHolder.arrowImage.setImageResource(R.drawable.icon_chevron_down);
        }


        return convertView;
    }

    /**
     * Returns a fixed lowercase phrase when headerString equals the FAQ label ignoring case, and
     * otherwise headerString itself.
     */
    public String getFormattedTitle() {
        String title = "";
        // headerString may be null when a null was passed to the constructor; the title is then empty.
        if (context.getResources().getString(R.string.faq_label).equalsIgnoreCase(headerString)){
            title = "frequently asked questions";
        } else if (headerString != null) {
            title = headerString;
        }

        return title;
    }


    /**
     * Webview holder.
     */
    private class StaticTextHolder {
        private CustomWebView webViewChild;
        /**
         * The group whose HTML this web view holds. -1 means nothing is loaded yet, so the first
         * bind always loads.
         */
        private int loadedPosition = -1;
    }

    /**
     * Webview holder.
     */
    public static class HeaderWebViewHolder {
        private CustomWebView privacyPolicyWebView;
        private TextView lblListHeader;
        private ImageView arrowImage;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    /**
     * Page events other than URL overrides do nothing when the adapter is its own listener.
     */
    @Override
    public void onPageStarted(String data) {

    }

    @Override
    public void onShouldOverrideUrl(String urlData) {
        // Built on first use with the host Activity and the same base URL the content is loaded
        // against.
        if (parserUrlWebView == null) {
            parserUrlWebView = new TalrinoParserUrlWebView(context, "https://www.restaurant.example");
        }
        parserUrlWebView.parseDataUrlString(urlData);
    }

    @Override
    public void OnError(int errorCode, String data) {

    }

    @Override
    public void onPageFinished(String data) {

    }

    @Override
    public void onProgressChanged() {

    }
}
