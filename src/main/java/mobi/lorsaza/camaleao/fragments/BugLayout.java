/*
 * Wraps an inflated bug layout in a FrameLayout and shows an Integer on it. Every constructor
 * stores the number before calling initView, because initView reads mNumber to fill the label.
 * setNumber later rewrites both the field and the label, and getNumber returns the stored value.
 */
package mobi.lorsaza.camaleao.fragments;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import mobi.lorsaza.camaleao.R;

public class BugLayout extends FrameLayout {
	//Context:
	private Context mContext;

	//Fields:
	private Integer mNumber; 

	//Views:
	private ViewHolderBug mHolder = new ViewHolderBug();

	public BugLayout(Context context, AttributeSet attrs, int defStyle,
			Integer number) {
		super(context, attrs, defStyle);
		mContext = context;
		mNumber = number;
		initView();
	}

	public BugLayout(Context context, AttributeSet attrs, Integer number) {
		super(context, attrs);
		mContext = context;
		mNumber = number;
		initView();
	}

	public BugLayout(Context context, Integer number) {
		super(context);
		mContext = context;
		mNumber = number;
		initView();
	}
	
	public void setNumber(Integer number) {
		mNumber = number;
		// String concatenation shows a null number as the text "null".
		mHolder.tv_number.setText(""+mNumber);
	}
	
	public Integer getNumber() {
		return mNumber;
	}
	
	private void initView() {
		View bugView = inflate(getContext(), R.layout.bug, null);
		// Póem o número no bicho:
		mHolder.tv_number = (TextView) bugView.findViewById(R.id.tv_bug);
		mHolder.tv_number.setText(""+mNumber);

		addView(bugView);
	}

	static class ViewHolderBug {
		// Text:
		private TextView tv_number;
	}
}
