/*
 * Binds one menu item into a card row of an expandable menu list. The row shows the name, the unit
 * and offer prices, the custom-options and veg markers, and an HTML description, and it dims the
 * card and disables the add button when the item is off-shift or unavailable. Button clicks are
 * forwarded to the hosting Context through ItemClick. Holders are recycled, so each bind call sets
 * the visibility, alpha, enabled state and description style again, and no earlier item's look
 * carries over.
 */
package com.ixrolix.waiter.holder;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrolix.waiter.R;
import com.ixrolix.waiter.expandablerecyclerview.ChildViewHolder;
import com.ixrolix.waiter.model.Category;
import com.ixrolix.waiter.model.MenuItem;

public class RestaurantMenuFeed extends ChildViewHolder {
    private TextView itemName, desc, viewMore, isCustomAval, price, offerPrice;
    private Button add_to_cart;
    private LinearLayout layoutTop,offerPriceLL,unitPriceLL;
    private ImageView vegOrNvInd;

    /**
     * A single LayoutParams instance is reused for layoutTop; bind sets its height on every call,
     * so the value from one item never leaks into the next.
     */
    private LinearLayout.LayoutParams params;
    private ItemClick listener;
    private CardView restaurant_card_view;
    private Context context;
    /** The description's own look, which a recycled holder gets back. */
    private ColorStateList descColors;
    /**
     * The size is kept in raw pixels, so bind restores it with COMPLEX_UNIT_PX; restoring it as SP
     * would scale it a second time.
     */
    private float descSize;
    public RestaurantMenuFeed(@NonNull View itemView,Context context) {
        super(itemView);
        layoutTop = itemView.findViewById(R.id.layoutTop);
        vegOrNvInd = itemView.findViewById(R.id.vegOrNvInd);
        isCustomAval = itemView.findViewById(R.id.isCustomAval);
        itemName = itemView.findViewById(R.id.manuName_textview);
        desc = itemView.findViewById(R.id.desc);
        descColors = desc.getTextColors();
        descSize = desc.getTextSize();
        add_to_cart = itemView.findViewById(R.id.add_to_cart);
        price = itemView.findViewById(R.id.price);
        viewMore = itemView.findViewById(R.id.viewMore);
        offerPriceLL = itemView.findViewById(R.id.offerPriceLL);
        unitPriceLL = itemView.findViewById(R.id.unitPriceLL);
        offerPrice = itemView.findViewById(R.id.offerPrice);
        restaurant_card_view = itemView.findViewById(R.id.restaurant_card_view);
        viewMore.setClickable(true);
        viewMore.setMovementMethod(LinkMovementMethod.getInstance());

        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.context = context;
        // The cast makes construction fail with ClassCastException unless the Context implements
        // ItemClick.
        this.listener = (ItemClick) context;
    }

    public void bind(@NonNull final MenuItem item, final Category category,
                     final String outletName)
    {
        // Open items collapse to zero height and are hidden; the else branch gives back
        // wrap-content height and visibility to a holder that earlier showed an open item.
        if(item.isOpenItem())
        {
            params.height=0;
            layoutTop.setLayoutParams(params);
            itemView.setVisibility(View.GONE);
        }
        else{
            params.height=LinearLayout.LayoutParams.WRAP_CONTENT;
            layoutTop.setLayoutParams(params);
            itemView.setVisibility(View.VISIBLE);
        }

        // Price strings that are equal, ignoring case, mean there is no offer, so the offer block
        // is hidden and the line drawable is cleared. For example, a price of "250" with an offer
        // of "200" shows both, with the line drawable behind the unit price.
        if(item.getPrice().equalsIgnoreCase(item.getOfferPrice()))
        {
            price.setText(item.getPrice());
            offerPriceLL.setVisibility(View.GONE);
            unitPriceLL.setBackground(null);
        }
        else{
            offerPriceLL.setVisibility(View.VISIBLE);
            unitPriceLL.setBackground(ContextCompat.getDrawable(this.context,R.drawable.line));
            offerPrice.setText(item.getOfferPrice());
        }
        price.setText(item.getPrice());
        if(item.isCustomOptions())
        {
            isCustomAval.setVisibility(View.VISIBLE);
        }
        else{
            // INVISIBLE rather than GONE keeps the marker's space, so the row layout does not
            // shift between items.
            isCustomAval.setVisibility(View.INVISIBLE);
        }
        if(item.isVegInd())
        {
            vegOrNvInd.setBackground(ContextCompat.getDrawable(this.context,R.drawable.veg));
        }else{
            vegOrNvInd.setBackground(ContextCompat.getDrawable(this.context,R.drawable.nonveg));
        }
        itemName.setText(item.getMenuname());

        // A description that is empty or only whitespace counts as missing and shows the
        // R.string.na text instead.
        String descriptionText = this.context.getString(R.string.na);
        if(!item.getDescription().trim().equalsIgnoreCase("")){
            descriptionText =item.getDescription();
        }

        // The font tag colours only the label; the description text takes the view colour restored
        // just below.
        desc.setText(Html.fromHtml("<medium><font color=#00b9d5>Description :</font></medium>" +
                "<medium>"+descriptionText+"</medium>"));
        // The off-shift and unavailable branches switch the description to red, bold, 14sp text,
        // so a recycled holder needs the original style put back here.
        desc.setTextColor(descColors);
        desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, descSize);
        desc.setTypeface(null, Typeface.NORMAL);

        // A new listener is created on every bind so that it captures this item's menu id rather
        // than a previous item's.
        viewMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.viewMore(item.getMenuid());
            }
        });

        // Off-shift overrides everything else: the card is dimmed, the button disabled and the
        // description replaced, and the method returns before the availability and low-quantity
        // checks run.
        if(! item.isShiftAvailable())
        {
            restaurant_card_view.setAlpha(0.4f);
            add_to_cart.setEnabled(false);
            desc.setText("Not Available in this Shift");
            desc.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
            desc.setTypeface(null,
                    Typeface.BOLD);
            desc.setTextColor(ContextCompat.getColor(this.context,R.color.red_light));
            return;
        }

        // An add listener is set only on available items; in the other branch the button is
        // disabled, so a listener left over from an earlier item cannot fire.
        if(item.isAvailable()) {
            restaurant_card_view.setAlpha(1.0f);
            add_to_cart.setEnabled(true);
            add_to_cart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.addToCart(item, category, outletName);
                }
            });
        }else
            {
                restaurant_card_view.setAlpha(0.4f);
                add_to_cart.setEnabled(false);
                desc.setText(item.getAvailableMessage());
                desc.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
                desc.setTextColor(ContextCompat.getColor(this.context,R.color.red_light));
                desc.setTypeface(null, Typeface.BOLD);
            }

        // This check runs after availability and overrides it: even an item marked unavailable is
        // re-enabled, shown at full opacity, and given the low-quantity message and an add
        // listener.
        if(item.isLowqtyind()) {
            restaurant_card_view.setAlpha(1.0f);
            add_to_cart.setEnabled(true);
            desc.setText(item.getLowqtyMessage());
            desc.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
            desc.setTypeface(null, Typeface.BOLD);
            desc.setTextColor(ContextCompat.getColor(this.context,R.color.red_light));

            add_to_cart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.addToCart(item, category, outletName);
                }
            });
        }
    }


    /**
     * Callbacks the host Context must implement. addToCart receives the item together with the
     * category and outlet passed to bind, and viewMore receives the item's menu id.
     */
    public interface ItemClick{
        void addToCart(MenuItem item, Category category,
                       String outletName);
        void viewMore(String menuId);
    }

}
