/*
 * Shows a help screen with a bold title, regular-weight body text and an OK button whose taps go
 * to an OnOkClick listener. Both typefaces are loaded from the app assets each time the view is
 * created, so they need the Context passed to the constructor. The listener has to be registered
 * with setOnOkClick before the button is tapped, because the click handler calls it without a
 * check.
 */
package mobi.lorsaza.camaleao.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import mobi.lorsaza.camaleao.R;

@SuppressLint({ "NewApi", "ValidFragment", "Instantiatable" })
public class HelpFragment extends Fragment {
	//Context:
	private Context mContext;

	//Views:
	private TextView mTv_title;
	private TextView mTv_text;
	private ImageView mBt_ok;

	//Interface
	public interface OnOkClick {
		public void onOkClick();
	}
	private OnOkClick mListenerOk;

	//Construtor
	public HelpFragment(Context context) {
		mContext = context;
	}

	//Ciação do fragment
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_help, container, false);

		//Instanciando as Views:
		mTv_title = (TextView) rootView.findViewById(R.id.tv_help_title);
		mTv_text = (TextView) rootView.findViewById(R.id.tv_help_text);

		//Tipografia:
		Typeface fontBold = Typeface.createFromAsset(mContext.getAssets(), "Oswald-Bold.otf");
		mTv_title.setTypeface(fontBold);

		Typeface font = Typeface.createFromAsset(mContext.getAssets(),"Oswald-Regular.otf");
		mTv_text.setTypeface(font);

		//Adicionando o Listener
		mBt_ok = (ImageView) rootView.findViewById(R.id.bt_help_ok);
		// The handler reads mListenerOk when clicked, not when attached, so setting the listener
		// after onCreateView still works.
		mBt_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//Avisa o listener da classe
				mListenerOk.onOkClick();
			}
		});
		return rootView;
	}

	//Setar o Listener
	public void setOnOkClick(OnOkClick eventListener) {
		mListenerOk = eventListener;
	}
}
