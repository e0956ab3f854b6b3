package com.quasavo.hxcbzs.custom.keyboard;

import android.content.Context;
import android.inputmethodservice.Keyboard;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 数字可乱序的键盘。
 * While unordered, every call of getKeys (KeyboardView.setKeyboard makes one) deals the digits
 * 0-9 anew onto the digit keys, code and label together.
 */
public class UnorderedKeyboard extends Keyboard {

	private boolean mIsUnordered = false;

	public UnorderedKeyboard(Context context, int xmlLayoutResId) {
		super(context, xmlLayoutResId);
	}

	public void setUnordered(boolean unordered) {
		// Takes effect at the next getKeys; keys already dealt keep their digits until then.
		mIsUnordered = unordered;
	}

	@Override
	public List<Key> getKeys() {
		List<Key> keylist = super.getKeys();
		if (mIsUnordered) {
			changedNumber(keylist);
		}
		return keylist;
	}

	/**
	 * 打乱数字键盘
	 */
	private void changedNumber(List<Key> keylist) {
		// Ten digits, 0 to 9, in random order. Each digit key found takes the next one, so ten
		// digit keys show every digit once.
		Integer[] randInt = getRandomId(9);
		int randCnt = 0;
		for (int i = 0; i < keylist.size(); i++) {
			Key key = keylist.get(i);
			if (key.codes[0] >= '0' && key.codes[0] <= '9') {
				// At most ten digit keys get new values.
				if (randCnt <= 9) {
					// Code and label change together, so a key types the digit it shows.
					key.codes[0] = randInt[randCnt] + '0';
					key.label = String.valueOf(randInt[randCnt]);
				}
				randCnt++;
			}
		}
	}

	/**
	 * Returns 0 to number in random order.
	 */
	private Integer[] getRandomId(int number) {
		Integer[] arryRandom = new Integer[number + 1];
		for (int i = 0; i <= number; i++) {
			arryRandom[i] = i;
		}
		// Arrays.asList is a view of the array, so shuffling the list reorders arryRandom itself.
		List<Integer> list = Arrays.asList(arryRandom);
		Collections.shuffle(list);
		return arryRandom;
	}
}
