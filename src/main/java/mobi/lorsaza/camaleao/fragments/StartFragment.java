/*
 * Shows the start screen with easy and hard play buttons plus sign-in, sign-out and score buttons,
 * passing taps to OnStartClick and OnGoogleClick listeners. Sign-in state lives in isLogged.
 * onSignInSucceeded and onSignInFailed set it and switch which buttons are visible, and
 * onCreateView reapplies the signed-in layout if the state changed before the view existed. Both
 * listeners must be set before any tap, because the handlers call them without checks.
 */
package mobi.lorsaza.camaleao.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.common.SignInButton;

import mobi.lorsaza.camaleao.R;

@SuppressLint({"NewApi", "ValidFragment", "Instantiatable"})
public class StartFragment extends Fragment {
	//Context:
	private Context mContext;

	//Botões:
	private ImageView mBt_playEasy;
	private ImageView mBt_playHard;

	//Login
	private SignInButton mBt_login;
	private Button mBt_logout;
	private Button mBt_score;
	// Kept so that a sign-in reported before onCreateView can be shown once the views exist.
	private boolean isLogged = false;
	// Kept so that the click sounds that setSoundEnabled sets also hold for the views onCreateView
	// makes each time the screen is shown again.
	private boolean isSoundEnabled = true;

	private FrameLayout mFrag;

	//Interface
	public interface OnStartClick {
		public void onStartClick(Boolean isHard);
	}    
	private OnStartClick mListenerStart;

	//Interface
	public interface OnGoogleClick {
		public void onLoginClick();

		public void onLogoutClick();

		public void onScoreClick();
	}
	private OnGoogleClick mListenerGoogle;

	//Constructor
	public StartFragment(Context context) {
		mContext = context;
	}

	//Ciação do fragment
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_start, container, false);

		//Instanciando as Views:
		mBt_playEasy = (ImageView) rootView.findViewById(R.id.bt_startEasy);
		mBt_playHard = (ImageView) rootView.findViewById(R.id.bt_startHard);
		mBt_login = (SignInButton) rootView.findViewById(R.id.bt_login);
		mBt_logout = (Button) rootView.findViewById(R.id.bt_logout);
		mBt_score = (Button) rootView.findViewById(R.id.bt_score);
		mFrag = (FrameLayout) rootView.findViewById(R.id.start_frag);

		//Listeners:
		mBt_playEasy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//Avisa o listener da classe
				mListenerStart.onStartClick(false);
			}
		});
		mBt_playHard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//Avisa o listener da classe
				mListenerStart.onStartClick(true);
			}
		});
		mBt_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//Avisa o listener da classe
				mListenerGoogle.onLoginClick();
			}
		});
		mBt_logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListenerGoogle.onLogoutClick();
				// After notifying the listener, the fragment switches to the signed-out buttons
				// itself, without waiting for a callback.
				onSignInFailed();
			}
		});
		mBt_score.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListenerGoogle.onScoreClick();
			}
		});

		setSoundEnabled(isSoundEnabled);

		// Only the signed-in case is reapplied; otherwise the layout's own initial visibility
		// stands.
		if(isLogged)
			onSignInSucceeded();

		return rootView;
	}


	public void onSignInSucceeded() {
		isLogged = true;
		// The views are null before onCreateView, so at that point only isLogged is updated.
		if(mBt_login != null)
			mBt_login.setVisibility(View.GONE);
		if(mBt_logout != null)
			mBt_logout.setVisibility(View.VISIBLE);
		if(mBt_score != null)
			mBt_score.setVisibility(View.VISIBLE);
	}

	public void onSignInFailed() {
		// Shows only the sign-in button; sign-out and score are hidden with GONE so they take no
		// space.
		isLogged = false;
		if(mBt_login != null)
			mBt_login.setVisibility(View.VISIBLE);
		if(mBt_logout != null)
			mBt_logout.setVisibility(View.GONE);
		if(mBt_score != null)
			mBt_score.setVisibility(View.GONE);
	}

	//Preenchimento do Listener
	public void setOnStartClick(OnStartClick eventListener) {
		mListenerStart = eventListener;
	}

	//Preenchimento do Listener Google
	public void setOnGoogleClick(OnGoogleClick eventListener) {
		mListenerGoogle = eventListener;
	}

	public void setSoundEnabled(boolean isEnabled) {
		// Each button's click sound is set straight from the flag. The fields are only assigned in
		// onCreateView, so this needs the view to exist.
		isSoundEnabled = isEnabled;
		mBt_playEasy.setSoundEffectsEnabled(isEnabled);
		mBt_playHard.setSoundEffectsEnabled(isEnabled);
		mBt_login.setSoundEffectsEnabled(isEnabled);
		mBt_logout.setSoundEffectsEnabled(isEnabled);
		mBt_score.setSoundEffectsEnabled(isEnabled);
	}

}
