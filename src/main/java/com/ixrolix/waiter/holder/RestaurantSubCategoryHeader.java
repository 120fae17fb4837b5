/*
 * Header row for a menu category in the expandable list. It shows the category name and turns an
 * arrow image to mark the expansion state. setExpanded sets the arrow straight to 180° when
 * expanded or 0° when collapsed, while onExpansionToggled plays a 200 ms rotation. Both methods
 * call ParentViewHolder first and leave the arrow alone below Honeycomb.
 */
package com.ixrolix.waiter.holder;

import android.annotation.SuppressLint;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrolix.waiter.R;
import com.ixrolix.waiter.expandablerecyclerview.ParentViewHolder;
import com.ixrolix.waiter.model.Category;

public class RestaurantSubCategoryHeader extends ParentViewHolder
{
    private static final float INITIAL_POSITION = 0.0f;
    private static final float ROTATED_POSITION = 180f;

    private TextView mCategoryTextView;
    @NonNull
    private final ImageView mArrowExpandImageView;

    public RestaurantSubCategoryHeader(@NonNull View itemView)
    {
        super(itemView);

        mCategoryTextView = itemView.findViewById(R.id.headingTxt);
        mArrowExpandImageView = itemView.findViewById(R.id.arrow_expand_imageview);
    }

    public void bind(@NonNull Category category)
    {
        mCategoryTextView.setText(category.getCategoryName());
    }

    @SuppressLint("NewApi")
    @Override
    public void setExpanded(boolean expanded) {
        super.setExpanded(expanded);

        // View.setRotation needs API 11, which is why there is an early return here and a NewApi
        // suppression on the method.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return;
        }

        if (expanded) {
            mArrowExpandImageView.setRotation(ROTATED_POSITION);
        } else {
            mArrowExpandImageView.setRotation(INITIAL_POSITION);
        }
    }

    @Override
    public void onExpansionToggled(boolean expanded)
    {

        super.onExpansionToggled(expanded);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
        {
            return;
        }

        RotateAnimation rotateAnimation;
        // The expanded case animates from 180° to 0° and the collapsed case from -180° to 0°, so
        // the arrow turns in opposite directions. A pivot of 0.5 relative to self is the centre of
        // the image.
        if (expanded) { // rotate counterclockwise
            rotateAnimation = new RotateAnimation(ROTATED_POSITION,
                    INITIAL_POSITION,
                    RotateAnimation.RELATIVE_TO_SELF,
                    0.5f,
                    RotateAnimation.RELATIVE_TO_SELF,
                    0.5f);
        } else { // rotate clockwise
            rotateAnimation = new RotateAnimation(-1*ROTATED_POSITION,
                    INITIAL_POSITION,
                    RotateAnimation.RELATIVE_TO_SELF,
                    0.5f,
                    RotateAnimation.RELATIVE_TO_SELF,
                    0.5f);
        }

        rotateAnimation.setDuration(200);
        // fillAfter keeps the last frame applied once the animation ends, so the arrow does not
        // snap back.
        rotateAnimation.setFillAfter(true);
        mArrowExpandImageView.startAnimation(rotateAnimation);
    }
}
