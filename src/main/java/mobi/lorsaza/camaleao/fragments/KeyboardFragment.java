/*
 * Builds a nine-key number pad whose keys report their number to an OnNumberTouch listener, but
 * only between start and pause. Each key's FrameLayout carries its number as a tag, and a click
 * forwards that tag. In hard mode shuffleKeyboard reorders mNumbers and rewrites every key's tag
 * and label from it, so a key reports the number it shows. mLabels and mButtons are filled in the
 * same order, which lets index i pair a label with its button.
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
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Random;

import mobi.lorsaza.camaleao.R;

@SuppressLint("ValidFragment")
public class KeyboardFragment extends Fragment implements View.OnClickListener {
	//Context:
	private Context mContext;

	//Interface
	public interface OnNumberTouch {
		public void onClickNumber(Integer number);
	}    
	private OnNumberTouch mListenerTouch;

	//Array para organizar os números:
	private Integer[] mNumbers = {1, 2, 3, 4, 5, 6, 7, 8, 9};
	private boolean isHard = false;

	private ArrayList<TextView> mLabels = new ArrayList<TextView>();
	private ArrayList<FrameLayout> mButtons = new ArrayList<FrameLayout>();

	private TextView tv1,tv2,tv3,tv4,tv5,tv6,tv7,tv8,tv9;
	private FrameLayout bt1,bt2,bt3,bt4,bt5,bt6,bt7,bt8,bt9;

	private Boolean isPlaying = false;

	public KeyboardFragment(boolean isHard, Context context) {
		this.isHard = isHard;
		mContext = context;
	}
	//Ciação do fragment
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_keyboard, container, false);

		//Preparar a array de views:
		mLabels.removeAll(mLabels);
		mButtons.removeAll(mButtons);

		tv1 = (TextView) rootView.findViewById(R.id.tv_key1);
		tv2 = (TextView) rootView.findViewById(R.id.tv_key2);
		tv3 = (TextView) rootView.findViewById(R.id.tv_key3);
		tv4 = (TextView) rootView.findViewById(R.id.tv_key4);
		tv5 = (TextView) rootView.findViewById(R.id.tv_key5);
		tv6 = (TextView) rootView.findViewById(R.id.tv_key6);
		tv7 = (TextView) rootView.findViewById(R.id.tv_key7);
		tv8 = (TextView) rootView.findViewById(R.id.tv_key8);
		tv9 = (TextView) rootView.findViewById(R.id.tv_key9);

		mLabels.add(tv1);
		mLabels.add(tv2);
		mLabels.add(tv3);
		mLabels.add(tv4);
		mLabels.add(tv5);
		mLabels.add(tv6);
		mLabels.add(tv7);
		mLabels.add(tv8);
		mLabels.add(tv9);

		bt1 = (FrameLayout) rootView.findViewById(R.id.bt_key1);
		bt2 = (FrameLayout) rootView.findViewById(R.id.bt_key2);
		bt3 = (FrameLayout) rootView.findViewById(R.id.bt_key3);
		bt4 = (FrameLayout) rootView.findViewById(R.id.bt_key4);
		bt5 = (FrameLayout) rootView.findViewById(R.id.bt_key5);
		bt6 = (FrameLayout) rootView.findViewById(R.id.bt_key6);
		bt7 = (FrameLayout) rootView.findViewById(R.id.bt_key7);
		bt8 = (FrameLayout) rootView.findViewById(R.id.bt_key8);
		bt9 = (FrameLayout) rootView.findViewById(R.id.bt_key9);

		// The initial tags match keys 1 to 9 in order, and in hard mode they stay this way until
		// shuffleKeyboard is first called.
		bt1.setTag(1);
		bt2.setTag(2);
		bt3.setTag(3);
		bt4.setTag(4);
		bt5.setTag(5);
		bt6.setTag(6);
		bt7.setTag(7);
		bt8.setTag(8);
		bt9.setTag(9);

		mButtons.add(bt1);
		mButtons.add(bt2);
		mButtons.add(bt3);
		mButtons.add(bt4);
		mButtons.add(bt5);
		mButtons.add(bt6);
		mButtons.add(bt7);
		mButtons.add(bt8);
		mButtons.add(bt9);

		bt1.setOnClickListener(this);
		bt2.setOnClickListener(this);
		bt3.setOnClickListener(this);
		bt4.setOnClickListener(this);
		bt5.setOnClickListener(this);
		bt6.setOnClickListener(this);
		bt7.setOnClickListener(this);
		bt8.setOnClickListener(this);
		bt9.setOnClickListener(this);

		// Key clicks make no system click sound.
		bt1.setSoundEffectsEnabled(false);
		bt2.setSoundEffectsEnabled(false);
		bt3.setSoundEffectsEnabled(false);
		bt4.setSoundEffectsEnabled(false);
		bt5.setSoundEffectsEnabled(false);
		bt6.setSoundEffectsEnabled(false);
		bt7.setSoundEffectsEnabled(false);
		bt8.setSoundEffectsEnabled(false);
		bt9.setSoundEffectsEnabled(false);

		// Puts mNumbers back in ascending order; the tags set above are not rewritten from it.
		sortArray(mNumbers);

		Typeface font = Typeface.createFromAsset(mContext.getAssets(), "Oswald-Bold.otf");
		tv1.setTypeface(font);
		tv2.setTypeface(font);
		tv3.setTypeface(font);
		tv4.setTypeface(font);
		tv5.setTypeface(font);
		tv6.setTypeface(font);
		tv7.setTypeface(font);
		tv8.setTypeface(font);
		tv9.setTypeface(font);
		return rootView;
	}	

	@Override
	public void onClick(View v) {
		// Clicks while not playing are dropped without reaching the listener.
		if(isPlaying) {
			Integer tag = (Integer) v.getTag();
			mListenerTouch.onClickNumber(tag);			
		}
	}	
	public void shuffleKeyboard() {
		// In easy mode the call does nothing, so the keys keep tags 1 to 9.
		if(isHard) {
			shuffleArray(mNumbers);
			for(int i=0;i<mLabels.size();i++) {
				TextView textV = mLabels.get(i);
				FrameLayout bt = mButtons.get(i);
				Integer number = mNumbers[i];
				bt.setTag(number);
				textV.setText(number.toString());
			}
		}
	}
	private void sortArray(Integer[] ar) {
		Arrays.sort(ar, new Comparator<Integer>() {
			@Override
			public int compare(Integer x, Integer y) {
				// The operands here are always 1 to 9, so the subtraction cannot overflow and the
				// sort is ascending.
				return x - y;
			}
		});
	}

	/**
	 * start and pause only gate clicks; they do not touch the keys' labels or tags.
	 */
	public void start() {
		isPlaying = true;
	}
	public void pause() {
		isPlaying = false;		
	}
	public void setHard(boolean isHard) {
		this.isHard = isHard;
	}
	// Implementing Fisher–Yates shuffle
	private void shuffleArray(Integer[] ar)
	{
		Random rnd = new Random();
		// Walks from the last index down and swaps each slot with a random one at or below it.
		// With nine elements, i runs from 8 to 1 and index is drawn from 0 to i, so i=8 picks from
		// 0 to 8.
		for (int i = ar.length - 1; i > 0; i--)
		{
			int index = rnd.nextInt(i + 1);
			// Simple swap
			Integer temp = ar[index];
			ar[index] = ar[i];
			ar[i] = temp;
		}
	}
	//Preenchimento do Listener
	public void setOnNumberTouch(OnNumberTouch eventListener) {
		mListenerTouch = eventListener;
	}
}
