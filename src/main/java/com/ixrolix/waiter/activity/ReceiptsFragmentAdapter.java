/*
 * Connects a receipts list's row actions to the owning ReceiptsFragment: print, discount and
 * delivery-charge actions are passed to fragment methods, the last two only after a permission and
 * order-status check. Settling opens a customer-details dialog whose widgets and choices (customer
 * name and number, address list, payment mode, vendor name, the dialog itself) are written into
 * fields of the fragment, so fragment methods such as getAddressByPhone and closeReceipt work on
 * that shared state. The fragment's tableName decides the layout: "DEL" shows the delivery settle
 * and new-address buttons, any other name shows the close-table button. Either settle path calls
 * closeReceipt only after a payment radio button is checked and a matching permission key is found
 * in the restaurant's permissions.
 */
package com.ixrolix.waiter.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.ixrolix.waiter.R;
import com.ixrolix.waiter.adapter.ReceiptsRootAdapter;
import com.ixrolix.waiter.common.Preference;
import com.ixrolix.waiter.model.Kot;
import com.ixrolix.waiter.util.Helper;

import java.util.List;

/**
 * Row callbacks from ReceiptsRootAdapter are implemented here by delegating to, or building UI on,
 * the fragment passed in.
 */
class ReceiptsFragmentAdapter extends ReceiptsRootAdapter {

    /**
     * Every callback reads and writes this fragment's fields and uses its activity for dialogs and
     * toasts, so the fragment must be attached when a row action fires.
     */
    final ReceiptsFragment fragment;

    /**
     * The list, from and orderType go to ReceiptsRootAdapter unchanged; only the fragment is kept
     * here.
     */
    ReceiptsFragmentAdapter(ReceiptsFragment fragment, Context context, List objects, int from, String orderType) {
        super(context, objects, from, orderType);
        this.fragment = fragment;
    }

    @Override
    public void onPrintClicked(String kotNumber) {
        fragment.printReceipt(kotNumber);
    }

    @Override
    public void onSettleClick(final Kot kot) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(fragment.getActivity());
        final View view = fragment.getActivity().getLayoutInflater().inflate(R.layout.fragment_dinein_customer_details, null);

