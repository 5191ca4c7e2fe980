/*
 * Fills the pickup form from saved entries and the profile, validates it, then stores it and moves
 * on to payment. populateFields runs on each view creation and works out curbside availability
 * from the current restaurant. The vehicle pickers are separate screens opened with this fragment
 * as their target. Their results come back through onActivityResult as list positions in
 * vehicleType and vehicleColor. validate runs every check before deciding. saveAndContinue writes
 * the same values to the PICKUP_* preferences, to the application's session car (curbside only)
 * and to the cached CreateOrders, then pushes PaymentInfoFragment with a copy of the arguments.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.OliveGardenApplication;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateOrders;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.NameUserModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PhoneNumberModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfo;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfoModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.utils.ValidationUtils;
import com.talrino.mobile.olivegarden.utils.VehicleUtils;
import com.talrino.mobile.olivegarden.utils.ui.CacheUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

/**
 * Checkout step between the cart and payment: who picks the order up (name, email, phone, or
 * someone else), special instructions and, where the restaurant offers it at the pickup time,
 * curbside pickup with the vehicle's type and colour. The entries are kept in the PICKUP_*
 * preferences and written into the cached order, then PaymentInfoFragment opens with this
 * screen's arguments and the loyalty phone number.
 */
public class PickupInfoFragment extends OGBaseTabFragment implements View.OnClickListener {

