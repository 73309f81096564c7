/*
 * Builds a full-width popup that shows one icon above one label on a top-to-bottom gradient, runs
 * the given listener when tapped and closes itself when the menu key is pressed while it shows.
 */
package com.gs.cecol.mobile;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class TabMenu extends PopupWindow{
	/* Attributes */
	private LinearLayout mLayout;
	
	private TextView mTextView;
	private ImageView mImageView;
	
	public TabMenu(Context context, View.OnClickListener listener, int iconId, String text) {
		super(context);
		mLayout = new LinearLayout(context);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		mLayout.setGravity(Gravity.CENTER);
		mLayout.setPadding(5, 5, 5, 5);
		
		mTextView = new TextView(context);
		// getDimension already returns pixels, so the size is set in pixel units to avoid scaling
		// it twice.
		mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.middle_text_size));
		mTextView.setText(text);
		mTextView.setTextColor(context.getResources().getColor(R.color.white));
		mTextView.setGravity(Gravity.CENTER);

		mImageView = new ImageView(context);
		mImageView.setBackgroundResource(iconId);
			
		mLayout.addView(mImageView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		mLayout.addView(mTextView);
		// The listener sits on the whole layout, so a tap on the icon or the label reaches it.
		mLayout.setOnClickListener(listener);
		
		setContentView(mLayout);
		setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		GradientDrawable bgDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, 
				new int[] {0xFF69717C,0xFF222222});
		setBackgroundDrawable(bgDrawable);
		setAnimationStyle(R.style.PopupAnimation);
		// The popup needs focus to receive key events, and the layout must be focusable in touch
		// mode for the key listener below to get the menu key.
		setFocusable(true);
		mLayout.setFocusableInTouchMode(true);

		mLayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
            	boolean result = false;
                // Only this case is consumed; any other key returns false and passes on.
                if (keyCode == KeyEvent.KEYCODE_MENU && isShowing()) {
                	dismiss();
                	result = true;
                }
                return result;
            }
        });
	}
	


}
