/*
 * A dialog styled custom_dialog that shows a loading icon and text from layout_common_hloading.
 * The setters depend on views found by init, which only the one-argument constructor calls.
 */
package com.elrodex.elrodex;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.elrodex.R;

public class CustomLoadingDialog extends Dialog {

	private TextView mTitleView;
    private CustomLoadingLayout mView;
    private ImageView mIcon = null;
    
	public CustomLoadingDialog(Context context) {
		super(context, R.style.custom_dialog);
		init(context);
	}
	
	public CustomLoadingDialog(Context context, int resLayout) {
		super(context);
	}
	
	public CustomLoadingDialog(Context context, int theme,int resLayout) {
		super(context, theme);
	}
	
    /**
     * Inflates with no parent, keeps the text, icon and loading layout views, and makes touches
     * outside the dialog not dismiss it.
     */
    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_common_hloading, null);
        mTitleView = (TextView) view.findViewById(R.id.loading_text);
        
        mIcon = (ImageView) view.findViewById(R.id.loading_view);
        mView = (CustomLoadingLayout) view.findViewById(R.id.loading_lay);

        setContentView(view);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Toggles the inner loading layout, not the dialog. CustomLoadingLayout starts or stops its
     * animation as a result.
     */
    public void setVisible(boolean isVisible) {
        if (isVisible) {
            mView.setVisibility(View.VISIBLE);
        } else {
            mView.setVisibility(View.GONE);
        }
    }

    public void setIcon(int resId) {
        mIcon.setImageResource(resId);
    }

    public void setIcon(Drawable icon) {
        mIcon.setImageDrawable(icon);
    }
   
    /**
     * Writes to the loading text view instead of the dialog's own title.
     */
    @Override
    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    public void setTitle(int titleId) {
        mTitleView.setText(titleId);
    }
    
}