    /**
     * Request codes that let onActivityResult tell which picker answered.
     */
    private static final int REQ_VEHICLE_TYPE = 301;
    private static final int REQ_VEHICLE_COLOR = 302;
    private EditText firstNameEditText;
    private EditText lastNameEditText;
    private EditText emailEditText;
    private EditText phoneEditText;
    private EditText someoneElseEditText;
    private EditText instructionsEditText;
    private CheckBox someoneElseCheckBox;
    private CheckBox curbsideCheckBox;
    private View curbsideLayout;
    private View vehicleLayout;
    private TextView vehicleTypeText;
    private TextView vehicleColorText;
    /**
     * Worked out in populateFields. saveAndContinue also requires it before it sends any car
     * details.
     */
    private boolean isCurbsideAvailable;
    /**
     * Positions in VehicleUtils' lists, -1 while nothing is chosen.
     */
    private int vehicleType = -1;
    private int vehicleColor = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pickup_info, container, false);
        firstNameEditText = (EditText) view.findViewById(R.id.pickup_first_name);
        lastNameEditText = (EditText) view.findViewById(R.id.pickup_last_name);
        emailEditText = (EditText) view.findViewById(R.id.pickup_email);
        phoneEditText = (EditText) view.findViewById(R.id.pickup_phone);
        someoneElseCheckBox = (CheckBox) view.findViewById(R.id.pickup_someone_else);
        someoneElseEditText = (EditText) view.findViewById(R.id.pickup_someone_else_name);
        instructionsEditText = (EditText) view.findViewById(R.id.pickup_instructions);
        curbsideLayout = view.findViewById(R.id.pickup_curbside_layout);
        curbsideCheckBox = (CheckBox) view.findViewById(R.id.pickup_curbside);
        vehicleLayout = view.findViewById(R.id.pickup_vehicle_layout);
        vehicleTypeText = (TextView) view.findViewById(R.id.pickup_vehicle_type);
        vehicleColorText = (TextView) view.findViewById(R.id.pickup_vehicle_color);
        vehicleTypeText.setOnClickListener(this);
        vehicleColorText.setOnClickListener(this);
        view.findViewById(R.id.pickup_continue).setOnClickListener(this);
        // Hiding the name field doesn't clear it. validate and saveAndContinue ignore it while the
        // box is unchecked.
        someoneElseCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                someoneElseEditText.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        // Likewise, the vehicle choices survive unchecking; only a checked box requires them and
        // saves them.
        curbsideCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                vehicleLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        // The listeners are attached first, so the setChecked calls in populateFields also toggle
        // the fields that depend on them.
        populateFields();
        TalrinoAnalyticUtils.setTrackingForState(getActivity(), "order to go|checkout|pick up information",
                "order to go");
        return view;
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();
        setHeaderContent(true, getString(R.string.pickup_info_title), true, false);
        setCartLayout(false);
        hideFooterMenu();
    }

    /**
     * Stored entries win; a signed-in user's profile fills whatever is still empty. The vehicle
     * comes from the stored entries, then from this session's choice, then from the cached order
     * (a reorder copies the last order's car).
     */
    private void populateFields() {
        // Saved entries are set first, so fillIfEmpty below leaves them in place.
        firstNameEditText.setText(PreferenceManager.PICKUP_GUEST_FIRSTNAME.getStringValue(getActivity()));
        lastNameEditText.setText(PreferenceManager.PICKUP_GUEST_LASTNAME.getStringValue(getActivity()));
        emailEditText.setText(PreferenceManager.PICKUP_GUEST_EMAIL.getStringValue(getActivity()));
        phoneEditText.setText(PreferenceManager.PICKUP_GUEST_PHONE.getStringValue(getActivity()));
        if (isUserLoggedIn() && getUserProfileData() != null && getUserProfileData().getUserInfo() != null) {
            UserInfoModel userInfo = getUserProfileData().getUserInfo();
            if (userInfo.getName() != null) {
                fillIfEmpty(firstNameEditText, userInfo.getName().getFirstname());
                fillIfEmpty(lastNameEditText, userInfo.getName().getLastname());
            }
            fillIfEmpty(emailEditText, userInfo.getEmail());
            // The profile's default phone is shown formatted, and only an empty phone field takes
            // it.
            if (userInfo.getPhones() != null && getDefaultPhoneNumber().getPhoneNumber() != null) {
                fillIfEmpty(phoneEditText, CommonUtils.formatPhoneNumber(getDefaultPhoneNumber().getPhoneNumber()));
            }
        }
        boolean isSomeoneElse = PreferenceManager.IS_SOMEONE_ELSE_PICKUP.getBooleanValue(getActivity());
        someoneElseCheckBox.setChecked(isSomeoneElse);
        someoneElseEditText.setVisibility(isSomeoneElse ? View.VISIBLE : View.GONE);
        someoneElseEditText.setText(PreferenceManager.PICKUP_GUEST_SOMENE_PICKUP_NAME.getStringValue(getActivity()));
        instructionsEditText.setText(PreferenceManager.PICKUP_SPECIAL_INSTRUCTIONS.getStringValue(getActivity()));

        RestaurantDetail restaurantDetail = CommonUtils.convertJsonToRestaurantDetail(getActivity(),
                PreferenceManager.CURRENT_RESTAURANT.getStringValue(getActivity()));
        // Curbside needs both the restaurant's car-pickup flag and an available curbside time. A
        // missing or unreadable current restaurant hides the section.
        isCurbsideAvailable = restaurantDetail != null && restaurantDetail.isCarPickup()
                && CommonUtils.isCurbSidePickupTimeAvailable(getActivity(), restaurantDetail, null, null);
        curbsideLayout.setVisibility(isCurbsideAvailable ? View.VISIBLE : View.GONE);
        String carType = PreferenceManager.PICKUP_GUEST_CAR_TYPE.getStringValue(getActivity());
        String carColor = PreferenceManager.PICKUP_GUEST_CAR_COLOR.getStringValue(getActivity());
        String[] sessionCar = OliveGardenApplication.getInstance().getCarSidePickupDetails();
        // The session car is used only when no type is stored. Its colour then replaces the stored
        // colour too, even when one was stored.
        if (TextUtils.isEmpty(carType) && sessionCar != null) {
            carType = sessionCar[0];
            carColor = sessionCar[1];
        }
        if (TextUtils.isEmpty(carType)) {
            CreateOrders createOrders = CacheUtils.getOrderCache(getActivity());
            carType = createOrders.getCarType();
            carColor = createOrders.getCarColor();
        }
        // Positions change only when both type and colour are known. Otherwise the current
        // positions stay as they are (-1 on a fresh screen).
        if (!TextUtils.isEmpty(carType) && !TextUtils.isEmpty(carColor)) {
            vehicleType = VehicleUtils.getVehicleTypePositionByType(carType);
            vehicleColor = VehicleUtils.getVehicleColorPositionByColor(carColor);
        }
        // The box is checked only when curbside is available now and was checked on the last save.
        boolean isCurbside = isCurbsideAvailable && PreferenceManager.IS_CARSIDE_CHECKED.getBooleanValue(getActivity());
        curbsideCheckBox.setChecked(isCurbside);
        vehicleLayout.setVisibility(isCurbside ? View.VISIBLE : View.GONE);
        showVehicle();
    }

    private void fillIfEmpty(EditText editText, String value) {
        if (TextUtils.isEmpty(editText.getText()) && !TextUtils.isEmpty(value)) {
            editText.setText(value);
        }
    }

    private void showVehicle() {
        // A negative position means nothing is chosen, so that text keeps its layout default.
        if (vehicleType >= 0) {
            vehicleTypeText.setText(VehicleUtils.getVehicleTypeList(getContext())[vehicleType]);
        }
        if (vehicleColor >= 0) {
            vehicleColorText.setText(VehicleUtils.getVehicleColor(getContext())[vehicleColor]);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pickup_vehicle_type:
                // The "For" value tells the picker which list to show: "Type" or "Color".
                openVehicleSelection("Type", REQ_VEHICLE_TYPE);
                break;
            case R.id.pickup_vehicle_color:
                openVehicleSelection("Color", REQ_VEHICLE_COLOR);
                break;
            case R.id.pickup_continue:
                if (validate()) {
                    saveAndContinue();
                }
                break;
            default:
                break;
        }
    }

    private void openVehicleSelection(String forVehicle, int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putString("For", forVehicle);
        // Both current positions, and whether each is set, are passed whichever list is opened.
        bundle.putInt("selectedVehicleType", vehicleType);
        bundle.putBoolean("isCarTypeSelected", vehicleType >= 0);
        bundle.putInt("selectedVehicleColor", vehicleColor);
        bundle.putBoolean("isCarColorSelected", vehicleColor >= 0);
        VehicleSelectionFragment fragment = (VehicleSelectionFragment) instantiate(getActivity(),
                VehicleSelectionFragment.class.getName(), bundle);
        // The result comes back through onActivityResult, and requestCode tells a type from a
        // colour.
        fragment.setTargetFragment(this, requestCode);
        getTabFragmentManager().addFragmentInCurrentTab(fragment);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result with no data, leaves the current choice unchanged.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQ_VEHICLE_TYPE) {
            // A result without a "Vehicle" extra falls back to position 0, the first entry.
            vehicleType = data.getIntExtra("Vehicle", 0);
        } else if (requestCode == REQ_VEHICLE_COLOR) {
            vehicleColor = data.getIntExtra("Vehicle", 0);
        }
        showVehicle();
    }

    /**
     * Every field is checked so all errors show at once; the first failing field gets focus.
     */
    private boolean validate() {
        // The non-short-circuit & keeps every check running. The checks go from the bottom of the
        // form up, so the last requestFocus, which is the one that sticks, lands on the top-most
        // failing field. For example, with an empty first name and a bad email, the first name
        // ends up focused.
        boolean isValid = checkNotEmpty(someoneElseCheckBox.isChecked() ? someoneElseEditText : null,
                R.string.pickup_someone_else_empty);
        isValid = checkPhone() & isValid;
        isValid = checkEmail() & isValid;
        isValid = checkNotEmpty(lastNameEditText, R.string.last_name_empty_error_message) & isValid;
        isValid = checkNotEmpty(firstNameEditText, R.string.first_name_empty_error_message) & isValid;
        // The vehicle check runs only once every field passes, and it shows a dialog instead of a
        // field error.
        if (isValid && curbsideCheckBox.isChecked() && (vehicleType < 0 || vehicleColor < 0)) {
            showAlert(null, getString(R.string.pickup_vehicle_required), "pick up information");
            return false;
        }
        if (!isValid) {
            TalrinoAnalyticUtils.setInlineErrorAnalytic("form validation error");
        }
        return isValid;
    }

    private boolean checkNotEmpty(EditText editText, int errorMessage) {
        // A null field, passed when someone else isn't picking up, always passes. Text made only
        // of spaces fails.
        if (editText != null && TextUtils.isEmpty(editText.getText().toString().trim())) {
            showFieldError(editText, getString(errorMessage));
            return false;
        }
        return true;
    }

    private boolean checkEmail() {
        String email = emailEditText.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            showFieldError(emailEditText, getString(R.string.email_empty_error_message));
            return false;
        } else if (!ValidationUtils.validateEmail(email)) {
            showFieldError(emailEditText, getString(R.string.email_invalid_error_message));
            return false;
        }
        return true;
    }

    private boolean checkPhone() {
        // Non-digits are stripped first. "(555) 123-4567" gives 10 digits and passes, while "1 555
        // 123 4567" gives 11 and fails.
        String digits = phoneEditText.getText().toString().replaceAll("[^0-9]", "");
        if (TextUtils.isEmpty(digits)) {
            showFieldError(phoneEditText, getString(R.string.phone_number_empty_error_message));
            return false;
        } else if (digits.length() != 10) {
            showFieldError(phoneEditText, getString(R.string.phone_invalid_error_message));
            return false;
        }
        return true;
    }

    private void showFieldError(EditText editText, String message) {
        editText.setError(message);
        editText.requestFocus();
    }

    private void saveAndContinue() {
        String firstName = firstNameEditText.getText().toString().trim();
        String lastName = lastNameEditText.getText().toString().trim();
        String email = emailEditText.getText().toString().trim();
        // The saved phone is the formatted form of the 10 digits, run through the same
        // formatPhoneNumber used for the profile phone above.
        String phone = CommonUtils.formatPhoneNumber(phoneEditText.getText().toString().replaceAll("[^0-9]", ""));
        boolean isSomeoneElse = someoneElseCheckBox.isChecked();
        // Empty unless someone else picks up, so unchecking also clears the stored name on save.
        String pickUpName = isSomeoneElse ? someoneElseEditText.getText().toString().trim() : "";
        String instructions = instructionsEditText.getText().toString().trim();
        // Availability is checked again, so car details are sent only when curbside is both
        // offered and checked.
        boolean isCurbside = isCurbsideAvailable && curbsideCheckBox.isChecked();
        // The order carries the English names; VehicleUtils maps either language back to a position.
        String carType = isCurbside ? VehicleUtils.getVehicleTypeList()[vehicleType] : "";
        String carColor = isCurbside ? VehicleUtils.getVehicleColor()[vehicleColor] : "";

        PreferenceManager.PICKUP_GUEST_FIRSTNAME.setStringValue(getActivity(), firstName);
        PreferenceManager.PICKUP_GUEST_LASTNAME.setStringValue(getActivity(), lastName);
        PreferenceManager.PICKUP_GUEST_EMAIL.setStringValue(getActivity(), email);
        PreferenceManager.PICKUP_GUEST_PHONE.setStringValue(getActivity(), phone);
        PreferenceManager.IS_SOMEONE_ELSE_PICKUP.setBooleanValue(getActivity(), isSomeoneElse);
        PreferenceManager.PICKUP_GUEST_SOMENE_PICKUP_NAME.setStringValue(getActivity(), pickUpName);
        PreferenceManager.PICKUP_SPECIAL_INSTRUCTIONS.setStringValue(getActivity(), instructions);
        // Every preference is written, empty values included, so the next visit starts from
        // exactly what was sent here.
        PreferenceManager.IS_CARSIDE_CHECKED.setBooleanValue(getActivity(), isCurbside);
        PreferenceManager.PICKUP_GUEST_CAR_TYPE.setStringValue(getActivity(), carType);
        PreferenceManager.PICKUP_GUEST_CAR_COLOR.setStringValue(getActivity(), carColor);
        // The session car is replaced only on curbside orders, so an earlier choice survives an
        // order without curbside.
        if (isCurbside) {
            OliveGardenApplication.getInstance().setCarSidePickupDetails(carType, carColor);
        }

        NameUserModel name = new NameUserModel();
        name.setFirstName(firstName);
        name.setLastName(lastName);
        PhoneNumberModel phoneNumber = new PhoneNumberModel();
        phoneNumber.setPhoneNumber(phone);
        // The pickup phone is always sent with type "Mobile".
        phoneNumber.setType("Mobile");
        UserInfo userInfo = new UserInfo();
        userInfo.setName(name);
        userInfo.setEmail(email);
        userInfo.setPhone(phoneNumber);
        // The cached order is read, updated and written back, so the fields not set here keep
        // their values.
        CreateOrders createOrders = CacheUtils.getOrderCache(getActivity());
        createOrders.setUserInfo(userInfo);
        createOrders.setPickUpName(pickUpName);
        createOrders.setInstructions(instructions);
        // Curbside is sent as the string "YES" or "NO", not as a boolean.
        createOrders.setCarSideEnabled(isCurbside ? "YES" : "NO");
        createOrders.setCarType(carType);
        createOrders.setCarColor(carColor);
        CacheUtils.setOrderCache(getActivity(), createOrders);

        // The arguments are copied, so adding the loyalty number doesn't change this screen's own
        // arguments.
        Bundle bundle = getArguments() != null ? new Bundle(getArguments()) : new Bundle();
        bundle.putString("loyaltyPhoneNumber", PreferenceManager.LOYALTY_POINTS_NUMBER.getStringValue(getActivity()));
        getTabFragmentManager().addFragmentInCurrentTab(instantiate(getActivity(),
                PaymentInfoFragment.class.getName(), bundle));
    }
}
