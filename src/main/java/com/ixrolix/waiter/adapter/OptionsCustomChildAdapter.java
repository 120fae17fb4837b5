/*
 * Lists the add-ons of one ItemCategory as rows with a name, a quantity, a line total and
 * plus/minus buttons. Quantities are read from OptionsDialogActivity.selectedMultiOptions, a
 * static map keyed first by category type and then by category name. A plus click on a default
 * add-on goes through chekDefaultRule, and on any other add-on through checkRule. A minus click on
 * a default add-on must pass checkRemoveItem. Each permitted change is handed to
 * OptionsDialogActivity.updateTotal with +1 or -1 and this adapter, and every quantity shown comes
 * from the map as read by getItemQty.
 */
package com.ixrolix.waiter.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrolix.waiter.R;
import com.ixrolix.waiter.activity.OptionsDialogActivity;
import com.ixrolix.waiter.model.AddOns;
import com.ixrolix.waiter.model.ItemCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OptionsCustomChildAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used to resolve the green and black colors and to show the limit Toasts.
     */
    private Context mContext;

    private final LayoutInflater inflater;
    /**
     * Supplies every row through getAddOns(). Its type and name together form the two-level key
     * into selectedMultiOptions that every rule method uses.
     */
    private ItemCategory itemCategory;

    public OptionsCustomChildAdapter(Context mContext, ItemCategory itemCategory) {
        this.itemCategory = itemCategory;
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.options_custom_child_adapter, parent, false);
        return new RootViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Rows map one-to-one onto itemCategory.getAddOns(), the same list getItemCount uses.
        AddOns options = itemCategory.getAddOns().get(position);
        RootViewHolder view = (RootViewHolder) holder;
        // The quantity comes from the shared selection, not from the AddOns row, so an add-on that
        // has not been selected shows 0.
        view.quantity.setText(String.valueOf(getItemQty(options)));
        view.tName.setText(options.getName());
        // Both branches set a color because a recycled holder would otherwise keep the color of
        // the row it showed before.
        if (options.isDefaultItem()) {
            view.tName.setTextColor(ContextCompat.getColor(mContext, R.color.green));
        } else {
            view.tName.setTextColor(ContextCompat.getColor(mContext, R.color.black));
        }
        // The price string is parsed as a double, multiplied by the quantity and truncated to an
        // int. For example, price "12.5" with quantity 3 gives 37.5, which is shown as 37. A price
        // that does not parse throws NumberFormatException.
        view.tTotalPrice.setText(Integer.toString((int) (Double.parseDouble(options.getPrice()) * (getItemQty(options)))));

    }

    @Override
    public int getItemCount() {
        return itemCategory.getAddOns().size();
    }

    class RootViewHolder extends RecyclerView.ViewHolder {

        TextView tName, tTotalPrice;
        TextView quantity;
        ImageButton minus;
        ImageButton plus;

        public RootViewHolder(View itemView) {
            super(itemView);
            tName = itemView.findViewById(R.id.tName);
            tTotalPrice = itemView.findViewById(R.id.tTotalPrice);
            quantity = itemView.findViewById(R.id.quantity);
            minus = itemView.findViewById(R.id.minus);
            plus = itemView.findViewById(R.id.plus);

            // getLayoutPosition() is read at click time, so the add-on acted on is the one the row
            // shows now, not the one the holder was created for.
            plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemCategory.getAddOns().get(getLayoutPosition()).isDefaultItem()) {
                        chekDefaultRule(itemCategory.getAddOns().get(getLayoutPosition()), getLayoutPosition());
                    } else {
                        checkRule(itemCategory.getAddOns().get(getLayoutPosition()), getLayoutPosition());
                    }
                }
            });

            minus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Minus does nothing at quantity 0. For a default add-on it also needs
                    // checkRemoveItem to confirm that the default total stays above the category
                    // minimum.
                    if (getItemQty((itemCategory.getAddOns().get(getLayoutPosition()))) != 0) {
                        if (itemCategory.getAddOns().get(getLayoutPosition()).isDefaultItem()) {
                            if (checkRemoveItem()) {
                                OptionsDialogActivity.updateTotal(itemCategory.getAddOns().get(getLayoutPosition()), -1, itemCategory.getType(), itemCategory.getName(), null, OptionsCustomChildAdapter.this);

                            }

                        } else {
                            OptionsDialogActivity.updateTotal(itemCategory.getAddOns().get(getLayoutPosition()), -1, itemCategory.getType(), itemCategory.getName(), null, OptionsCustomChildAdapter.this);

                        }
                    }
                }

            });
        }
    }

    /**
     * Scans this category's selected list for the first case-insensitive name match and returns
     * its quantity parsed as an int. It returns 0 when the type, the name or the add-on is absent.
     * For example, selected [{"Cheese","2"}] and row "cheese" gives 2.
     */
    private int getItemQty(AddOns options) {
        if (OptionsDialogActivity.selectedMultiOptions.containsKey(itemCategory.getType())
                && OptionsDialogActivity.selectedMultiOptions.get(itemCategory.getType()).containsKey(itemCategory.getName())) {
            for (AddOns addons : OptionsDialogActivity.selectedMultiOptions.get(itemCategory.getType()).get(itemCategory.getName())) {
                if (addons.getName().equalsIgnoreCase(options.getName())) {
                    return Integer.parseInt(addons.getQuantity());
                }
            }
        }
        return 0;
    }

    /**
     * Counts the default add-ons defined in the category, one per entry, and sums the quantities
     * of the selected default add-ons. An add is made only while that sum is below the count and
     * the add-on's maxSelect exceeds its current quantity. For example, 3 defaults are defined and
     * selected defaults have quantities 1 and 1, so 2 < 3. A default with maxSelect "2" at
     * quantity 1 can then go to 2. If the sum already exceeds the count, neither branch runs and
     * the click has no effect.
     */
    private void chekDefaultRule(AddOns options, int position) {
        int defaultselect = 0;
        int currentselect = 0;
        for (AddOns addons : itemCategory.getAddOns()) {
            if (addons.isDefaultItem()) {
                defaultselect += 1;
            }
        }

        if (OptionsDialogActivity.selectedMultiOptions.containsKey(itemCategory.getType())
                && OptionsDialogActivity.selectedMultiOptions.get(itemCategory.getType()).containsKey(itemCategory.getName())) {
            List<AddOns> addons = OptionsDialogActivity.selectedMultiOptions.get(itemCategory.getType()).get(itemCategory.getName());
            for (AddOns selectedAddons : addons) {
                if (selectedAddons.isDefaultItem()) {
                    currentselect += Integer.parseInt(selectedAddons.getQuantity());
                }
            }
        }

        if (currentselect == defaultselect) {
            Toast.makeText(mContext, "Not possible to select more than " + defaultselect + " default items", Toast.LENGTH_SHORT).show();
        } else if (currentselect < defaultselect) {
            if (Integer.parseInt(options.getMaxSelect()) > getItemQty(options)) {
                OptionsDialogActivity.updateTotal(options, 1, itemCategory.getType(), itemCategory.getName(), null, OptionsCustomChildAdapter.this);
            } else {
                Toast.makeText(mContext, "Not possible to select more than " + (options.getMaxSelect()) + " " + options.getName(), Toast.LENGTH_SHORT).show();

            }
        }
    }

    /**
     * Handles an add-on that is not a default. A maxSelect of 0 or less is refused at once.
     * Otherwise the selection is walked: a same-named entry already at or above maxSelect refuses
     * with a Toast and stops the loop. Every other non-default entry, including this add-on while
     * under its limit, adds its quantity to selectedItems. The add goes ahead only if that total
     * is below the category's getMaxselect(). For example, with a category maximum of 3 and
     * selected non-defaults A=1 and B=1, the total is 2 < 3, so one more unit is allowed.
     */
    private void checkRule(AddOns options, int position) {
        if (Integer.parseInt(options.getMaxSelect()) > 0) {
            boolean isAllowed = true;
            int selectedItems = 0;
            if (OptionsDialogActivity.selectedMultiOptions.containsKey(itemCategory.getType())
                    && OptionsDialogActivity.selectedMultiOptions.get(itemCategory.getType()).containsKey(itemCategory.getName())) {
                List<AddOns> addons = OptionsDialogActivity.selectedMultiOptions.get(itemCategory.getType()).get(itemCategory.getName());
                for (AddOns selectedAddons : addons) {
                    if (options.getName().equalsIgnoreCase(selectedAddons.getName())
                            && Integer.parseInt(options.getMaxSelect()) <=
                            Integer.parseInt(selectedAddons.getQuantity())) {
                        Toast.makeText(mContext, "Not possible to select more than " + selectedAddons.getMaxSelect() + " " + selectedAddons.getName(), Toast.LENGTH_SHORT).show();
                        isAllowed = false;
                        break;
                    } else if (!selectedAddons.isDefaultItem()) {
                        selectedItems += Integer.parseInt(selectedAddons.getQuantity());
                    }
                }
            }


            if (isAllowed) {
                if (selectedItems < itemCategory.getMaxselect()) {
                    OptionsDialogActivity.updateTotal(options, 1, itemCategory.getType(), itemCategory.getName(), null, OptionsCustomChildAdapter.this);
                } else {
                    Toast.makeText(mContext, "Not possible to select more than " + itemCategory.getMaxselect() + " " + itemCategory.getName(), Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(mContext, "Not possible to select more than " + options.getMaxSelect() + " " + options.getName(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sums the quantities of the selected default add-ons and permits a removal only while that
     * sum is above getMinDefaultselect(). At or below the minimum it shows a Toast and returns
     * false. For example, with a minimum of 2, selected defaults totalling 2 block removal and a
     * total of 3 permits it.
     */
    private boolean checkRemoveItem() {
        int defaultselect = 0;
        if (OptionsDialogActivity.selectedMultiOptions.containsKey(itemCategory.getType())
                && OptionsDialogActivity.selectedMultiOptions.get(itemCategory.getType()).containsKey(itemCategory.getName())) {
            List<AddOns> addons = OptionsDialogActivity.selectedMultiOptions.get(itemCategory.getType()).get(itemCategory.getName());
            for (AddOns selectedAddons : addons) {
                if (selectedAddons.isDefaultItem()) {
                    defaultselect += Integer.parseInt(selectedAddons.getQuantity());
                }
            }
        }
        if (defaultselect <= itemCategory.getMinDefaultselect()) {
            Toast.makeText(mContext, "Sorry!, Minimum default items are " + itemCategory.getMinDefaultselect(), Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    private void addDefault(AddOns options, String key) {
        if (OptionsDialogActivity.selectedSingleOptions.containsKey(key)) {
            OptionsDialogActivity.selectedSingleOptions.get(key).add(options);
        } else {
            OptionsDialogActivity.selectedSingleOptions.put(key, new ArrayList<>(Collections.singletonList(options)));
        }
    }
}
