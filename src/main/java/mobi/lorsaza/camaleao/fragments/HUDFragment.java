/*
 * Shows the final and best scores in the Oswald Bold font, with a button that forwards taps to an
 * OnAgainClick listener. Scores can arrive through setPoints before or after the view exists. They
 * are stored in mPoints and mBestPoints and written into the TextViews when those exist.
 * onCreateView writes them again from the stored values. The listener must be set with
 * setOnAgainClick before the button is tapped, because the click handler calls it directly.
 */
package mobi.lorsaza.camaleao.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import mobi.lorsaza.camaleao.R;

@SuppressLint({ "NewApi", "ValidFragment", "Instantiatable" })
public class HUDFragment extends Fragment {
	//Context:
	private Context mContext;

	//View:
	private ViewHolderHUD mHolder = new ViewHolderHUD();

	//Interface
	public interface OnAgainClick {
		public void onAgainClick();
	}    
	private OnAgainClick mListenerAgain;

	//Atributos
	private long mPoints = 0;
	private long mBestPoints = 0;

	//Construtor
	public HUDFragment(Context context) {
		mContext = context;
		
	}

	//Criação do fragment
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_hud, container, false);

		Typeface font = Typeface.createFromAsset(mContext.getAssets(), "Oswald-Bold.otf");

		//Instânciando as Views:
		mHolder.mTv_points = (TextView) rootView.findViewById(R.id.tv_final_points);
		mHolder.mTv_points.setTypeface(font);

		mHolder.mTv_maxPoints = (TextView) rootView.findViewById(R.id.tv_max_points);
		mHolder.mTv_maxPoints.setTypeface(font);

		mHolder.mBt_again = (ImageView) rootView.findViewById(R.id.bt_again);

		//Adicionando o Listener
		mHolder.mBt_again.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Avisa o listener da classe
				mListenerAgain.onAgainClick();
			}
		});

		// Applies any scores passed to setPoints before the view was created.
		mHolder.mTv_points.setText(mPoints+"");
		mHolder.mTv_maxPoints.setText(mBestPoints+"");
		Log.e("HUD CREATE","Points: "+mPoints+" | BestPoints: "+mBestPoints);
		return rootView;
	}

	//Update the Texts
	public void setPoints(long points, long bestPoints) {
		mPoints = points;
		mBestPoints = bestPoints;
		Log.e("HUD setPoints","Points: "+mPoints+" | BestPoints: "+mBestPoints);
		// The TextViews are null until onCreateView runs; the stored values cover that case.
		if(mHolder.mTv_points != null)
			mHolder.mTv_points.setText(points+"");
		if(mHolder.mTv_maxPoints != null)
			mHolder.mTv_maxPoints.setText(bestPoints+"");
	}

	//Preenchimento do Listener
	public void setOnAgainClick(OnAgainClick eventListener) {
		mListenerAgain = eventListener;
	}

	// Holds the views found in onCreateView so that setPoints can reach them later.
	static class ViewHolderHUD {
		// TextViews:
		private TextView mTv_points;
		private TextView mTv_maxPoints;

		// Botões:
		private ImageView mBt_again;
	}
}