        fragment.customerNumber = view.findViewById(R.id.customerNumber);
        // Autocomplete suggestions on the number field appear only once at least six characters
        // are typed.
        fragment.customerNumber.setThreshold(6);
        fragment.customerNumber.addTextChangedListener(new TextWatcher() {
                                                           @Override
                                                           public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                                           }

                                                           @Override
                                                           public void onTextChanged(CharSequence s, int start, int before, int count) {
                                                               // The lookup runs on every change while the trimmed
                                                               // text is 7 to 10 characters long, e.g. typing a
                                                               // 7th, 8th, 9th and 10th digit calls
                                                               // getAddressByPhone four times, while 6 or 11
                                                               // characters call it never.
                                                               final String phone = fragment.customerNumber.getText().toString().trim();

                                                               if (phone.length() > 6 && phone.length() <= 10) {
                                                                   fragment.getAddressByPhone("" + fragment.customerNumber.getText().toString().trim());
                                                               }
                                                           }

                                                           @Override
                                                           public void afterTextChanged(Editable s) {

                                                           }
                                                       }

        );
        fragment.customerNumber.setInputType(InputType.TYPE_CLASS_PHONE);
        fragment.customerNumber.requestFocus();
        fragment.customerName = view.findViewById(R.id.customerName);

        final Spinner otherSpinner = view.findViewById(R.id.otherSpinner);
        final LinearLayout othersLL = view.findViewById(R.id.othersLL);

        // Name and number are prefilled from the kot when present, and the cursor is then put at
        // the end; on an empty field that is position 0.
        if (kot.getCustomerName() != null) {
            fragment.customerName.setText(kot.getCustomerName());
        }
        fragment.customerName.setSelection(fragment.customerName.getText().toString().length());
        if (kot.getCustomerPhone() != null) {
            fragment.customerNumber.setText(kot.getCustomerPhone());
        }
        fragment.customerNumber.setSelection(fragment.customerNumber
                .getText().toString().length());

        final RadioGroup group = view.findViewById(R.id.rgPaymentMode);

        RadioButton btnHold = view.findViewById(R.id.rbtnHold);
        // Hold is hidden for delivery tables, so a "DEL" receipt can only be settled with cash,
        // card or coupon unless it is already on hold.
        if (fragment.tableName.equalsIgnoreCase("DEL")) {
            btnHold.setVisibility(View.GONE);
        } else {
            btnHold.setVisibility(View.VISIBLE);
        }
        //Add Others LL

        if (fragment.otherVendorsList != null && fragment.otherVendorsList.size() > 1) {
            othersLL.setVisibility(View.VISIBLE);
            fragment.otherAdapter = new ArrayAdapter<String>(fragment.getActivity(),
                    android.R.layout.simple_spinner_item, fragment.otherVendorsList);

            // Specify the layout to use when the list of choices appears
            fragment.otherAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // Apply the adapter to the spinner
            otherSpinner.setAdapter(fragment.otherAdapter);
        } else {
            othersLL.setVisibility(View.GONE);
        }

        otherSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // vendorSelectionCount is a fragment field, so its count is not reset when this dialog is
                // rebuilt.
                fragment.vendorSelectionCount++;
                // The first selection is the spinner's initial one; only later selections set the vendor
                if(fragment.vendorSelectionCount > 1) {
                    String item = parent.getItemAtPosition(position).toString();
                    // The stored vendor name is the selected item's toString, taken straight from
                    // the fragment's vendor list.
                    fragment.vendorName = item;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Each payment radio button maps to a fixed mode string on the fragment, which
        // closeReceipt later receives; an unknown id leaves mode unchanged.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rbtnCash) {
                    fragment.mode = "Cash";
                } else if (checkedId == R.id.rbtnCreditCard) {
                    fragment.mode = "Credit Card";
                } else if (checkedId == R.id.rbtnFoodCoupon) {
                    fragment.mode = "Food Coupon";
                } else if (checkedId == R.id.rbtnHold) {
                    fragment.mode = "Hold";
                }
            }
        });

        final RadioButton cashButton = view.findViewById(R.id.rbtnCash);
        final RadioButton holdButton = view.findViewById(R.id.rbtnHold);
        // The listener above is registered first, so checking Hold here also sets fragment.mode to
        // "Hold"; for other statuses no button is checked and mode keeps its earlier value until
        // the user picks one, which both settle buttons require.
        if (kot.getReceiptStatus().equalsIgnoreCase("Hold")) {
            holdButton.setChecked(true);
        } else {
            holdButton.setChecked(false);
        }
        final RadioButton creditButton = (RadioButton) view
                .findViewById(R.id.rbtnCreditCard);
        final RadioButton couponButton = view.findViewById(R.id.rbtnFoodCoupon);

        Button closeTableButton = view.findViewById(R.id.btnCloseTable_dine);

        Button settleDelivery = view.findViewById(R.id.settleDelivery);
        Button newAddress = view.findViewById(R.id.newAddress);

        //Address Listview
        fragment.addressLL = view.findViewById(R.id.addressLL);
        final ListView listviewAddress = view.findViewById(R.id.listviewAddress);
        // Delivery tables show new-address and settle-delivery and hide close-table; for other
        // tables the address layout is hidden too, while for "DEL" it keeps the layout's own
        // visibility.
        if (fragment.tableName.equalsIgnoreCase("DEL")) {
            newAddress.setVisibility(View.VISIBLE);
            settleDelivery.setVisibility(View.VISIBLE);
            closeTableButton.setVisibility(View.GONE);
        } else {
            newAddress.setVisibility(View.GONE);
            fragment.addressLL.setVisibility(View.GONE);
            settleDelivery.setVisibility(View.GONE);
            closeTableButton.setVisibility(View.VISIBLE);
        }
        // The address adapter is an inner class of the fragment built over fragment.listItems, so
        // the list shows whatever the fragment puts in that list.
        fragment.addressAdapter = fragment.new AddressAdapter(fragment.listItems);
        // A tap records both the index and the address text; the delivery settle path checks the
        // index against -1 to know whether an address was chosen.
        listviewAddress.setOnItemClickListener((adapterView, view1, i, l) -> {
            fragment.selectedAddressPosition = i;
            fragment.presentAddress = fragment.listItems.get(i).getAddress();
        });
        listviewAddress.setAdapter(fragment.addressAdapter);
        Helper.setListViewHeight(listviewAddress);
        // The list height is set once now and again whenever the adapter reports a data change, so
        // the list grows or shrinks with the number of addresses.
        fragment.addressAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                Helper.setListViewHeight(listviewAddress);
            }
        });

        newAddress.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The progress dialog is shown before either branch; this listener does not
                // dismiss it.
                fragment.showProgressDialog(fragment.getActivity());
                // Only "DEL" tables with delivery type "Ixrolix" pick a new address on the map.
                // Everything else uses the fragment's save dialog.
                if (fragment.tableName.equalsIgnoreCase("DEL") && fragment.deliveryType.equalsIgnoreCase("Ixrolix")) {
                    // The map activity gets the current phone and name and is started from the
                    // fragment with request code 0, so the result goes to the fragment.
                    Intent intent = new Intent(fragment.getActivity(), CustomerAddressMapActivity.class);
                    intent.putExtra("phone", fragment.customerNumber.getText().toString());
                    intent.putExtra("name", fragment.customerName.getText().toString());
                    fragment.startActivityForResult(intent, 0);
                } else {
                    fragment.showSaveDialog();
                }
            }
        });

        settleDelivery.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no payment button checked nothing else is checked and only a toast is
                // shown.
                if (!cashButton.isChecked() && !creditButton.isChecked()
                        && !couponButton.isChecked() && !holdButton.isChecked()) {
                    Toast.makeText(fragment.getActivity(), "Please Select one of Payment options!",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // "self" delivery needs the SETTLESELF permission, a number of exactly 10
                    // characters and a chosen address; "Ixrolix" needs a chosen address with
                    // coordinates and SETTLELAALSA; any other delivery type gets the address
                    // toast.
                    if (fragment.deliveryType.equalsIgnoreCase("self")) {
                        if (Preference.getRestaurant(fragment.getActivity()).getPermissions().containsKey("SETTLESELF")) {
                            if (fragment.customerNumber.getText().toString().length() == 10 && fragment.selectedAddressPosition != -1) {
                                fragment.closeReceipt(kot.getKotNumber(), fragment.customerNumber.getText().toString()
                                        , fragment.customerName.getText().toString(), fragment.mode, fragment.deliveryType);
                            } else {
                                Toast.makeText(fragment.getActivity(), "Please provide mobile number, also select the address from the list!!",
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(fragment.getActivity(), "Permission's are not granted to perform this operation",
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else if (fragment.deliveryType.equalsIgnoreCase("Ixrolix")) {

                        if (fragment.selectedAddressPosition != -1) {
                            // A coordinate of exactly 0.0 counts as missing, e.g. latitude 12.9
                            // with longitude 0.0 still prompts for a map update instead of
                            // settling.
                            if (fragment.listItems.get(fragment.selectedAddressPosition).getLatitude() == 0.0 || fragment.listItems.get(fragment.selectedAddressPosition).getLongitude() == 0.0) {
                                AlertDialog.Builder builder = new AlertDialog
                                        .Builder(fragment.getActivity());
                                builder.setCancelable(true);
                                builder.setMessage("There are no latitude and longitude values for this address update using map!!")
                                        .setCancelable(true)
                                        .setPositiveButton("Update",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // The map activity receives the chosen address,
                                                        // landmark and second line along with phone and
                                                        // name, under request code 0.
                                                        Intent i = new Intent(fragment.getActivity(), CustomerAddressMapActivity.class);
                                                        i.putExtra("phone", "" + fragment.customerNumber.getText().toString());
                                                        i.putExtra("name", "" + fragment.customerName.getText().toString());
                                                        i.putExtra("address", fragment.listItems.get(fragment.selectedAddressPosition).getAddress());
                                                        i.putExtra("landmark", fragment.listItems.get(fragment.selectedAddressPosition).getLandMark());
                                                        i.putExtra("line2", fragment.listItems.get(fragment.selectedAddressPosition).getLine2());
                                                        // Name and number fields are disabled before the map
                                                        // opens and are not re-enabled in this class.
                                                        fragment.customerName.setEnabled(false);
                                                        fragment.customerName.setFocusable(false);
                                                        fragment.customerNumber.setEnabled(false);
                                                        fragment.startActivityForResult(i, 0);
                                                    }
                                                });
                                // Cancelling the prompt only closes it; the settle dialog and the
                                // selected address stay as they were.
                                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialogInterface) {
                                    }

                                });


                                AlertDialog alert = builder.create();
                                alert.show();

                            } else {
                                // Coordinates are present, so settlement now depends only on the
                                // SETTLELAALSA permission.
                                if (Preference.getRestaurant(fragment.getActivity()).getPermissions().containsKey("SETTLELAALSA")) {
                                    fragment.closeReceipt(kot.getKotNumber(), fragment.customerNumber.getText().toString()
                                            , fragment.customerName.getText().toString(), fragment.mode, fragment.deliveryType);
                                } else {
                                    Toast.makeText(fragment.getActivity(), "Permission's are not granted to perform this operation",
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            Toast.makeText(fragment.getActivity(), "Please select one of address to proceed",
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(fragment.getActivity(), "Please select one of address to proceed",
                                Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

        closeTableButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Any exception raised while checking or settling is caught and printed, and the
                // dialog stays open with no message to the user.
                try {
                if (!cashButton.isChecked() && !creditButton.isChecked()
                        && !couponButton.isChecked() && !holdButton.isChecked()) {
                    Toast.makeText(fragment.getActivity(), "Please Select one of Payment options!",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Because any non-empty tableName passes the middle test, every named table,
                    // "TAW" and "LA-DN" included, enters this branch; only an empty name falls
                    // through with no action and no toast.
                    if (fragment.tableName.equalsIgnoreCase("TAW") || !fragment.tableName.equalsIgnoreCase("") || fragment.tableName.equalsIgnoreCase("LA-DN")) {
                        // Either SETTLETAW or SETTLEDIN is enough for every table type; the key is
                        // not matched to the table.
                        if (Preference.getRestaurant(fragment.getActivity()).getPermissions().containsKey("SETTLETAW") ||
                                Preference.getRestaurant(fragment.getActivity()).getPermissions().containsKey("SETTLEDIN")) {
                            // Tables other than "TAW" settle at once, with no phone number check.
                            if (!fragment.tableName.equalsIgnoreCase("TAW")) {
                                fragment.closeReceipt(kot.getKotNumber(), fragment.customerNumber.getText().toString()
                                        , fragment.customerName.getText().toString(), fragment.mode, fragment.deliveryType);
                            } else {
                                // For "TAW", a restaurant that makes the phone number mandatory
                                // needs exactly 10 characters, e.g. "98765" is refused with a
                                // toast; otherwise settlement goes ahead with whatever number is
                                // typed.
                                if (fragment.tableName.equalsIgnoreCase("TAW") && Preference.getRestaurant(fragment.getActivity()).isPhoneNumberMandate()) {
                                    if (fragment.customerNumber.getText().toString().length() == 10) {
                                        fragment.closeReceipt(kot.getKotNumber(), fragment.customerNumber.getText().toString()
                                                , fragment.customerName.getText().toString(), fragment.mode, fragment.deliveryType);
                                    } else {
                                        Toast.makeText(fragment.getActivity(), "Please provide mobile number!!",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                } else if (fragment.tableName.equalsIgnoreCase("TAW") && !Preference.getRestaurant(fragment.getActivity()).isPhoneNumberMandate()) {
                                    fragment.closeReceipt(kot.getKotNumber(), fragment.customerNumber.getText().toString()
                                            , fragment.customerName.getText().toString(), fragment.mode, fragment.deliveryType);
                                }
                            }
                        } else {
                            Toast.makeText(fragment.getActivity(), "Permission's are not granted to perform this operation",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // The dialog is kept in fragment.details, replacing any earlier one, and sized to its
        // content once shown; tapping outside cancels it.
        builder.setView(view);

        fragment.details = builder.create();
        fragment.details.show();
        fragment.details.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        fragment.details.setCanceledOnTouchOutside(true);

    }

    @Override
    public void onDiscountClicked(Kot kot) {
        // Discounts need the PRODISC permission and an order status of "Ordering" in any letter
        // case; failing either shows the same toast.
        if (Preference.getRestaurant(fragment.getActivity()).getPermissions().containsKey("PRODISC")
                && fragment.orderStatus.equalsIgnoreCase("Ordering")) {
            fragment.discountAlert(kot.getKotNumber(), kot.getDiscount());
        } else {
            Toast.makeText(fragment.getActivity(), "You Don't have permission to these Operations, Contact Admin",
                    Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onDeliveryChargesApplied(Kot kot) {
        // Manual delivery charges follow the same rule with the DELCHARGES permission, so after
        // the order leaves "Ordering" they are refused even with that permission.
        if (Preference.getRestaurant(fragment.getActivity()).getPermissions().containsKey("DELCHARGES")
                && fragment.orderStatus.equalsIgnoreCase("Ordering")) {
            fragment.manualDeliveryAlert(kot.getKotNumber());
        } else {
            Toast.makeText(fragment.getActivity(), "You Don't have permission to these Operations, Contact Admin",
                    Toast.LENGTH_SHORT).show();
        }
    }
}
