/*
 * Shows the signed-in guest's upcoming reservations as list rows and lets the guest edit, share or
 * cancel them, or start a new one. Each time the tab resumes, the saved reservation profile is
 * read from preferences and turned into rows by a chain that handles one reservation at a time.
 * For each reservation the chain parses the date, asks the location service for that restaurant,
 * and moves to the next entry only from inside the reply, so rows land in reservationList in
 * profile order. Once the chain passes the last entry it installs the adapter with its edit, share
 * and cancel callbacks. A confirmed cancel calls the reservation service, searches the guest's
 * reservations again, stores that fresh profile and removes the row.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.mobilepay_reservation.reservation.model.ReservationAdapterListModel;
import com.talrino.mobile.olivegarden.mobilepay_reservation.reservation.model.ReservationCancelModel;
import com.talrino.mobile.olivegarden.mobilepay_reservation.reservation.model.ReservationProfileModel;
import com.talrino.mobile.olivegarden.mobilepay_reservation.reservation.utils.ReservationUtils;
import com.talrino.mobile.olivegarden.network.services.LocationService;
import com.talrino.mobile.olivegarden.network.services.ReservationService;
import com.talrino.mobile.olivegarden.ui.adapters.ReservationItemListAdapter;
import com.talrino.mobile.olivegarden.ui.view.CustomDialog;
import com.talrino.mobile.olivegarden.ui.view.ReservationCancelledDialog;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;
import com.talrino.mobile.olivegarden.utils.SimpleDateFormatterUS;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Shown as a tab page; it handles taps on the reserve button itself, while row actions arrive
 * through the adapter's listener rather than onItemClick.
 */
public class ReservationListFragment extends OGBaseTabFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    private static final String TAG = ReservationListFragment.class.getSimpleName();

    View rootView = null;
    /**
     * Rows built by the mapping chain. The list is rebuilt empty on every tab resume and loses one
     * entry after a successful cancel, so the positions the adapter reports index straight into
     * it.
     */
    private List<ReservationAdapterListModel> reservationList;
    /**
     * Starts empty and is replaced from preferences on each resume and from the search reply after
     * a cancel; the mapping chain reads its reservations by loopParam.
     */
    private ReservationProfileModel reservationProfileModel = new ReservationProfileModel();
    private ReservationItemListAdapter reservationItemListAdapter;
    private ListView reservationListView;
    private TextView createReservationBtn;
    /**
     * The hierarchical restaurant loaded on resume. It is used for new reservations, for
     * formatting the shared day and for the zip code on the change-location page; per-row lookups
     * never change it.
     */
    private RestaurantDetail restaurantDetail;

    /**
     * Index of the next profile reservation to map. It moves forward once per reservation, whether
     * its date fails to parse or its lookup succeeds or fails, so the async chain always reaches the end.
     */
    int loopParam = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return rootView = inflater.inflate(R.layout.ongoing_reservation_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before onTaps sets the click listener, or createReservationBtn would
        // still be null.
        initView(view);
        onTaps();
    }

    private void onTaps() {
        createReservationBtn.setOnClickListener(this);
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();
        setHeaderContent(true, getString(R.string.reservation_title), true, false);
        hideFooterMenu();

        // Reloaded on every resume so the reserve button and share formatting use whichever
        // restaurant is currently saved.
        String jsonStringRestaurant = CommonUtils.getHierarchicalRestaurant(getActivity());
        restaurantDetail = CommonUtils.convertJsonToRestaurantDetail(getActivity(), jsonStringRestaurant);

        // Both are reset before the rebuild; without this the chain would start past the end or
        // append to the rows left from the last visit.
        loopParam = 0;
        reservationList = new ArrayList<>();

        getReservationList();

        TalrinoAnalyticUtils.setTrackingForState(getActivity(), "upcoming reservation", "reservations", null);
    }

    private void getReservationList() {
        // Reads the profile saved under RESERVATION_PROFILE, which the cancel flow overwrites with
        // the refreshed search result.
        reservationProfileModel = CommonUtils.convertJsonToClass(
                PreferenceManager.RESERVATION_PROFILE.getStringValue(getActivity()),
                ReservationProfileModel.class);

        // Starts the chain from loopParam, which onTabResumed has just set to zero.
        mappingDataReservationList();
    }

    /**
     * One step of the chain. While loopParam is inside the profile's reservation list, it builds a
     * row for that entry and hands it to getRestaurantDetails, whose callbacks call back here;
     * otherwise it installs the adapter. With three reservations it runs four times, and only the
     * fourth run reaches the else branch.
     */
    private void mappingDataReservationList() {
        if (loopParam < reservationProfileModel.getReservations().size()) {
            // Requested on every step but dismissed only in the final branch, after the last row
            // is handled.
            showLoadingProgressDialog(getActivity());
            ReservationAdapterListModel reservationAdapterListModel = new ReservationAdapterListModel();

            // number of guest
            reservationAdapterListModel
                    .setNumberOfGuests(Integer.toString(reservationProfileModel.getReservations().get(loopParam).getNumberOfGuests()));

            // date and time
            reservationAdapterListModel
                    .setDayReservation(reservationProfileModel.getReservations().get(loopParam).getDateReserved());
            reservationAdapterListModel
                    .setTimeReservation(reservationProfileModel.getReservations().get(loopParam).getTimeReserved());

            // confirmation code and number
            reservationAdapterListModel
                    .setConfirmationCode(reservationProfileModel.getReservations().get(loopParam).getConfirmationCode());
            reservationAdapterListModel
                    .setConfirmationNumber(reservationProfileModel.getReservations().get(loopParam).getConfirmationNumber());

            //restaurant number
            reservationAdapterListModel
                    .setRestaurantNumber(reservationProfileModel.getReservations().get(loopParam).getRestaurantNumber());

            // store data guestinfo
            reservationAdapterListModel
                    .setFirstName(reservationProfileModel.getReservations().get(loopParam).getGuestInfo().getFirstName());
            reservationAdapterListModel
                    .setLastName(reservationProfileModel.getReservations().get(loopParam).getGuestInfo().getLastName());
            reservationAdapterListModel
                    .setEmail(reservationProfileModel.getReservations().get(loopParam).getGuestInfo().getEmail());
            reservationAdapterListModel
                    .setPhoneNo(reservationProfileModel.getReservations().get(loopParam).getGuestInfo().getPhone());

            // special Instructions
            reservationAdapterListModel
                    .setSpecialInstructions(reservationProfileModel.getReservations().get(loopParam).getSpecialInstructions());

            //set dateTime
            DateFormat date = new SimpleDateFormatterUS("h:mm a MM-dd-yyyy");
            Date dateTime = null;
            try {
                // Time and day are joined as time, a space, then day, to match the pattern "h:mm a
                // MM-dd-yyyy"; for example, a time such as 7:30 PM comes first, followed by the
                // month-day-year day.
                String dateString = reservationAdapterListModel.getTimeReservation() + " " + reservationAdapterListModel.getDayReservation();
                dateTime = date.parse(dateString);
            } catch (Exception e) {
                // A row whose time or day does not parse is dropped. The service-off dialog is
                // shown, loopParam moves on and the chain continues with the next entry; the
                // return keeps this step from also starting a lookup.
                Log.e("ERROR", "an exception was thrown", e);
                CommonUtils.showServiceOffDialog(getActivity());
                loopParam++;
                mappingDataReservationList();
                return;
            }
            // The parsed Date is stored next to the raw time and day strings, which are left as
            // given.
            reservationAdapterListModel.setDateTime(dateTime);

            // set restaurant details
            getRestaurantDetails(reservationProfileModel.getReservations().get(loopParam).getRestaurantNumber(), reservationAdapterListModel);

        } else {
            // Row order follows profile order, minus entries whose date did not parse or whose
            // restaurant lookup failed.
            reservationItemListAdapter = new ReservationItemListAdapter(getContext(), reservationList);
            // A new adapter is created each time the chain completes, so the listener below is
            // attached again each time.
            reservationListView.setAdapter(reservationItemListAdapter);

            reservationItemListAdapter.setListener(new ReservationItemListAdapter.OnReservationIconClickedListener() {
                @Override
                public void onEditClicked(ReservationAdapterListModel reservationItem) {
                    //Trigger Analytic
                    TalrinoAnalyticUtils.reservationConfirmationModalAnalyticAction("edit", "upcoming reservation");
                    showEditReservationModal(reservationItem);
                }

                @Override
                public void onShareClicked(ReservationAdapterListModel reservationItem) {
                    //Trigger Analytic
                    TalrinoAnalyticUtils.reservationConfirmationModalAnalyticAction("share", "upcoming reservation");
                    // The shared text takes the day as yyyy-MM-dd; the row keeps its own day.
                    String day = reservationItem.getDayReservation();
                    reservationItem.setDayReservation(CommonUtils.uiTimeFormatter(day,
                            "MM-dd-yyyy",
                            "yyyy-MM-dd",
                            restaurantDetail));
                    ReservationUtils.shareInfoButtonClicked(reservationItem);
                    reservationItem.setDayReservation(day);
                }

                @Override
                public void onDeleteClicked(ReservationAdapterListModel reservationItem, final int position) {
                    //Trigger Analytic
                    TalrinoAnalyticUtils.reservationConfirmationModalAnalyticAction("cancel",
                            "upcoming reservation");
                    // position is the adapter's row index; cancelReservation later removes that
                    // same index from reservationList.
                    showCancelReservationAlert(reservationItem, position);
                }
            });

            // Closes the progress dialog opened by the steps; when the profile has no
            // reservations, the chain comes straight here.
            dismissProgressDialog();
        }
    }

    /**
     * Asks the guest to confirm a cancel, naming the guest count, the formatted day and the time;
     * only Yes starts cancelReservation.
     */
    public void showCancelReservationAlert(final ReservationAdapterListModel reservationItem, final int position) {
        // The count is followed by the guest word that ReservationUtils picks for that count.
        String numberOfGuest = reservationItem.getNumberOfGuests()
                + ReservationUtils.getGuestStringByCountOfGuest(reservationItem.getNumberOfGuests());
        String dayReservation = CommonUtils.formatReservationDay(reservationItem.getDayReservation());

        final CustomDialog customDialog = new CustomDialog();
        customDialog.setContext(getActivity());
        customDialog.setTitle(getString(R.string.cancel_reservation_modal_title));
        customDialog.setMessage(getString(R.string.cancel_reservation_modal_message,
                numberOfGuest,
                dayReservation,
                reservationItem.getTimeReservation()));
        customDialog.setPositiveButtonText(R.string.yes_button);
        customDialog.setNegativeButtonText(R.string.no_button);
        // Taps outside the dialog do not close it, so the guest must choose Yes or No.
        customDialog.shouldOutsideTouchDismiss(false);
        customDialog.setOnDialogListener(new CustomDialog.OnDialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                cancelReservation(reservationItem, position);
                customDialog.dismiss();
            }

            @Override
            public void onNegativeButtonClicked() {
                customDialog.dismiss();
            }

            @Override
            public void onBackPressed(boolean isPressed) {

            }
        });

        customDialog.show(getFragmentManager(), "Edit Reservation");
    }

    /**
     * Cancels using the row's confirmation number and email. On success it searches the guest's
     * reservations by the same email, so the stored profile is replaced by the server's reply
     * before the row is removed.
     */
    private void cancelReservation(final ReservationAdapterListModel reservationItem, final int position) {
        showLoadingProgressDialog(getContext());
        final ReservationCancelModel reservationCancelModel = new ReservationCancelModel();
        reservationCancelModel.setConfirmationNumber(reservationItem.getConfirmationNumber());
        reservationCancelModel.setEmail(reservationItem.getEmail());

        try {
            ReservationService.getInstance().cancelReservation(getActivity(), reservationCancelModel,
                    new RetrofitCallBack<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            // Only a 200 response goes on to the refresh; any other status reports the service as off.
                            if (response.code() == 200) {
                                JSONObject jsonObject = null;
                                try {
                                    jsonObject = new JSONObject(response.body());
                                } catch (JSONException e) {
                                    LOG.e(TAG, "Error: ", e);
                                    CommonUtils.showServiceOffDialog(getActivity());
                                }

                                // Only a body with an "error" key stops the flow here; a body that
                                // failed to parse leaves jsonObject null and still goes on to the
                                // search.
                                if (jsonObject != null && jsonObject.has("error")) {
                                    ReservationUtils.errorHandlerReservationService(getActivity(), jsonObject.toString());
                                } else {
                                    // delete item on list(reservationList) and call API search reservation
                                    try {
                                        // The search reply is converted to a
                                        // ReservationProfileModel and replaces both the in-memory
                                        // profile and the saved one.
                                        ReservationService.getInstance().searchReservation(getActivity(), reservationItem.getEmail(),
                                                new RetrofitCallBack<String>() {
                                                    @Override
                                                    public void onResponse(Call<String> call, Response<String> response) {
                                                        if (response.code() == 200) {
                                                            JSONObject jsonObject = null;
                                                            try {
                                                                jsonObject = new JSONObject(response.body());
                                                            } catch (JSONException e) {
                                                                LOG.e(TAG, "Error: ", e);
                                                                try {
                                                                    // A body that is not plain JSON is tried again after
                                                                    // decryption; if that also fails, the flow ends with
                                                                    // the service-off dialog and nothing is removed or
                                                                    // saved.
                                                                    jsonObject = new JSONObject(CommonUtils.decryptMessage(response.body(),
                                                                            getActivity()));
                                                                } catch (Exception ex) {
                                                                    LOG.e(TAG, "Error: ", ex);
                                                                    dismissProgressDialog();
                                                                    CommonUtils.showServiceOffDialog(getActivity());
                                                                    return;
                                                                }
                                                            }

                                                            reservationProfileModel = CommonUtils.convertJsonToClass(jsonObject.toString(),
                                                                    ReservationProfileModel.class);
                                                            // The row is removed by the adapter position rather
                                                            // than matched by confirmation number, which relies
                                                            // on reservationList and the adapter rows staying in
                                                            // the same order.
                                                            reservationList.remove(position);

                                                            // Saving the reply means the next tab resume
                                                            // rebuilds the list from this refreshed profile.
                                                            PreferenceManager.RESERVATION_PROFILE.setStringValue(getActivity(),
                                                                    jsonObject.toString());
                                                            reservationItemListAdapter.setData(reservationList);
                                                            dismissProgressDialog();
                                                            // The removed row's data is still handed to the
                                                            // confirmation dialog.
                                                            showCancelReservationModal(reservationItem);
                                                        } else {
                                                            dismissProgressDialog();
                                                            CommonUtils.showServiceOffDialog(getActivity());
                                                        }
                                                    }

                                                    @Override
                                                    public void onFailure(Call<String> call, Throwable t) {
                                                        // A failed search only closes the progress dialog;
                                                        // the cancel request had already succeeded, and the
                                                        // row stays in the list until the next rebuild.
                                                        dismissProgressDialog();
                                                    }
                                                });
                                    } catch (BaseException e) {
                                        LOG.e(TAG, "Error: ", e);
                                        dismissProgressDialog();
                                        CommonUtils.showServiceOffDialog(getActivity());
                                    }
                                }
                            } else {
                                dismissProgressDialog();
                                CommonUtils.showServiceOffDialog(getActivity());
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            dismissProgressDialog();
                            // A failed cancel request passes the throwable's message to the
                            // reservation error handler.
                            ReservationUtils.errorHandlerReservationService(getActivity(), t.getMessage());
                        }
                    });
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    /**
     * Shows the cancelled confirmation, which setCancelable(false) keeps open against back presses
     * and outside taps. Its buttons either return home by clearing every tab fragment except home,
     * or open the location search.
     */
    private void showCancelReservationModal(ReservationAdapterListModel reservationItem) {
        final ReservationCancelledDialog reservationCancelDialog = new ReservationCancelledDialog();
        reservationCancelDialog.setDataReservation(reservationItem);
        reservationCancelDialog.setCancelable(false);
        reservationCancelDialog.setListener(new ReservationCancelledDialog.OnClickListenerCancelReservation() {

            @Override
            public void onDismissDialog() {
                reservationCancelDialog.dismiss();
                getTabFragmentManager().clearAllStackExceptHome();
            }

            @Override
            public void onFindAnotherLocation() {
                reservationCancelDialog.dismiss();
                gotoChangeLocationPage();
            }

            @Override
            public void onBackToHome() {
                reservationCancelDialog.dismiss();
                getTabFragmentManager().clearAllStackExceptHome();
            }
        });

        // Checked because this runs from a network reply, when the fragment may no longer be
        // attached.
        if (getFragmentManager() != null) {
            reservationCancelDialog.show(getFragmentManager(), "Cancel Reservation");
        }
    }

    /**
     * Opens the location search seeded with the zip code of the hierarchical restaurant loaded on
     * resume, not the restaurant of the cancelled row.
     */
    private void gotoChangeLocationPage() {
        Bundle bundle = new Bundle();
        bundle.putString("keys.KEY_ZIPCODE",
                CommonUtils.displayFormattedZipCode(restaurantDetail.getAddress().getZipCode()));

        FindLocationReservationFragment findLocationReservationFragment = (FindLocationReservationFragment)
                FindLocationReservationFragment.instantiate(getContext(), FindLocationReservationFragment.class.getName(), bundle);
        getTabFragmentManager().addFragmentInCurrentTab(findLocationReservationFragment);
    }

    /**
     * Confirms before editing: Yes opens the reservation screen in edit mode with the row's data,
     * and No only closes the dialog.
     */
    private void showEditReservationModal(final ReservationAdapterListModel reservationItem) {
        final CustomDialog customDialog = new CustomDialog();
        customDialog.setContext(getActivity());
        customDialog.setTitle(getString(R.string.edit_reservation_modal_title));
        customDialog.setMessage(getString(R.string.edit_reservation_modal_message));
        customDialog.setPositiveButtonText(R.string.yes_button);
        customDialog.setNegativeButtonText(R.string.no_button);
        customDialog.shouldOutsideTouchDismiss(false);
        customDialog.setOnDialogListener(new CustomDialog.OnDialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                gotoReservationFragment(reservationItem, true);
            }

            @Override
            public void onNegativeButtonClicked() {
                customDialog.dismiss();
            }

            @Override
            public void onBackPressed(boolean isPressed) {

            }
        });

        customDialog.show(getFragmentManager(), "Edit Reservation");
    }

    /**
     * Builds the reservation screen's arguments: the chosen restaurant, whether this is an edit,
     * and the row being edited, which is null for a new reservation.
     */
    private void gotoReservationFragment(ReservationAdapterListModel model, boolean isEditReservation) {
        //editing reservation use restaurant object from the reservation model
        final RestaurantDetail newRestaurant = isEditReservation ? model.getRestaurantDetail() : restaurantDetail;

        // The gate checks newRestaurant, so an edit follows the row's own restaurant and is refused
        // when its details are missing.
        if (newRestaurant == null || !newRestaurant.isReservationEnabled()) {
            ReservationUtils.notAvailableReservationDialog();
        } else {
            Bundle bundle = new Bundle();
            bundle.putSerializable("keys.KEY_RESTAURANT_DETAIL", newRestaurant);
            bundle.putBoolean("keys.KEY_EDIT_FROM_RESERVATION_LIST", isEditReservation);
            bundle.putSerializable("keys.KEY_EDIT_USER_DATA", model);

            ReservationFragment reservationFragment = (ReservationFragment)
                    ReservationFragment.instantiate(getContext(), ReservationFragment.class.getName(), bundle);
            getTabFragmentManager().addFragmentInCurrentTab(reservationFragment);
        }
    }

    /**
     * Looks up the row's restaurant by number. Every outcome advances loopParam and continues the
     * chain: a reply goes through parseRestaurantDetailsResponse, which keeps the row, while a
     * failed call or a BaseException drops it.
     */
    private void getRestaurantDetails(String restaurantNum, final ReservationAdapterListModel reservationAdapterListModel) {
        try {
            LocationService.getInstance().getRestaurantDetailsByRestaurantNumber(getContext(),
                    restaurantNum,
                    new RetrofitCallBack<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            // Incremented before parsing because parseRestaurantDetailsResponse
                            // starts the next step itself.
                            loopParam++;
                            parseRestaurantDetailsResponse(response.body(), reservationAdapterListModel);
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            loopParam++;
                            mappingDataReservationList();
                        }
                    });
        } catch (BaseException e) {
            loopParam++;
            mappingDataReservationList();
        }

    }

    /**
     * Copies the restaurant's address, phone, name and id onto the row. The local restaurantDetail
     * shadows the field, so the hierarchical restaurant stays as it was.
     */
    private void parseRestaurantDetailsResponse(String response, ReservationAdapterListModel reservationAdapterListModel) {
        RestaurantDetail restaurantDetail = CommonUtils.convertJsonToRestaurantDetail(getActivity(), response);
        if (restaurantDetail != null) {
            // Only the first five characters of the zip code are kept, so a ZIP+4 value becomes
            // its five-digit form.
            String zipCode5char = restaurantDetail.getAddress().getZipCode().substring(0, 5);
            reservationAdapterListModel.setAddrLineOne(restaurantDetail.getAddress().getLineOne());
            reservationAdapterListModel.setAddrLineTwo(restaurantDetail.getAddress().getCity()
                    + ", " + restaurantDetail.getAddress().getState()
                    + " " + zipCode5char);
            reservationAdapterListModel.setPhoneNumberRestaurant(restaurantDetail.getPhoneNumber());
            reservationAdapterListModel.setRestaurantName(restaurantDetail.getName());
            reservationAdapterListModel.setRestaurantId(restaurantDetail.getId());
            reservationAdapterListModel.setRestaurantDetail(restaurantDetail);
            reservationAdapterListModel.setCity(restaurantDetail.getAddress().getCity());
            reservationAdapterListModel.setState(restaurantDetail.getAddress().getState());
            reservationAdapterListModel.setZipCode(zipCode5char);
        }

        // The row is added even when the reply did not convert, in which case it carries no
        // restaurant details.
        reservationList.add(reservationAdapterListModel);

        mappingDataReservationList();
    }

    private void initView(View view) {
        reservationListView = (ListView) view.findViewById(R.id.reservation_list_view);
        createReservationBtn = (TextView) view.findViewById(R.id.reservation_button);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.reservation_button:
                //Trigger Analytic
                TalrinoAnalyticUtils.reservationConfirmationModalAnalyticAction("reserve a table",
                        "upcoming reservation");
                // Checks the hierarchical restaurant first; gotoReservationFragment repeats the
                // same check for a new reservation.
                if (restaurantDetail == null || !restaurantDetail.isReservationEnabled()) {
                    ReservationUtils.notAvailableReservationDialog();
                } else {
                    gotoReservationFragment(null, false);
                }
                break;
        }
    }
}
