/*
 * Builds form-like transaction pages as an ordered list of cards, each card holding rows such as
 * headers, messages, labels, edit boxes, check boxes, buttons, images and custom rows, and serves
 * them to a TableView as its delegate and data source. A subclass sets a layout holding the table,
 * calls createPageWithStyle, appends cards and items with the create methods, and then calls
 * refreshPage. The table then calls back into the section, row, height and cell methods, which all
 * read the shared mCards list through lookups that skip hidden cards and items. When a row view is
 * built, its holder is stored on the item, so the set...WithTag methods can update both the model
 * and a row already on screen. Edit box changes reach the overridable valueChangedWithTag hook,
 * and picker and pinpad rows call the pickerChanged and devicePinpad hooks.
 */
package com.quasavo.hxcbzs.uilayer;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasavo.hxcb.common.HXCBCommonJNI;
import com.quasavo.hxcbzs.R;
import com.quasavo.hxcbzs.custom.control.CBPickerView;
import com.quasavo.hxcbzs.custom.control.eidttext.BasicEditText;
import com.quasavo.hxcbzs.custom.control.eidttext.DateTimeEditText;
import com.quasavo.hxcbzs.custom.control.eidttext.DateTimeEditText.SelectType;
import com.quasavo.hxcbzs.custom.control.eidttext.SelectEditText;
import com.quasavo.hxcbzs.custom.keyboard.CBSafeKeyBoard;
import com.quasavo.hxcbzs.main.CBGlobal;
import com.quasavo.hxcbzs.trans.common.DLog;
import com.quasavo.hxcbzs.trans.model.CBUICard;
import com.quasavo.hxcbzs.trans.model.CBUICardItem;
import com.quasavo.hxcbzs.trans.model.CBUICardItem.CBUIButtonType;
import com.quasavo.hxcbzs.trans.model.CBUICardItem.CBUICardItemAccessoryType;
import com.quasavo.hxcbzs.trans.model.CBUICardItem.CBUICardItemType;
import com.quasavo.hxcbzs.trans.model.CBUICardItem.CBUIEditBoxType;
import com.quasavo.hxcbzs.trans.model.CBUICardItem.CBUINoteStyle;
import com.quasavo.hxcbzs.trans.model.CBUICardItemButton;
import com.quasavo.hxcbzs.trans.model.CBUICardItemCheckBox;
import com.quasavo.hxcbzs.trans.model.CBUICardItemCustom;
import com.quasavo.hxcbzs.trans.model.CBUICardItemEditBox;
import com.quasavo.hxcbzs.trans.model.CBUICardItemHeader;
import com.quasavo.hxcbzs.trans.model.CBUICardItemImage;
import com.quasavo.hxcbzs.trans.model.CBUICardItemLabel;
import com.quasavo.hxcbzs.trans.model.CBUICardItemMessage;
import com.quasavo.hxcbzs.trans.model.CGSize;
import com.quasavo.pinkb.SafePinEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sections correspond one to one to visible cards, and rows to the visible items of each card, so
 * hiding a card or item renumbers every later section or row.
 */
public class CBTransBaseActivity extends CBBaseActivity implements
		TableView.TableViewDelegate, TableView.TableViewDataSource {
	/**
	 * The style steers rendering: Normal and Confirmation pages get a header row inside each
	 * titled card, while Setting pages show card titles in the section header instead, drop the
	 * row padding and square off corners.
	 */
	public enum CBTransPageStyle {
		CBTransPageStyle_Normal, CBTransPageStyle_Setting, CBTransPageStyle_Confirmation
	}

	/**
	 * Stays null until createPageWithStyle runs; null equals none of the three constants, so no
	 * header rows are added and every check for Setting or Confirmation falls through to its
	 * default branch.
	 */
	private CBTransPageStyle mPageStyle;

	/**
	 * Default geometry in pixels, filled in onCreate and copied into each new card by initCard, so
	 * changing them later affects only cards created afterwards.
	 */
	protected float leftMargin;
	protected float rightMargin;
	protected float titleWidth;
	protected float unitWidth;

	/**
	 * Corner radius for row backgrounds; once any row is built on a Setting page it is set to 0
	 * and stays 0 for the rest of this activity.
	 */
	private float mRadius = dpToPx(5);
	/**
	 * Read only by refreshPage, so a change shows after the next refresh.
	 */
	protected boolean canGoBack = true;
	protected boolean canGoHome = true;

	protected TableView mTableView = null;
	/**
	 * Cards in the order they were added; that order, minus hidden cards, is the section order.
	 */
	private List<CBUICard> mCards;;
	/**
	 * Created on first use by showPicker and then reused for every picker row on the page.
	 */
	private CBPickerView pickerView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The defaults are set after the superclass has run, so a subclass that calls
		// setContentView and builds cards after super.onCreate sees them filled in.
		super.onCreate(savedInstanceState);

		leftMargin = dpToPx(10);
		rightMargin = dpToPx(10);
		titleWidth = dpToPx(120);
		unitWidth = dpToPx(50);
	}

	@Override
	public void setContentView(int layoutResID) {
		// Overridden so that every layout set through this overload runs init; the layout must
		// contain a view with id R.id.tableview, since init casts and uses it without a check.
		super.setContentView(layoutResID);

		init();
	}

	/**
	 * Looks up the table, starts an empty card list and registers this activity as delegate; any
	 * cards created before this call are discarded.
	 */
	private final void init() {
		mTableView = (TableView) findViewById(R.id.tableview);
		mCards = new ArrayList<CBUICard>();
		mTableView.setDelegate(this);
		mTableView.addOffsetView(dpToPx(200));
	}

	protected final void refreshPage() {
		// Reloads the table first, so it asks this activity again for counts, heights and cells,
		// then updates the navigation buttons; -1 is passed in place of a drawable id when going
		// back or home is turned off.
		mTableView.reload();

		if (canGoBack)
			setLeftBg(R.drawable.navigation_back_bg);
		else
			setLeftBg(-1);

		if (canGoHome)
			setRightBg(R.drawable.navigation_home_bg);
		else
			setRightBg(-1);
	}

	/**
	 * Same refresh, then scrolls so that the given position is selected; the position is as the
	 * table counts it.
	 */
	protected final void refreshPage(int position) {
		refreshPage();
		mTableView.setSelection(position);
	}

	/**
	 * Returns false here; a subclass may override it.
	 */
	protected boolean isChangedGroup() {
		return false;
	}

	/**
	 * Must run before the cards are created, because createCardWithTitle reads the style to decide
	 * on a header row; it also clears any cards already added.
	 */
	protected final void createPageWithStyle(CBTransPageStyle style) {
		mPageStyle = style;
		mCards = new ArrayList<CBUICard>();
	}

	public CBTransPageStyle getPageStyle() {
		return mPageStyle;
	}

	/**
	 * Each card gets its own copy of the current default margins and widths, which the card
	 * setters below can then change per card.
	 */
	private CBUICard initCard(String title, int tag) {
		CBUICard card = new CBUICard(title, tag);
		card.leftMargin = leftMargin;
		card.rightMargin = rightMargin;
		card.titleWidth = titleWidth;
		card.unitWidth = unitWidth;

		return card;
	}

	protected final void createErrorWithTitle(String title, int tag,
			String message) {
		// Message cards are always created with card tag 0 while the item keeps the given tag, so
		// card-level setters can reach them only as the first card tagged 0.
		CBUICard card = initCard(title, 0);

		// The same title string is passed to both the card and the message item; the item's title
		// is what the row shows.
		CBUICardItemMessage item = new CBUICardItemMessage(tag, title, message,
				CBUICardItemType.CBUICardItemType_ErrorMessage);
		card.addItem(item);
		mCards.add(card);
	}

	protected final void createSuccessWithTitle(String title, int tag,
			String message) {
		CBUICard card = initCard(title, 0);

		CBUICardItemMessage item = new CBUICardItemMessage(tag, title, message,
				CBUICardItemType.CBUICardItemType_SuccessMessage);
		card.addItem(item);
		mCards.add(card);
	}

	protected final void createAlertWithTitle(String title, int tag,
			String message) {
		CBUICard card = initCard(title, 0);

		CBUICardItemMessage item = new CBUICardItemMessage(tag, title, message,
				CBUICardItemType.CBUICardItemType_AlertMessage);
		card.addItem(item);
		mCards.add(card);
	}

	protected final void createNoteWithTitle(String title, int tag,
			String message) {
		CBUICard card = initCard(title, 0);

		CBUICardItemMessage item = new CBUICardItemMessage(tag, title, message,
				CBUICardItemType.CBUICardItemType_NoteMessage);
		card.addItem(item);
		mCards.add(card);
	}

	/**
	 * Creates an empty container card for the field builders below, which find it again by its
	 * tag.
	 */
	protected final void createCardWithTitle(String title, int tag) {
		CBUICard card = initCard(title, tag);

		// A header row is added only for a non-empty title on a Normal or Confirmation page; on a
		// Setting page the title is drawn by viewForHeaderInSection instead. For example, with the
		// Setting style the card gets no items at all here.
		if (title != null
				&& title.length() > 0
				&& (getPageStyle() == CBTransPageStyle.CBTransPageStyle_Normal || getPageStyle() == CBTransPageStyle.CBTransPageStyle_Confirmation)) {
			CBUICardItemHeader item = new CBUICardItemHeader(tag, title);
			item.separateLine = false;
			card.addItem(item);
		}
		mCards.add(card);
	}

	/**
	 * Linear scan that includes hidden cards and returns the first match, so a later card with a
	 * duplicate tag can never be found; null when no card matches.
	 */
	private CBUICard getCardWithTag(int tag) {
		for (CBUICard card : mCards) {
			if (card.tag == tag)
				return card;
		}

		return null;
	}

	/**
	 * Scans every item of every card, hidden or not, in page order and returns the first tag
	 * match, so item tags must be unique across the whole page for the setters to hit the intended
	 * row.
	 */
	public CBUICardItem getCardItemWithTag(int tag) {
		for (CBUICard card : mCards) {
			for (CBUICardItem item : card.getItems()) {
				if (item.tag == tag)
					return item;
			}
		}

		return null;
	}

	// Create LabelField
	protected final void createLabelFieldWithTitle(String title, int tag,
			int cardTag, String value, String unit, String note) {
		// Field builders quietly do nothing when cardTag matches no card, so calling them before
		// createCardWithTitle loses the field.
		CBUICard card = getCardWithTag(cardTag);
		if (card == null)
			return;

		CBUICardItemLabel item = new CBUICardItemLabel(tag, title, value, unit,
				note);
		card.addItem(item);
	}

	// Create LabelField with Alert
	protected final void createLabelFieldWithTitle(String title, int tag,
			int cardTag, String value, String unit, String note,
			CBUINoteStyle noteStyle) {
		CBUICard card = getCardWithTag(cardTag);
		if (card == null)
			return;

		CBUICardItemLabel item = new CBUICardItemLabel(tag, title, value,
				unit, note, noteStyle);
		card.addItem(item);
	}

	// Create EditBox
	protected final void createEditBoxWithTitle(String title, int tag,
			CBUIEditBoxType editType, int cardTag, String placeHolder,
			String unit, String note) {
		// The edit box item keeps the value, note and settings that cellForRowAtIndexPath and the
		// setters below read and update.
		CBUICard card = getCardWithTag(cardTag);
		if (card == null)
			return;

		CBUICardItemEditBox item = new CBUICardItemEditBox(tag, title, editType,
				placeHolder, unit, note);
		card.addItem(item);
	}

	protected final void createEditBoxWithTitle(String title, int tag,
			CBUIEditBoxType editType, int cardTag, String placeHolder,
			String unit, String note, CBUINoteStyle noteStyle) {
		CBUICard card = getCardWithTag(cardTag);
		if (card == null)
			return;

		CBUICardItemEditBox item = new CBUICardItemEditBox(tag, title,
				editType, placeHolder, unit, note, noteStyle);
		card.addItem(item);
	}

	// Create CheckBox
	protected final void createCheckboxWithTitle(String title, int tag,
			int cardTag, String note, OnClickListener listener) {
		// cardTag must match a card already created; the result of the lookup is used without a
		// check.
		CBUICard card = getCardWithTag(cardTag);

		CBUICardItemCheckBox item = new CBUICardItemCheckBox(tag, title, note,
				listener);
		card.addItem(item);
	}

	// Create Button
	protected final void createButtonWithTitle(String title, int tag,
			CBUIButtonType buttonType, OnClickListener listener) {
		// A button always gets a card of its own with tag 0 and is appended at the end of the
		// page.
		CBUICard card = initCard(title, 0);

		CBUICardItemButton item = new CBUICardItemButton(tag, title, buttonType,
				listener);
		card.addItem(item);
		mCards.add(card);
	}

	// Create Image
	protected final void createImageWithImage(int imageId, int tag, CGSize size) {
		// An image also gets its own untitled card; the size is applied as the image view's width
		// and height when the row is built.
		CBUICard card = initCard(null, 0);

		CBUICardItemImage item = new CBUICardItemImage(tag, size, imageId);
		card.addItem(item);
		mCards.add(card);
	}

	protected final void createImageWithImage(int imageId, int tag) {
		// WRAP_CONTENT keeps the image at its natural size.
		this.createImageWithImage(imageId, tag, new CGSize(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	// Create Custom View
	protected final void createCustomWithCustom(int tag, int cardTag,
			List<CBUICardItemCustom.CustomObject> listData) {
		// As with check boxes, cardTag must name an existing card; every entry in listData becomes
		// one title and value line of a single row.
		CBUICard card = getCardWithTag(cardTag);

		CBUICardItemCustom item = new CBUICardItemCustom(tag, listData);
		card.addItem(item);
	}

	// Set Emphasised
	protected final void setEmphasisedWithTag(int tag, boolean emphasised) {
		// Only the model changes here; emphasis sets text sizes and colors while a row view is
		// built and adds 10 dp in heightForRowAtIndexPath, so an existing row view is not restyled
		// by this call.
		CBUICardItem item = getCardItemWithTag(tag);
		if (item != null)
			item.emphasised = emphasised;
	}

	// Set Separate Line
	protected final void setSeparateLineWithTag(int tag,
			boolean separateLine) {
		// These item setters need a tag that getCardItemWithTag can find, since its result is used
		// directly; they change only the model, which is read again on the next reload.
		CBUICardItem item = getCardItemWithTag(tag);
		item.separateLine = separateLine;
	}

	// Set Hidden
	protected final void setHiddenWithTag(int tag, boolean hidden) {
		CBUICardItem item = getCardItemWithTag(tag);
		item.hidden = hidden;
	}

	// Set Delta Height
	protected final void setDeltaHeightWithTag(int tag, float deltaHeight) {
		// The delta is added after the dp conversion in heightForRowAtIndexPath, so it is in
		// pixels, not dp.
		CBUICardItem item = getCardItemWithTag(tag);
		item.deltaHeight = deltaHeight;
	}

	// Set Accessary
	protected final void setAccessaryTypeWithTag(int tag,
			CBUICardItemAccessoryType accessaryType, OnClickListener selectAction) {
		// The disclosure accessory both draws the arrow image and makes didSelectRowAtIndexPath
		// call selectAction; any other accessory type leaves selectAction unused.
		CBUICardItem item = getCardItemWithTag(tag);
		item.accessoryType = accessaryType;
		item.selectAction = selectAction;
	}

	// Set Card Hidden
	protected final void setCardHiddenWithTag(int tag, boolean hidden) {
		// Hidden cards are skipped by the count and index lookups, so the section numbers change
		// after the next reload.
		CBUICard card = getCardWithTag(tag);
		if (card == null)
			return;
		card.hidden = hidden;
	}

	// Set EditBox NoteStyle
	protected final void setEditBoxWithTag(int tag, String note,
			CBUINoteStyle noteStyle) {
		// A tag that belongs to another item type is silently ignored by the instanceof check.
		CBUICardItem item = getCardItemWithTag(tag);
		if (item instanceof CBUICardItemEditBox) {
			CBUICardItemEditBox editBoxItem = (CBUICardItemEditBox) item;
			editBoxItem.note = note;
			editBoxItem.noteStyle = noteStyle;

			// The row layout was tagged with this same holder object in cellForRowAtIndexPath,
			// which is how the on-screen row view is found; if the row has no view yet, only the
			// model changes.
			View view = mTableView.findViewWithTag(item.objectHolder);
			if (view != null) {
				if (item.objectHolder instanceof EditBoxHolder) {
					EditBoxHolder holder = (EditBoxHolder) item.objectHolder;
					// The height is recomputed from the new note, using the section and row
					// recorded when the row was built: adding a note adds 20 dp, so for example a
					// plain 50 dp edit box row becomes 70 dp.
					int height = this.heightForRowAtIndexPath(mTableView,
							editBoxItem.indexPath.section,
							editBoxItem.indexPath.row);
					view.getLayoutParams().height = height;

					if (note == null || note.length() == 0) {
						holder.noteLabel.setVisibility(View.GONE);
					} else {
						// Only the alert style changes the background; other styles leave whatever
						// background the label already had.
						if (editBoxItem.noteStyle == CBUINoteStyle.CBUINoteStyle_Alert) {
							holder.noteLabel.setBackgroundColor(getColor("#CD1500"));
						}
						holder.noteLabel.setVisibility(View.VISIBLE);
						holder.noteLabel.setText(editBoxItem.note);
					}
				}
			}
		}
	}

	// Set EditBox fixedLength
	protected final void setEditBoxWithTag(int tag, int fixedLength) {
		// A value of 0 or less removes every input filter, and a positive value caps the length;
		// the filter is applied to a field on screen at once and to later-built fields through
		// cellForRowAtIndexPath.
		CBUICardItemEditBox item = (CBUICardItemEditBox) getCardItemWithTag(tag);
		if (item instanceof CBUICardItemEditBox) {
			item.fixedLength = fixedLength;

			if (item.objectHolder != null) {
				if (item.objectHolder instanceof EditBoxHolder) {
					if (fixedLength <= 0) {
						((EditBoxHolder) item.objectHolder).editText
								.setFilters(new InputFilter[] {});
					} else {
						((EditBoxHolder) item.objectHolder).editText
								.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
										fixedLength) });
					}
				}
			}
		}
	}

	// Set EditBox Value
	protected final void setEditBoxWithTag(int tag, String value) {

		// A row that is on screen shows the new value straight away.
		CBUICardItemEditBox item = (CBUICardItemEditBox) getCardItemWithTag(tag);
		if (item instanceof CBUICardItemEditBox) {
			// Setting the text also runs the item's TextWatcher, so valueChangedWithTag fires and
			// amount or ID formatting is applied to the new value.
			item.value = value;

			if (item.objectHolder != null) {
				if (item.objectHolder instanceof EditBoxHolder) {
					((EditBoxHolder) item.objectHolder).editText.setText(value);

				}
			}
		}
	}

	// Set EditBox Type
	protected final void setEditBoxWithTag(int tag, CBUIEditBoxType type) {
		CBUICardItemEditBox item = (CBUICardItemEditBox) getCardItemWithTag(tag);
		if (item instanceof CBUICardItemEditBox) {
			// Only the key listener of a field already on screen changes: ID numbers accept
			// digits, dot and X or x, and every other type accepts digits only; the input type set
			// during building is not redone.
			item.editType = type;

			if (item.objectHolder != null) {
				if (item.objectHolder instanceof EditBoxHolder) {
					switch (type) {
					case CBUIEditBox_IDNumber:
						((EditBoxHolder) item.objectHolder).editText
								.setKeyListener(DigitsKeyListener
										.getInstance("0123456789.Xx"));
						break;
					default:
						((EditBoxHolder) item.objectHolder).editText
								.setKeyListener(DigitsKeyListener
										.getInstance("0123456789"));
						break;
					}
				}
			}
		}
	}

	// Set EditBox Encrypt
	protected final void setEditBoxWithTag(int tag, String workingKey,
			String keyDiv, String pan) {
		CBUICardItemEditBox item = (CBUICardItemEditBox) getCardItemWithTag(tag);
		if (item instanceof CBUICardItemEditBox) {
			// The key, divider and account values are kept on the item and passed to getPinBlock
			// when a secure digit or pinpad field finishes editing.
			item.encrypted = true;
			item.pinpadWorkingKey = workingKey;
			item.pinpadKeyDiv = keyDiv;
			item.pinpadPan = pan;
		}
	}

	// Set EditBox Picker
	protected final void setEditBoxWithTagPicker(int tag,
			List<String> pickerArray) {
		CBUICardItemEditBox item = (CBUICardItemEditBox) getCardItemWithTag(tag);
		if (item instanceof CBUICardItemEditBox) {
			// The list backs the single-picker row: the bind step shows the entry at selectIndex,
			// and showPicker offers the whole list.
			item.signleArray = pickerArray;
		}
	}

	// Set Picker Select Index
	protected final void setEditBoxWithTagPicker(int tag, int selectIndex) {
		CBUICardItemEditBox item = (CBUICardItemEditBox) getCardItemWithTag(tag);
		if (item instanceof CBUICardItemEditBox) {
			// The index must be within the picker list, because both the bind step and showPicker
			// call get on the list with it.
			item.selectIndex = selectIndex;
		}
	}

	// Amount multiple
	protected final void setEditBoxWithTagAmountMultiple(int tag,
			int amountMultiple) {
		// Values of 1 or less are ignored and leave the item's previous multiple in place.
		if (amountMultiple > 1) {
			CBUICardItemEditBox item = (CBUICardItemEditBox) getCardItemWithTag(tag);
			if (item instanceof CBUICardItemEditBox) {
				item.amountMultiple = amountMultiple;
			}
		}
	}

	// Set CheckBox Checked
	protected final void setCheckBoxWithTag(int tag, boolean checked) {
		CBUICardItemCheckBox item = (CBUICardItemCheckBox) getCardItemWithTag(tag);
		if (item instanceof CBUICardItemCheckBox) {
			// Only the model changes; the toggle image follows on the next bind or when the row is
			// tapped.
			item.checked = checked;
		}
	}

	// Set Value
	protected final void setLabelWithTag(int tag, String value) {
		CBUICardItemLabel item = (CBUICardItemLabel) getCardItemWithTag(tag);
		if (item instanceof CBUICardItemLabel) {
			// The label text updates at once when the row has been built, since its holder is
			// stored on the item.
			item.value = value;

			if (item.objectHolder instanceof LabelHolder) {
				LabelHolder holder = (LabelHolder) item.objectHolder;
				holder.valueLabel.setText(item.value);
			}
		}
	}

	// Set Margin
	protected final void setCardLeftMarginWithTag(int tag, float leftMargin) {
		// Card margins and widths are read when row views are built and heights are computed, so
		// they affect rows built after the change; topMargin is added to the section header
		// height.
		CBUICard card = getCardWithTag(tag);
		if (card == null)
			return;
		card.leftMargin = leftMargin;
	}

	protected final void setCardRightMarginWithTag(int tag, float rightMargin) {
		CBUICard card = getCardWithTag(tag);
		if (card == null)
			return;
		card.rightMargin = rightMargin;
	}

	protected final void setCardTopMarginWithTag(int tag, float topMargin) {
		CBUICard card = getCardWithTag(tag);
		if (card == null)
			return;
		card.topMargin = topMargin;
	}

	protected final void setCardBottomMarginWithTag(int tag, float bottomMargin) {
		CBUICard card = getCardWithTag(tag);
		if (card == null)
			return;
		card.bottomMargin = bottomMargin;
	}

	// Set Card TitleWidth
	protected final void setCardTitleWidthWithTag(int tag, float titleWidth) {
		CBUICard card = getCardWithTag(tag);
		if (card == null)
			return;
		card.titleWidth = titleWidth;
	}

	// Set Card UnitWidth
	protected final void setCardUnitWidthWithTag(int tag, float unitWidth) {
		CBUICard card = getCardWithTag(tag);
		if (card == null)
			return;
		card.unitWidth = unitWidth;
	}

	public int visibleCardsCount() {
		// Counts cards that are not hidden; this is the number of sections the table sees.
		int count = 0;
		for (CBUICard card : mCards) {
			if (!card.hidden)
				count++;
		}
		return count;
	}

	public CBUICard getVisibleCard(int index) {
		// Maps a section index to the card at that position among visible cards. For example, with
		// cards [A hidden, B, C], index 0 gives B and index 1 gives C; an index past the end gives
		// null.
		int count = 0;
		for (int j = 0; j < mCards.size(); j++) {
			CBUICard card = mCards.get(j);
			if (!card.hidden) {
				if (index == count)
					return card;
				else
					count++;
			}
		}
		return null;
	}

	protected int getColor(String color) {
		// Color.parseColor accepts #RRGGBB and #AARRGGBB and throws IllegalArgumentException for
		// anything else; an alpha of 00 gives a fully transparent color.
		return Color.parseColor(color);
	}

	// ValueChanged
	protected void valueChangedWithTag(int tag, String value) {

	}

	// DevicePinpad
	protected void devicePinpad(View view) {

	}

	// DevicePinpadMode
	protected void devicePinpad(int mode, View view) {

	}

	// ShowPicker
	private void showPicker(final View view, final int tag) {
		DLog.d("ShowPicker", "tag = " + tag);
		// The tag must name an edit box item whose picker list has been set, because both are read
		// without checks.
		final CBUICardItemEditBox editItem = (CBUICardItemEditBox) getCardItemWithTag(tag);

		// One picker view is created lazily and reused, and its list is replaced on each call, so
		// consecutive picker rows share it.
		if (pickerView == null) {
			pickerView = new CBPickerView(this);
		}

		pickerView.array = editItem.signleArray;

		// The picker opens preselected at the item's current index and reports the chosen index
		// back through the listener.
		pickerView.show(view, editItem.selectIndex,
				new CBPickerView.PickerViewListener() {

					@Override
					public void selectIndex(int index) {
						DLog.d("PickerView", index + "");
						// The model index is updated before the text, so setText, which runs the
						// TextWatcher and valueChangedWithTag, already sees the new index.
						editItem.selectIndex = index;

						((EditBoxHolder) editItem.objectHolder).editText
								.setText(editItem.signleArray.get(index));

						// Always reports section 0 with the chosen index as the row, whatever the
						// row's real position in the table is.
						pickerChanged(tag, 0, index);
					}
				});
	}

	// PickerChanged

	protected void pickerChanged(int tag, int section, int row) {

	}

	@Override
	protected void viewAppear() {
		// Clearing focus when the page appears leaves no edit box focused by default.
		super.viewAppear();

		View view = getCurrentFocus();

		// 使当前焦点View消除焦点
		if (view != null)
			view.clearFocus();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		View view = getCurrentFocus();

		// 使当前焦点View消除焦点
		if (view != null)
			view.clearFocus();

		// The soft keyboard is hidden only when input is active and a focused view supplied a
		// window token.
		InputMethodManager inputManger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputManger.isActive() && view != null) {
			inputManger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}

		// The app's own secure keyboard is held in a static field and is closed too if its popup
		// is showing, so neither keyboard stays open after the configuration change.
		if (CBSafeKeyBoard.sg_cbSafeKB != null) {
			if (CBSafeKeyBoard.sg_cbSafeKB.mPopupWindow.isShowing()) {
				CBSafeKeyBoard.sg_cbSafeKB.hideKeyboard();
			}
		}
	}

	@Override
	public int numberOfRowsInSection(TableView tableView, int section) {
		return getVisibleCard(section).visibleItemCount();
	}

	@Override
	public int numberOfSectionsInTableView(TableView tableView) {
		return visibleCardsCount();
	}

	@Override
	public View cellForRowAtIndexPath(TableView tableView, int section,
			int row, boolean isLastChild, View convertView, ViewGroup parent,
			int height) {
		CBUICard card = getVisibleCard(section);
		CBUICardItem item = card.getVisibleItem(row);

		CBItemHolder itemHolder = null;

		// Background colors for the normal and pressed states, as hex strings; each type case may
		// replace them before they are kept on the holder.
		String normalColor = "#FFFFFF";
		String lightColor = "#FFFFFF";

		DLog.e("CellForRowAtIndexPath", "section =" + section + " row = " + row
				+ " convertView = " + convertView);

		// Building happens only here; everything built depends on the item, which is safe for
		// reuse because cellType gives every row position its own type id.
		if (convertView == null) {
			RelativeLayout layout = new RelativeLayout(this);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layout.setLayoutParams(params);
			// The row is at least as tall as heightForRowAtIndexPath computed, and may grow when
			// its content wraps.
			layout.setMinimumHeight(height);

			if (item != null) {
				TextView titleLabel = new TextView(this);
				titleLabel.setTextSize(17.0f);

				TextView valueLabel = new TextView(this);
				valueLabel.setTextSize(17.0f);

				// Setting pages use 16 sp values; emphasis then overrides either size with 21 sp.
				if (getPageStyle() == CBTransPageStyle.CBTransPageStyle_Setting) {
					valueLabel.setTextSize(16.f);
				}

				if (item.emphasised) {
					valueLabel.setTextSize(21.0f);
				}

				TextView unitLabel = new TextView(this);
				unitLabel.setTextSize(14.0f);

				TextView noteLabel = new TextView(this);
				noteLabel.setTextSize(12.0f);

				SelectEditText selectEditText = null;

				switch (item.type) {
				case CBUICardItemType_SuccessMessage:
				case CBUICardItemType_ErrorMessage:
				case CBUICardItemType_AlertMessage:
				case CBUICardItemType_NoteMessage:
					// Message rows get a transparent background except on Setting pages, where
					// they keep the white default.
					if (getPageStyle() != CBTransPageStyle.CBTransPageStyle_Setting) {
						normalColor = "#00000000";
						lightColor = "#00000000";
					}

					titleLabel.setGravity(Gravity.CENTER);
					titleLabel.setTextSize(21.0f);
					titleLabel.setTextColor(getColor("#578F68"));

					noteLabel.setGravity(Gravity.CENTER);
					noteLabel.setTextSize(16.0f);
					noteLabel.setTextColor(getColor("#578F68"));

					// Notes switch to left alignment with a smaller title, while errors and alerts
					// only change the text color; success messages keep the default color.
					if (item.type == CBUICardItemType.CBUICardItemType_NoteMessage) {
						titleLabel.setTextSize(19.0f);
						titleLabel.setGravity(Gravity.LEFT);
						noteLabel.setGravity(Gravity.LEFT);

						titleLabel.setTextColor(getColor("#000000"));
						noteLabel.setTextColor(getColor("#000000"));

					} else if (item.type == CBUICardItemType.CBUICardItemType_ErrorMessage) {
						titleLabel.setTextColor(getColor("#D34929"));
						noteLabel.setTextColor(getColor("#D34929"));
					} else if (item.type == CBUICardItemType.CBUICardItemType_AlertMessage) {
						titleLabel.setTextColor(getColor("#D34929"));
						noteLabel.setTextColor(getColor("#D34929"));
					}

					{
						// Inside a vertical layout with wrap-content heights, the weights 1 and 2
						// split any spare height so that the note gets twice the title's share.
						LinearLayout.LayoutParams rParams = new LinearLayout.LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);
						rParams.leftMargin = (int) (card.leftMargin);
						rParams.rightMargin = (int) (card.rightMargin);
						rParams.weight = 1;
						titleLabel.setLayoutParams(rParams);

						rParams = new LinearLayout.LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);
						rParams.leftMargin = (int) (card.leftMargin);
						rParams.rightMargin = (int) (card.rightMargin);
						rParams.weight = 2;
						noteLabel.setLayoutParams(rParams);
					}

					{
						LinearLayout vLayout = this.getLLayout(
								LinearLayout.VERTICAL,
								LayoutParams.MATCH_PARENT);
						vLayout.setMinimumHeight(height);

						LinearLayout.LayoutParams rParams = (LayoutParams) vLayout
								.getLayoutParams();
						// The margins go into the vertical layout's own LayoutParams, so they take
						// effect because this object is the one the layout keeps.
						rParams.topMargin = dpToPx(6);
						rParams.bottomMargin = dpToPx(6);

						vLayout.addView(titleLabel);
						vLayout.addView(noteLabel);

						vLayout.setPadding(0, dpToPx(6), 0, dpToPx(6));

						layout.addView(vLayout);

						MessageHolder holder = new MessageHolder();
						holder.titleLabel = titleLabel;
						holder.noteLabel = noteLabel;
						itemHolder = holder;
					}
					break;
				// Header background depends on the style: one color by default, another on
				// Confirmation pages and transparent on Setting pages, with the pressed color
				// equal to the normal one so a tap does not change it.
				case CBUICardItemType_Header: {

					titleLabel.setGravity(Gravity.CENTER);
					titleLabel.setTextColor(getColor("#FFFFFF"));

					normalColor = "#588F69";
					if (getPageStyle() == CBTransPageStyle.CBTransPageStyle_Confirmation) {
						normalColor = "#D34929";
					} else if (getPageStyle() == CBTransPageStyle.CBTransPageStyle_Setting) {
						normalColor = "#00000000";
					}
					lightColor = normalColor;

					{
						LinearLayout hLayout = this.getLLayout(
								LinearLayout.HORIZONTAL,
								LayoutParams.MATCH_PARENT);
						hLayout.setMinimumHeight(height);

						LinearLayout.LayoutParams rParams = new LinearLayout.LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.MATCH_PARENT);
						hLayout.addView(titleLabel, rParams);

						hLayout.setPadding(0, dpToPx(6), 0, dpToPx(6));
						layout.addView(hLayout);

						HeaderHolder holder = new HeaderHolder();
						holder.titleLabel = titleLabel;
						itemHolder = holder;
					}
					break;
				}

				// Label rows lay out title, value and unit in a horizontal line with the note
				// below; Confirmation pages right-align every label and Setting pages right-align
				// value and note.
				case CBUICardItemType_Label: {
					normalColor = "#FFFFFF";
					lightColor = "#FFFFFF";
					titleLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					titleLabel.setTextColor(getColor("#868686"));

					valueLabel
							.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					valueLabel.setTextColor(getColor("#313131"));
					if (item.emphasised) {
						if (getPageStyle() == CBTransPageStyle.CBTransPageStyle_Confirmation) {
							valueLabel.setTextColor(getColor("#D34929"));
						} else {
							valueLabel.setTextColor(getColor("#45865A"));
						}
					}
					// 单位
					unitLabel.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					unitLabel.setTextColor(getColor("#757575"));
					noteLabel.setGravity(Gravity.TOP | Gravity.LEFT);
					noteLabel.setTextColor(getColor("#7E7E7E"));

					if (getPageStyle() == CBTransPageStyle.CBTransPageStyle_Confirmation) {
						// 对齐方式
						titleLabel.setGravity(Gravity.RIGHT
								| Gravity.CENTER_VERTICAL);
						valueLabel.setGravity(Gravity.RIGHT
								| Gravity.CENTER_VERTICAL);
						unitLabel.setGravity(Gravity.RIGHT
								| Gravity.CENTER_VERTICAL);

						noteLabel.setGravity(Gravity.RIGHT
								| Gravity.CENTER_VERTICAL);

					} else if (getPageStyle() == CBTransPageStyle.CBTransPageStyle_Setting) {
						// 颜色设置
						titleLabel.setTextColor(getColor("#343434"));
						valueLabel.setTextColor(getColor("#696969"));
						noteLabel.setTextColor(getColor("#777777"));

						titleLabel.setGravity(Gravity.LEFT
								| Gravity.CENTER_VERTICAL);
						valueLabel.setGravity(Gravity.RIGHT
								| Gravity.CENTER_VERTICAL);
						noteLabel.setGravity(Gravity.RIGHT
								| Gravity.CENTER_VERTICAL);
					}

					// Extra right space of 20 dp is kept only when the row shows the disclosure
					// arrow, so text does not run under the image.
					int rightDist = dpToPx(20);
					if (item.accessoryType != CBUICardItemAccessoryType.CBUICardItemAccessory_DisclosureIndicator)
						rightDist = 0;

					// 设置宽度
					if (getPageStyle() == CBTransPageStyle.CBTransPageStyle_Setting) {
						// On Setting pages the unit label gets no layout params of its own and the
						// value fills the rest of the line after the fixed-width title.
						LinearLayout.LayoutParams rParams = new LinearLayout.LayoutParams(
								(int) (card.titleWidth),
								LayoutParams.MATCH_PARENT);
						rParams.leftMargin = (int) (card.leftMargin);
						titleLabel.setLayoutParams(rParams);

						rParams = new LinearLayout.LayoutParams(0,
								LayoutParams.WRAP_CONTENT);
						rParams.rightMargin = (int) (card.rightMargin)
								+ rightDist;
						rParams.weight = 1;
						valueLabel.setLayoutParams(rParams);

						rParams = new LinearLayout.LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.MATCH_PARENT);
						rParams.leftMargin = (int) (card.leftMargin);
						rParams.rightMargin = (int) (card.rightMargin)
								+ rightDist;
						noteLabel.setLayoutParams(rParams);
					} else {
						// Otherwise the line is fixed-width title, flexible value and fixed-width
						// unit; for example with the defaults and a 360 px wide row, the title
						// takes 120 dp and the unit 50 dp, and the value gets whatever is left.
						LinearLayout.LayoutParams rParams = new LinearLayout.LayoutParams(
								(int) (card.titleWidth),
								LayoutParams.MATCH_PARENT);
						rParams.leftMargin = (int) (card.leftMargin);
						titleLabel.setLayoutParams(rParams);

						rParams = new LinearLayout.LayoutParams(0,
								LayoutParams.WRAP_CONTENT);
						rParams.weight = 1;
						valueLabel.setLayoutParams(rParams);

						rParams = new LinearLayout.LayoutParams(
								(int) (card.unitWidth),
								LayoutParams.MATCH_PARENT);
						rParams.rightMargin = (int) (card.rightMargin)
								+ rightDist;
						unitLabel.setLayoutParams(rParams);

						rParams = new LinearLayout.LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);
						// The note is inset by the title width on the left and the unit width on
						// the right, so it sits beneath the value column.
						rParams.leftMargin = (int) (card.titleWidth);
						rParams.rightMargin = (int) (card.unitWidth);
						noteLabel.setLayoutParams(rParams);

					}

					{
						// The row stacks a 0.7-weight line above a 0.3-weight note; both use zero
						// height, so the row's height is split 70 to 30 between them.
						LinearLayout vLayout = this.getLLayout(
								LinearLayout.VERTICAL,
								LayoutParams.MATCH_PARENT);
						vLayout.setMinimumHeight(height);

						LinearLayout hLayout = this.getLLayout(
								LinearLayout.HORIZONTAL, 0);
						LinearLayout.LayoutParams rParams = (LayoutParams) hLayout
								.getLayoutParams();
						rParams.weight = 0.7f;
						hLayout.addView(titleLabel);
						hLayout.addView(valueLabel);
						hLayout.addView(unitLabel);
						vLayout.addView(hLayout);

						rParams = (LayoutParams) noteLabel.getLayoutParams();
						rParams.height = 0;
						rParams.weight = 0.3f;
						vLayout.addView(noteLabel);

						layout.addView(vLayout);

						// Rows with a disclosure arrow get a visible pressed color and an arrow
						// image pinned to the right, centred vertically.
						if (item.accessoryType == CBUICardItemAccessoryType.CBUICardItemAccessory_DisclosureIndicator) {
							lightColor = "#A9A9A9";

							ImageView accessoryImage = new ImageView(this);
							RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);

							rlParams.addRule(RelativeLayout.CENTER_VERTICAL,
									RelativeLayout.TRUE);

							rlParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
									RelativeLayout.TRUE);
							rlParams.rightMargin = (int) (card.rightMargin);

							accessoryImage
									.setBackgroundResource(R.drawable.disclosureimage);

							accessoryImage.setLayoutParams(rlParams);

							layout.addView(accessoryImage);
						}

						LabelHolder holder = new LabelHolder();
						holder.titleLabel = titleLabel;
						holder.noteLabel = noteLabel;
						holder.unitLabel = unitLabel;
						holder.valueLabel = valueLabel;
						itemHolder = holder;
					}
					break;
				}
				case CBUICardItemType_EditBox: {
					CBUICardItemEditBox editItem = (CBUICardItemEditBox) item;

					final EditText edittext;
					// The widget follows the edit type: date and time types get a date-time field,
					// ListView a select field wrapping an EditText, digit password and pinpad a
					// secure PIN field, the single picker a plain EditText and all others the
					// basic field.
					if (editItem.editType == CBUIEditBoxType.CBUIEditBox_DateTimePicker
							|| editItem.editType == CBUIEditBoxType.CBUIEditBox_DatePicker
							|| editItem.editType == CBUIEditBoxType.CBUIEditBox_TimePicker) {
						edittext = new DateTimeEditText(this);
					} else if (editItem.editType == CBUIEditBoxType.CBUIEditBox_ListView) {
						selectEditText = new SelectEditText(this);
						edittext = selectEditText.getEditText();
					} else if (editItem.editType == CBUIEditBoxType.CBUIEditBox_DigitPassword
							|| editItem.editType == CBUIEditBoxType.CBUIEditBox_Pinpad) {
						edittext = new SafePinEditText(this);
					} else if (editItem.editType == CBUIEditBoxType.CBUIEditBox_SignlePicker) {
						edittext = new EditText(this);
					} else {
						edittext = new BasicEditText(this);
					}

					// Confirmation pages centre the entered text and right-align the labels; other
					// pages left-align title and note.
					edittext.setBackgroundColor(getColor("#FFFFFF"));
					// 颜色设置
					if (getPageStyle() == CBTransPageStyle.CBTransPageStyle_Confirmation) {
						// 对齐方式
						titleLabel.setGravity(Gravity.RIGHT
								| Gravity.CENTER_VERTICAL);
						titleLabel.setTextColor(getColor("#868686"));

						unitLabel.setGravity(Gravity.RIGHT
								| Gravity.CENTER_VERTICAL);
						unitLabel.setTextColor(getColor("#757575"));

						noteLabel.setGravity(Gravity.LEFT
								| Gravity.CENTER_VERTICAL);
						noteLabel.setTextColor(getColor("#7e7e7e"));

						edittext.setGravity(Gravity.CENTER);
					} else {
						titleLabel.setGravity(Gravity.LEFT
								| Gravity.CENTER_VERTICAL);
						titleLabel.setTextColor(getColor("#868686"));

						// 单位
						unitLabel.setGravity(Gravity.RIGHT
								| Gravity.CENTER_VERTICAL);
						unitLabel.setTextColor(getColor("#757575"));

						noteLabel.setGravity(Gravity.LEFT
								| Gravity.CENTER_VERTICAL);
						noteLabel.setTextColor(getColor("#7e7e7e"));
					}

					// Emphasised
					if (item.emphasised) {
						edittext.setTextSize(21.0f);
						edittext.setHintTextColor(getColor("#CCCCCC"));
						edittext.setTextColor(getColor("#45865A"));
					} else {
						edittext.setTextColor(getColor("#000000"));
						edittext.setHintTextColor(getColor("#CCCCCC"));
					}

					// FixedLength
					if (editItem.fixedLength <= 0) {
						// The same length rule as setEditBoxWithTag with a fixed length: 0 or less
						// means no limit.
						edittext.setFilters(new InputFilter[] {});
					} else {
						edittext.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
								editItem.fixedLength) });
					}

					{
						// For the ListView type the select wrapper is what gets laid out, while
						// its inner EditText still receives the text, filters and listeners.
						View view;

						if (editItem.editType == CBUIEditBoxType.CBUIEditBox_ListView) {
							view = selectEditText;
						} else {
							view = edittext;
						}

						LinearLayout.LayoutParams rParams = new LinearLayout.LayoutParams(
								(int) (card.titleWidth), LayoutParams.MATCH_PARENT);
						rParams.leftMargin = (int) (card.leftMargin);
						titleLabel.setLayoutParams(rParams);

						rParams = new LinearLayout.LayoutParams(0,
								LayoutParams.MATCH_PARENT);
						rParams.weight = 1.0f;
						view.setLayoutParams(rParams);

						rParams = new LinearLayout.LayoutParams(
								(int) (card.unitWidth), LayoutParams.MATCH_PARENT);
						rParams.rightMargin = (int) (card.rightMargin);

						unitLabel.setLayoutParams(rParams);

						rParams = new LinearLayout.LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.MATCH_PARENT);
						// Unlike the label row, the note here is inset by both title width plus
						// left margin and unit width plus right margin, lining it up with the
						// input field.
						rParams.leftMargin = (int) (card.titleWidth)
								+ (int) (card.leftMargin);
						rParams.rightMargin = (int) (card.unitWidth)
								+ (int) (card.rightMargin);
						noteLabel.setLayoutParams(rParams);
					}

					{
						LinearLayout vLayout = this.getLLayout(
								LinearLayout.VERTICAL,
								LayoutParams.MATCH_PARENT);
						vLayout.setMinimumHeight(height);

						LinearLayout hLayout = this.getLLayout(
								LinearLayout.HORIZONTAL, 0);
						LinearLayout.LayoutParams rParams = (LayoutParams) hLayout
								.getLayoutParams();
						rParams.weight = 0.7f;
						hLayout.addView(titleLabel);

						View view;

						if (editItem.editType == CBUIEditBoxType.CBUIEditBox_ListView) {
							view = selectEditText;
						} else {
							view = edittext;
						}

						hLayout.addView(view);
						hLayout.addView(unitLabel);
						vLayout.addView(hLayout);

						rParams = (LayoutParams) noteLabel.getLayoutParams();
						rParams.height = 0;
						rParams.weight = 0.3f;
						vLayout.addView(noteLabel);

						layout.addView(vLayout);

						if (item.accessoryType == CBUICardItemAccessoryType.CBUICardItemAccessory_DisclosureIndicator) {
							lightColor = "#A9A9A9";

							ImageView accessoryImage = new ImageView(this);
							RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);

							rlParams.addRule(RelativeLayout.CENTER_VERTICAL,
									RelativeLayout.TRUE);

							rlParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
									RelativeLayout.TRUE);
							rlParams.rightMargin = (int) (card.rightMargin);

							accessoryImage
									.setBackgroundResource(R.drawable.disclosureimage);

							accessoryImage.setLayoutParams(rlParams);

							layout.addView(accessoryImage);
						}

						EditBoxHolder holder = new EditBoxHolder();
						holder.titleLabel = titleLabel;
						holder.noteLabel = noteLabel;
						holder.unitLabel = unitLabel;
						holder.editText = edittext;
						itemHolder = holder;
					}

					// TextChanged for CBUICardItemEditBox
					if (editItem.mTextWatcher != null) {
						// An item keeps at most one watcher reference: the one from a previously
						// built view is dropped and a new one is bound to this field.
						edittext.removeTextChangedListener(editItem.mTextWatcher);
						editItem.mTextWatcher = null;
					}

					editItem.mTextWatcher = new TextWatcher() {
						// State shared by the three callbacks: beforeTextChanged and onTextChanged
						// record the edit's position and length and the old text, and
						// afterTextChanged uses them to rewrite amounts.
						private int inputStart;

						private int inputCount;

						private boolean isChanged = false;

						private String inputBefore;

						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
							// Here count is the number of characters inserted, so 0 means the edit
							// only deleted text; afterTextChanged relies on this.
							inputStart = start;
							inputCount = count;

							DLog.d("onTextChanged", "(" + start
									+ " ," + before + ", " + count + ")");
						}

						@Override
						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {
							// The text before the edit is kept because the amount-multiple branch
							// rebuilds the new text from it.
							inputBefore = s.toString();
							inputStart = start;
							inputCount = count;

							DLog.d("beforeTextChanged", "("
									+ start + " ," + after + ", " + count + ")");
						}

						@Override
						public void afterTextChanged(Editable s) {
							// Rewriting the Editable below runs this watcher again from inside the
							// call; the flag makes the nested call skip all formatting, so only
							// the outer call formats and reports the value.
							if (!isChanged) {
								isChanged = true;

								// Amount fields keep the text as an amount with two decimals,
								// formatted after every edit.
								if (editItem.editType == CBUIEditBoxType.CBUIEditBox_Amount_Number) {
									// Amount
									String text = s.toString();

									DLog.d("afterTextChanged",
											text + " length = " + text.length());

									// An emptied field is reset to 0.00, so a bind with a null
									// value also shows 0.00.
									if (text.equals(""))
										s.append("0.00");
									else {
										// With a multiple above 1 the result always ends in 0.00,
										// so only whole tens can be entered.
										if (editItem.amountMultiple > 1) {
											// A deletion drops the last five characters of the old
											// text and appends 0.00: for example 120.00 becomes
											// 10.00, and a three-character result becomes 0.00.
											if (inputCount == 0) {
												// 删除

												if (text.length() == 3) {
													text = "0.00";
												} else {
													text = inputBefore.substring(
															0,
															inputBefore
																	.length() - 5)
															+ "0.00";
												}
											} else {
												// Insertions are handled only once the text is at
												// least four characters long; a value that parses to
												// zero resets to 0.00.
												if (text.length() >= 4) {
													DLog.e("Text", "Text = "
															+ Double.valueOf(text));

													if (Double.valueOf(text) == 0) {
														text = "0.00";
													} else {
														String inputStr = text
																.substring(
																		inputStart,
																		inputStart
																				+ inputCount);

														// 输入
														if (inputBefore.length() == 4) {
															// Typing into 0.00 puts the new digits in front:
															// typing 5 gives 50.00.
															text = inputStr
																	+ inputBefore;
														}

														else if (inputBefore
																.length() >= 4) {
															// Otherwise the new digits go before the last digit
															// and its 0.00: typing 3 into 50.00 gives 5 plus 3
															// plus 0.00, which is 530.00.
															text = inputBefore
																	.substring(
																			0,
																			inputBefore
																					.length() - 4)
																	+ inputStr
																	+ "0.00";
														}
													}
												}
											}

											s.clear();
											s.append(text);
										} else {
											// Without a multiple, dots are stripped and the last
											// two digits become the cents. Typing 5, 3 and 7 from
											// 0.00 goes 0.005 to 0.05, then 0.053 to 0.53, then
											// 0.537 to 5.37; deleting the 7 gives 53 and then
											// 0.53.
											text = text.replace(".", "");
											if (text.length() >= 3) {
												String textBefore = text
														.substring(
																0,
																text.length() - 2);
												// Parsing short integer parts strips leading zeros,
												// so 05 becomes 5 and 00 becomes 0; parts of four or
												// more digits are kept as typed.
												if (textBefore.length() < 4)
													textBefore = (""
															+ Integer
																	.valueOf(textBefore));

												String textAfter = text
														.substring(text.length() - 2);
												text = textBefore + "."
														+ textAfter;
											} else
												text = "0." + text;

											s.clear();
											s.append(text);
										}
									}

								} else if (editItem.editType == CBUIEditBoxType.CBUIEditBox_IDNumber) {
									// IDNumber
									String text = s.toString();

									DLog.d("edittext before Value",
											"length = " + text.length());

									if (text.equals("")) {

									} else {
										int xPostion = text.indexOf("X");
										int dotPostion = text.indexOf(".");

										// When an X is present, everything after the first X is
										// dropped: 12X3 becomes 12X.
										if (xPostion >= 0) {
											if (xPostion < text.length())
												s.replace(0, s.length(),
														text.substring(0,
																xPostion + 1));
											else if (dotPostion >= 0) {
												s.replace(0, s.length(),
														text.replace(".", ""));
											}

										} else {
											// Without an X, a dot in positions 0 to 16 is removed,
											// so 123.4 becomes 1234, while a dot right after
											// seventeen digits turns into a trailing X.
											if (dotPostion >= 0
													&& dotPostion < 17)
												s.replace(0, s.length(),
														text.replace(".", ""));
											else if (dotPostion == 17) {
												s.replace(0,
														s.length(),
														text.replace(".", "")
																+ "X");
											}
										}

										// The result is cut to at most 18 characters.
										if (s.length() > 18)
											s.delete(18, s.length());
									}
								}
								DLog.d("edittext after Value", "length = " + s.length());
								// Every change, formatted or not, is saved on the item and
								// reported to the valueChangedWithTag hook, which subclasses
								// override to react to input.
								editItem.value = s.toString();
								valueChangedWithTag(editItem.tag, s.toString());

								isChanged = false;
							}
						}
					};
					edittext.addTextChangedListener(editItem.mTextWatcher);

					// An alert note gets the alert background when built; the bind step sets it
					// again.
					if (editItem.noteStyle == CBUINoteStyle.CBUINoteStyle_Alert) {
						noteLabel.setBackgroundColor(getColor("#CD1500"));
					}

					if (editItem.editType == CBUIEditBoxType.CBUIEditBox_Amount) {
						edittext.setInputType(InputType.TYPE_CLASS_NUMBER
								| InputType.TYPE_NUMBER_FLAG_DECIMAL);
					} else if (editItem.editType == CBUIEditBoxType.CBUIEditBox_DigitPassword_Pinpad) {
						// These types block the soft keyboard with TYPE_NULL and instead react to
						// a finished touch: editing is stopped and the pinpad hook or the picker
						// is opened; returning false lets the touch reach the field.
						edittext.setInputType(InputType.TYPE_NULL);
						edittext.setOnTouchListener(new OnTouchListener() {

							@Override
							public boolean onTouch(View v, MotionEvent event) {
								if (event.getAction() == MotionEvent.ACTION_UP) {
									stopEditing();
									devicePinpad(v);
								}
								return false;
							}
						});
					} else if (editItem.editType == CBUIEditBoxType.CBUIEditBox_SignlePicker) {
						edittext.setInputType(InputType.TYPE_NULL);
						edittext.setOnTouchListener(new OnTouchListener() {

							@Override
							public boolean onTouch(View v, MotionEvent event) {
								if (event.getAction() == MotionEvent.ACTION_UP) {
									stopEditing();
									showPicker(v, item.tag);
								}
								return false;
							}
						});
					} else if (editItem.editType == CBUIEditBoxType.CBUIEditBox_Amount_Number) {
						edittext.setInputType(InputType.TYPE_CLASS_NUMBER
								| InputType.TYPE_NUMBER_FLAG_DECIMAL);
					} else if (editItem.editType == CBUIEditBoxType.CBUIEditBox_Number) {
						edittext.setInputType(InputType.TYPE_CLASS_NUMBER
								| InputType.TYPE_NUMBER_FLAG_SIGNED);
					} else if (editItem.editType == CBUIEditBoxType.CBUIEditBox_Password) {
						edittext.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_PASSWORD);
						edittext.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
					} else if (editItem.editType == CBUIEditBoxType.CBUIEditBox_Phone) {
						// Phone and card number fields accept only the ten digits through their
						// key listener.
						edittext.setKeyListener(DigitsKeyListener
								.getInstance("0123456789"));
					} else if (editItem.editType == CBUIEditBoxType.CBUIEditBox_DigitPassword) {
						// Plain text input shown masked
						edittext.setInputType(InputType.TYPE_CLASS_TEXT);
						edittext.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
					} else if (editItem.editType == CBUIEditBoxType.CBUIEditBox_DateTimePicker) {
						if (edittext instanceof DateTimeEditText) {
							((DateTimeEditText) edittext).selectType = SelectType.SelectType_DateTime;
						}
					} else if (editItem.editType == CBUIEditBoxType.CBUIEditBox_DatePicker) {
						if (edittext instanceof DateTimeEditText) {
							((DateTimeEditText) edittext).selectType = SelectType.SelectType_Date;
						}
					} else if (editItem.editType == CBUIEditBoxType.CBUIEditBox_TimePicker) {
						if (edittext instanceof DateTimeEditText) {
							((DateTimeEditText) edittext).selectType = SelectType.SelectType_Time;
						}
					} else if (editItem.editType == CBUIEditBoxType.CBUIEditBox_ListView) {
						// The drop-down is filled with ten generated entries keyed by text.
						List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < 10; i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("text", "下拉 --" + i);

							listData.add(map);
						}
						selectEditText.setListData(listData);
					} else if (editItem.editType == CBUIEditBoxType.CBUIEditBox_CardNumber) {
						edittext.setKeyListener(DigitsKeyListener
								.getInstance("0123456789"));
					} else if (editItem.editType == CBUIEditBoxType.CBUIEditBox_IDNumber) {
						edittext.setKeyListener(DigitsKeyListener
								.getInstance("0123456789.Xx"));
					} else if (editItem.editType == CBUIEditBoxType.CBUIEditBox_Pinpad) {
						// The pinpad mode comes from the native layer: in the PINPAD_MODEL_LIANDI
						// mode a tap opens devicePinpad with the mode, in the PINPAD_MODEL_ICR
						// mode the field takes masked text, and any other mode leaves the secure
						// field's defaults.
						int ret = HXCBCommonJNI.share().transPinpadMode();
						if (ret == CBGlobal.PINPAD_MODEL_LIANDI) {
							edittext.setInputType(InputType.TYPE_NULL);
							edittext.setOnTouchListener(new OnTouchListener() {

								@Override
								public boolean onTouch(View v, MotionEvent event) {
									if (event.getAction() == MotionEvent.ACTION_UP) {
										stopEditing();
										devicePinpad(ret, v);
									}
									return false;
								}
							});

						} else if (ret == CBGlobal.PINPAD_MODEL_ICR) {
							edittext.setInputType(InputType.TYPE_CLASS_TEXT);
							edittext.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
						}
					}
					break;
				}
				case CBUICardItemType_CheckBox: {
					normalColor = "#FFFFFF";
					lightColor = "#FFFFFF";
					// A 35 dp right inset keeps the title and note clear of the toggle image drawn
					// at the right edge.
					int rightDist = dpToPx(35);

					titleLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					titleLabel.setTextColor(getColor("#343434"));
					noteLabel.setGravity(Gravity.TOP | Gravity.LEFT);
					noteLabel.setTextColor(getColor("#777777"));

					// 设置宽度
					{
						LinearLayout.LayoutParams rParams = new LinearLayout.LayoutParams(
								0, LayoutParams.MATCH_PARENT);
						rParams.leftMargin = (int) (card.leftMargin);
						rParams.rightMargin = (int) (card.rightMargin)
								+ rightDist;
						rParams.weight = 1;

						titleLabel.setLayoutParams(rParams);

						rParams = new LinearLayout.LayoutParams(0,
								LayoutParams.MATCH_PARENT);
						rParams.leftMargin = (int) (card.leftMargin);
						rParams.rightMargin = (int) (card.rightMargin)
								+ rightDist;
						rParams.weight = 1;

						noteLabel.setLayoutParams(rParams);
					}

					{
						LinearLayout vLayout = this.getLLayout(
								LinearLayout.VERTICAL,
								LayoutParams.MATCH_PARENT);
						vLayout.setMinimumHeight(height);

						LinearLayout hLayout = this.getLLayout(
								LinearLayout.HORIZONTAL, 0);

						LinearLayout.LayoutParams rParams = (LayoutParams) hLayout
								.getLayoutParams();
						rParams.weight = 0.7f;
						hLayout.addView(titleLabel);
						vLayout.addView(hLayout);

						hLayout = this.getLLayout(LinearLayout.HORIZONTAL, 0);
						rParams = (LayoutParams) hLayout.getLayoutParams();
						rParams.weight = 0.3f;
						hLayout.addView(noteLabel);
						vLayout.addView(hLayout);
						layout.addView(vLayout);

						ImageView accessoryImage = new ImageView(this);

						RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);

						rlParams.addRule(RelativeLayout.CENTER_VERTICAL,
								RelativeLayout.TRUE);

						rlParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
								RelativeLayout.TRUE);
						// The toggle image is offset by the activity-wide rightMargin field, not
						// by the card's margin.
						rlParams.rightMargin = (int) (rightMargin);

						accessoryImage.setLayoutParams(rlParams);

						layout.addView(accessoryImage);

						CheckBoxHolder holder = new CheckBoxHolder();
						holder.titleLabel = titleLabel;
						holder.noteLabel = noteLabel;
						holder.accessoryImage = accessoryImage;
						itemHolder = holder;
					}

					break;
				}
				case CBUICardItemType_Button: {
					CBUICardItemButton btnItem = (CBUICardItemButton) item;

					Button btn = new Button(this);

					LinearLayout.LayoutParams rParams = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT);

					btn.setMinimumHeight(height);
					btn.setLayoutParams(rParams);
					btn.setTextSize(17.0f);
					btn.setTextColor(getColor("#FFFFFF"));

					// The button's listener is fixed when the view is built; the bind step only
					// sets the title.
					btn.setOnClickListener(btnItem.listener);

					// Confirmation pages use one pair of normal and pressed colors, all other
					// pages another; the pair becomes the button's state-list background below.
					if (getPageStyle() == CBTransPageStyle.CBTransPageStyle_Confirmation) {
						normalColor = "#DD4929";
						lightColor = "#DD0C11";
					} else {
						normalColor = "#4B89BA";
						lightColor = "#2E6DBA";
					}

					layout.addView(btn);

					ButtonHolder holder = new ButtonHolder();
					holder.button = btn;
					itemHolder = holder;
					break;
				}
				// Images sit centred in a transparent row at the size given to
				// createImageWithImage; the image itself is set as the view's background during
				// binding.
				case CBUICardItemType_Image: {
					normalColor = "#00000000";
					lightColor = "#00000000";

					{
						RelativeLayout rLayout = new RelativeLayout(this);
						RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);
						rLayout.setLayoutParams(rParams);

						CBUICardItemImage imageItem = (CBUICardItemImage) item;

						ImageView imageView = new ImageView(this);
						RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
								imageItem.size.width, imageItem.size.height);
						rlParams.addRule(RelativeLayout.CENTER_IN_PARENT,
								RelativeLayout.TRUE);

						rLayout.addView(imageView, rlParams);

						layout.addView(rLayout);

						ImageViewHolder holder = new ImageViewHolder();
						holder.imageView = imageView;
						itemHolder = holder;
					}

					break;
				}
				case CBUICardItemType_Custom: {
					normalColor = "#FFFFFF";
					lightColor = "#FFFFFF";

					CBUICardItemCustom customItem = (CBUICardItemCustom) item;

					LinearLayout vLayout = this.getLLayout(
							LinearLayout.VERTICAL, LayoutParams.MATCH_PARENT);
					vLayout.setMinimumHeight(height);

					// One line per entry in listData, each with a 0.8-weight title and 1.2-weight
					// value, so the value gets 60 percent of the width.
					for (int i = 0; i < customItem.listData.size(); i++) {
						LinearLayout hLayout = this.getLLayout(
								LinearLayout.HORIZONTAL, 0);
						// Each line is at least a quarter of the row height, so up to four lines
						// fit in the row's minimum height.
						hLayout.setMinimumHeight(height / 4);
						LinearLayout.LayoutParams rParams = (LayoutParams) hLayout
								.getLayoutParams();
						rParams.weight = 1.0f;

						TextView title = new TextView(this);
						title.setTextSize(17.0f);
						TextView value = new TextView(this);
						value.setTextSize(17.0f);

						rParams = new LinearLayout.LayoutParams(0,
								LayoutParams.MATCH_PARENT);
						rParams.leftMargin = (int) (card.leftMargin);
						rParams.weight = 0.8f;
						title.setLayoutParams(rParams);
						hLayout.addView(title);

						rParams = new LinearLayout.LayoutParams(0,
								LayoutParams.MATCH_PARENT);
						rParams.rightMargin = (int) (card.rightMargin);
						rParams.weight = 1.2f;
						value.setLayoutParams(rParams);
						hLayout.addView(value);

						Object object = customItem.listData.get(i);

						// Entries that are not CustomObject instances leave their title and value
						// empty.
						if (object instanceof CBUICardItemCustom.CustomObject) {
							CBUICardItemCustom.CustomObject customObject = (CBUICardItemCustom.CustomObject) object;

							title.setText(customObject.title);
							title.setTextColor(customObject.titleColor);
							value.setText(customObject.value);
							value.setTextColor(customObject.valueColor);
						}

						// 对齐方式
						if (getPageStyle() == CBTransPageStyle.CBTransPageStyle_Confirmation) {
							title.setGravity(Gravity.LEFT | Gravity.CENTER);
							value.setGravity(Gravity.RIGHT | Gravity.CENTER);
						} else {
							// 对齐方式
							title.setGravity(Gravity.LEFT | Gravity.CENTER);
							value.setGravity(Gravity.LEFT | Gravity.CENTER);
						}

						vLayout.addView(hLayout);

						// The holder only carries the colors, since custom rows have nothing to
						// rebind.
						itemHolder = new CBItemHolder();
					}
					layout.addView(vLayout);
					break;
				}
				default:
					break;
				}
			}

			// Holder colors, section and row, and the holder itself are recorded so that setters
			// and setEditBoxWithTag can find and resize the on-screen row later.
			itemHolder.normalColor = normalColor;
			itemHolder.lightColor = lightColor;
			layout.setTag(itemHolder);

			item.indexPath.section = section;
			item.indexPath.row = row;
			item.objectHolder = itemHolder;

			// The row itself is transparent; only its first child gets the colored, rounded
			// background below.
			layout.setBackgroundColor(Color.parseColor("#00000000"));
			layout.setPadding(dpToPx(10), 0, dpToPx(10), 0);

			// Setting pages use full-width rows with square corners.
			if (getPageStyle() == CBTransPageStyle.CBTransPageStyle_Setting) {
				layout.setPadding(0, 0, 0, 0);
				mRadius = 0;
			}

			convertView = layout;

			// setBackground exists from API 16 only, so older devices use setBackgroundDrawable;
			// both receive the same state-list drawable.
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
				((ViewGroup) convertView)
						.getChildAt(0)
						.setBackgroundDrawable(
								getDrawable(
										getVisibleCard(section)
												.visibleItemCount(),
										section, row, getColor(itemHolder.normalColor),
										getColor(itemHolder.lightColor), mRadius));
			} else {
				((ViewGroup) convertView)
						.getChildAt(0)
						.setBackground(
								getDrawable(
										getVisibleCard(section)
												.visibleItemCount(),
										section, row, getColor(itemHolder.normalColor),
										getColor(itemHolder.lightColor), mRadius));
			}

			// Separate Line
			if (!isLastChild && item.separateLine) {
				// A 1 dp separator is drawn at the bottom, inset 5 dp from the left, except on the
				// last row of a card or when the item turns its line off.
				ImageView lineView = new ImageView(this);
				lineView.setBackgroundResource(R.drawable.one_px_image);

				{
					RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, dpToPx(1));

					rlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
							RelativeLayout.TRUE);

					rlParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
							RelativeLayout.TRUE);
					rlParams.leftMargin = dpToPx(5);

					((ViewGroup) convertView).addView(lineView, rlParams);
				}
			}
		} else {
			// A reused view brings its holder back from its tag; one without a holder is returned
			// unchanged.
			itemHolder = (CBItemHolder) convertView.getTag();
			if (itemHolder == null)
				return convertView;
		}

		// The bind phase runs for new and reused views and copies the item's current strings and
		// state into the holder's views.
		switch (item.type) {
		case CBUICardItemType_SuccessMessage:
		case CBUICardItemType_ErrorMessage:
		case CBUICardItemType_AlertMessage:
		case CBUICardItemType_NoteMessage: {
			MessageHolder holder = (MessageHolder) itemHolder;
			CBUICardItemMessage msgItem = (CBUICardItemMessage) item;

			// Empty messages hide their label; nothing here shows it again.
			if (msgItem.title == null || msgItem.title.length() == 0) {
				holder.titleLabel.setVisibility(View.GONE);
			}

			if (msgItem.message == null || msgItem.message.length() == 0) {
				holder.noteLabel.setVisibility(View.GONE);
			}

			holder.titleLabel.setText(msgItem.title);
			holder.noteLabel.setText(msgItem.message);

			break;
		}
		case CBUICardItemType_Header: {
			HeaderHolder holder = (HeaderHolder) itemHolder;
			CBUICardItemHeader headerItem = (CBUICardItemHeader) item;

			holder.titleLabel.setText(headerItem.title);
			break;
		}
		case CBUICardItemType_Label: {
			LabelHolder holder = (LabelHolder) itemHolder;
			CBUICardItemLabel labelItem = (CBUICardItemLabel) item;

			// On Setting pages the value label is shown or hidden by whether it has text, and the
			// unit label is always hidden.
			if (getPageStyle() == CBTransPageStyle.CBTransPageStyle_Setting) {
				if (labelItem.note == null || labelItem.note.length() == 0) {
					holder.noteLabel.setVisibility(View.GONE);
				}

				if (labelItem.value == null || labelItem.value.length() == 0) {
					holder.valueLabel.setVisibility(View.GONE);
				} else {
					holder.valueLabel.setVisibility(View.VISIBLE);
				}

				holder.unitLabel.setVisibility(View.GONE);

			} else {
				// Without a unit, the value label's right margin is set to the card margin plus
				// the arrow space, which makes up for the hidden unit label's margin.
				if (labelItem.unit == null || labelItem.unit.length() == 0) {
					holder.unitLabel.setVisibility(View.GONE);

					LinearLayout.LayoutParams rParams = (LinearLayout.LayoutParams) holder.valueLabel
							.getLayoutParams();

					int rightDist = dpToPx(20);
					if (item.accessoryType != CBUICardItemAccessoryType.CBUICardItemAccessory_DisclosureIndicator)
						rightDist = 0;

					{
						if (getPageStyle() == CBTransPageStyle.CBTransPageStyle_Confirmation) {
							rParams.rightMargin = (int) (card.rightMargin + rightDist);
						} else {
							rParams.rightMargin = (int) (card.rightMargin
									+ rightDist);
						}
					}
				}

				if (labelItem.note == null || labelItem.note.length() == 0) {
					holder.noteLabel.setVisibility(View.GONE);
				}
			}

			if (labelItem.noteStyle == CBUINoteStyle.CBUINoteStyle_Alert) {
				holder.noteLabel.setBackgroundColor(getColor("#CD1500"));
			}

			holder.titleLabel.setText(labelItem.title);
			holder.valueLabel.setText(labelItem.value);
			holder.unitLabel.setText(labelItem.unit);
			holder.noteLabel.setText(labelItem.note);

			break;
		}
		case CBUICardItemType_EditBox: {
			EditBoxHolder holder = (EditBoxHolder) itemHolder;
			final CBUICardItemEditBox editItem = (CBUICardItemEditBox) item;

			// An empty title is made invisible, not gone, so it still takes its width and keeps
			// the input field aligned with other rows.
			if (editItem.title == null || editItem.title.length() == 0) {
				holder.titleLabel.setVisibility(View.INVISIBLE);
			}

			if (editItem.unit == null || editItem.unit.length() == 0) {
				holder.unitLabel.setVisibility(View.GONE);
			}

			// Without a note, the field gets the card's right margin.
			if (editItem.note == null || editItem.note.length() == 0) {
				holder.noteLabel.setVisibility(View.GONE);

				LinearLayout.LayoutParams rParams = (LinearLayout.LayoutParams) holder.editText
						.getLayoutParams();
				rParams.rightMargin = (int) (card.rightMargin);
			}

			if (editItem.noteStyle == CBUINoteStyle.CBUINoteStyle_Alert) {
				holder.noteLabel.setBackgroundColor(getColor("#CD1500"));
			}

			holder.titleLabel.setText(editItem.title);
			holder.unitLabel.setText(editItem.unit);
			holder.noteLabel.setText(editItem.note);
			// Setting the text runs the watcher built above, so binding calls valueChangedWithTag
			// and formats amounts, and an empty amount turns into 0.00.
			holder.editText.setText(editItem.value);
			holder.editText.setHint(editItem.placeHolder);

			// A single picker with a non-empty list shows the entry at selectIndex in place of the
			// stored value.
			if (editItem.editType == CBUIEditBoxType.CBUIEditBox_SignlePicker) {
				if (editItem.signleArray != null && editItem.signleArray.size() > 0) {
					holder.editText
							.setText(editItem.signleArray.get(editItem.selectIndex));
				}
			}

			// Every secure PIN field is set to encrypt its input and gets a fixed note text.
			if (holder.editText instanceof SafePinEditText) {
				final SafePinEditText pinEditText = (SafePinEditText) holder.editText;
				pinEditText.setNoteText("银行安全输入");

				pinEditText.setEncryptInput(true);

				// For digit passwords, finishing with any input computes the PIN block from the
				// key material stored by the encrypting setEditBoxWithTag overload and saves it on
				// the item.
				if (editItem.editType == CBUIEditBoxType.CBUIEditBox_DigitPassword) {
					pinEditText
							.setOnEndEditingListener(new SafePinEditText.OnEndEditingListener() {
								@Override
								public void finishEditing() {
									DLog.d("finishEditing",
											"设置回调" + pinEditText.getText().toString().length());

									if (pinEditText.getText().toString().length() > 0) {
										editItem.pinpadPinblock = pinEditText.getPinBlock(
												editItem.pinpadWorkingKey,
												editItem.pinpadKeyDiv, editItem.pinpadPan);

										DLog.d("pinblock", "pinblock = "
												+ editItem.pinpadPinblock);
									}
								}
							});
				} else if (editItem.editType == CBUIEditBoxType.CBUIEditBox_Pinpad) {
					// For pinpad fields the native pin-pad mode chooses the handler: mode 1
					// computes the PIN block in the same way, mode 2 hands control to devicePinpad
					// when the native mode is PINPAD_MODEL_ICR, and any other mode adds no
					// listener.
					if (commonJNI.transGetPinPadMode() == 1) {
						pinEditText
								.setOnEndEditingListener(new SafePinEditText.OnEndEditingListener() {

									@Override
									public void finishEditing() {
										DLog.d("finishEditing",
												"设置回调"
														+ pinEditText.getText()
																.toString().length());

										if (pinEditText.getText().toString()
												.length() > 0) {
											editItem.pinpadPinblock = pinEditText
													.getPinBlock(
															editItem.pinpadWorkingKey,
															editItem.pinpadKeyDiv,
															editItem.pinpadPan);

											DLog.d("pinblock", "pinblock = "
													+ editItem.pinpadPinblock);
										}
									}
								});
					} else if (commonJNI.transGetPinPadMode() == 2) {
						pinEditText
								.setOnEndEditingListener(new SafePinEditText.OnEndEditingListener() {

									@Override
									public void finishEditing() {
										int ret = HXCBCommonJNI.share()
												.transPinpadMode();
										if (ret == CBGlobal.PINPAD_MODEL_ICR) {
											devicePinpad(ret, pinEditText);
										}
									}
								});
					}
				}
			}

			// The cursor is moved to the end of a non-empty value so further typing appends.
			if (editItem.value != null && editItem.value.length() > 0) {
				holder.editText.setSelection(editItem.value.length());
			}

			break;
		}
		case CBUICardItemType_CheckBox: {
			CheckBoxHolder holder = (CheckBoxHolder) itemHolder;
			CBUICardItemCheckBox checkItem = (CBUICardItemCheckBox) item;

			if (checkItem.note == null || checkItem.note.length() == 0) {
				holder.noteLabel.setVisibility(View.GONE);
			}

			// The toggle image follows the item's checked flag on each bind.
			if (checkItem.checked) {
				holder.accessoryImage
						.setBackgroundResource(R.drawable.settings_toggleon);
			} else {
				holder.accessoryImage
						.setBackgroundResource(R.drawable.settings_toggleoff);
			}

			holder.titleLabel.setText(checkItem.title);
			holder.noteLabel.setText(checkItem.note);
			break;
		}
		case CBUICardItemType_Button: {
			ButtonHolder holder = (ButtonHolder) itemHolder;
			CBUICardItemButton btnItem = (CBUICardItemButton) item;

			holder.button.setText(btnItem.title);
			break;
		}
		case CBUICardItemType_Image: {
			ImageViewHolder holder = (ImageViewHolder) itemHolder;
			CBUICardItemImage imageItem = (CBUICardItemImage) item;

			holder.imageView.setBackgroundResource(imageItem.imageId);
			break;
		}
		case CBUICardItemType_Custom: {

			break;
		}
		default:
			break;
		}

		return convertView;
	}

	@Override
	public int sectionType(TableView tableView, int section) {
		// Each section reports its own index as its type, which stays within the 100 types
		// declared below only while a page has at most 100 visible cards.
		return section;
	}

	@Override
	public int sectionTypeCount(TableView tableView) {
		return 100;
	}

	@Override
	public int cellType(TableView tableView, int section, int row) {
		// Gives every row position on the page its own type id by counting the visible rows of
		// earlier sections; with sections of 3 and 2 visible rows, section 1 row 1 gets 3 plus 1,
		// which is 4.
		DLog.d("CBTransBaseActivity", "section = " + section + " row =" + row);
		int cellTypeId = 0;

		for (int i = 0; i < section; i++) {
			cellTypeId += getVisibleCard(i).visibleItemCount();
		}
		return cellTypeId + row;
	}

	@Override
	public int cellTypeCount(TableView tableView) {
		// The ids from cellType stay below this count only while the page has fewer than 1000
		// visible rows.
		return 1000;
	}

	@Override
	public View viewForHeaderInSection(TableView tableView, int section,
			boolean isExpanded, View convertView, ViewGroup parent, int height) {
		// Section headers are blank spacers except on Setting pages, which add a bottom-aligned
		// title label and keep a holder for it.
		SectionHolder itemHolder = null;
		CBUICard card = getVisibleCard(section);

		if (convertView == null) {
			LinearLayout layout = new LinearLayout(this);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					LayoutParams.MATCH_PARENT, height);
			layout.setLayoutParams(params);

			if (card != null) {

				RelativeLayout rLayout = new RelativeLayout(this);
				ViewGroup.LayoutParams rParams = new ViewGroup.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				rLayout.setMinimumHeight(height);
				rLayout.setBackgroundColor(Color.parseColor("#00000000"));
				rLayout.setLayoutParams(rParams);

				if (getPageStyle() == CBTransPageStyle.CBTransPageStyle_Setting) {
					TextView titleLabel = new TextView(this);
					titleLabel.setTextSize(15.0f);
					titleLabel.setTextColor(getColor("#959595"));
					titleLabel.setGravity(Gravity.LEFT | Gravity.BOTTOM);
					{
						RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.MATCH_PARENT);
						rlParams.leftMargin = (int) (card.leftMargin);
						titleLabel.setLayoutParams(rlParams);
					}
					rLayout.addView(titleLabel);

					itemHolder = new SectionHolder();
					itemHolder.titleLabel = titleLabel;
					layout.setTag(itemHolder);
				}
				layout.addView(rLayout);

				convertView = layout;
			}
		} else {
			// A reused header without a holder, as on non-Setting pages, is returned without
			// binding.
			itemHolder = (SectionHolder) convertView.getTag();
		}

		if (itemHolder != null) {
			if (getPageStyle() == CBTransPageStyle.CBTransPageStyle_Setting) {
				itemHolder.titleLabel.setText(card.title);
			}
		}
		return convertView;
	}

	@Override
	public int heightForHeaderInSection(TableView tableView, int section) {
		CBUICard card = getVisibleCard(section);
		// Headers are 12 dp, or 30 dp on Setting pages to make room for the title, plus the card's
		// top margin in pixels; with a zero top margin a Normal header is just 12 dp.
		int height = 12;

		if (getPageStyle() == CBTransPageStyle.CBTransPageStyle_Setting) {
			height = 30;
		}
		return dpToPx(height) + (int) card.topMargin;
	}

	@Override
	public int heightForRowAtIndexPath(TableView tableView, int section,
			int row) {
		CBUICard card = getVisibleCard(section);
		// The section and row must address a visible item, since both lookups are used without
		// checks.
		CBUICardItem item = card.getVisibleItem(row);

		// Heights start at 40 dp and are adjusted per type: messages 100, custom rows 80, while
		// labels, edit boxes and check boxes add extra for a note and emphasis.
		int height = 40;
		switch (item.type) {
		case CBUICardItemType_SuccessMessage: {

			height = 100;
			break;
		}
		case CBUICardItemType_ErrorMessage: {
			height = 100;
			break;
		}
		case CBUICardItemType_AlertMessage: {

			height = 100;
			break;
		}
		case CBUICardItemType_Header: {

			height = height + 0;
			break;
		}
		case CBUICardItemType_Label: {
			CBUICardItemLabel labelItem = (CBUICardItemLabel) item;
			if (labelItem.note != null && labelItem.note.length() > 0)
				height = height + 20;

			if (item.emphasised)
				height = height + 10;

			break;
		}
		case CBUICardItemType_EditBox: {
			CBUICardItemEditBox editItem = (CBUICardItemEditBox) item;
			if (editItem.note != null && editItem.note.length() > 0)
				height = height + 20;

			if (item.emphasised)
				height = height + 10;

			// Edit boxes always get 10 dp more; one with a note and emphasis comes to 40 plus 20
			// plus 10 plus 10, which is 80 dp.
			height = height + 10;
			break;
		}
		case CBUICardItemType_CheckBox:
			height = height + 20;

			if (item.emphasised)
				height = height + 10;

			break;
		case CBUICardItemType_Button:
			height = height + 0;
			break;
		case CBUICardItemType_NoteMessage: {

			height = 100;
			break;
		}
		case CBUICardItemType_Custom:
			height = 80;
			break;
		default:
			break;

		}

		// The dp total is converted to pixels before the item's delta is added, so the delta is in
		// pixels.
		return dpToPx(height) + (int) item.deltaHeight;
	}

	@Override
	public boolean didSelectRowAtIndexPath(TableView tableView, View convertView, int section, int row, 
			long id) {
		// A tap on a check box flips its model flag, updates the toggle image of a built row and
		// calls the item's listener; a tap on a row with a disclosure arrow calls its
		// selectAction. False is always returned.
		CBUICard card = getVisibleCard(section);
		CBUICardItem item = card.getVisibleItem(row);

		if (item.type == CBUICardItemType.CBUICardItemType_CheckBox) {
			CBUICardItemCheckBox checkBoxItem = (CBUICardItemCheckBox) item;
			checkBoxItem.checked = !checkBoxItem.checked;

			if (item.objectHolder instanceof CheckBoxHolder) {
				CheckBoxHolder holder = (CheckBoxHolder) item.objectHolder;

				if (checkBoxItem.checked) {
					holder.accessoryImage
							.setBackgroundResource(R.drawable.settings_toggleon);
				} else {
					holder.accessoryImage
							.setBackgroundResource(R.drawable.settings_toggleoff);
				}
			}

			if (checkBoxItem.listener != null) {
				checkBoxItem.listener.onClick(convertView);
			}
		}

		if (item.accessoryType == CBUICardItemAccessoryType.CBUICardItemAccessory_DisclosureIndicator) {
			if (item.selectAction != null) {
				item.selectAction.onClick(convertView);
			}
		}

		return false;
	}

	@Override
	public boolean isChildSelectable(TableView tableView, int section, int row) {
		return true;
	}

	// LinearLayout
	public LinearLayout getLLayout(int orientation, int height) {
		// Width fills the parent and height is as given; callers pass 0 together with a weight so
		// the parent layout shares out the height.
		LinearLayout LLayout = new LinearLayout(this);
		LinearLayout.LayoutParams rParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, height);
		LLayout.setLayoutParams(rParams);
		LLayout.setOrientation(orientation);
		return LLayout;
	}

	// GradientDrawable
	public Drawable getDrawable(int childrenCount, int groupPosition,
			int childPosition, int bgColor, int lighitColor, float radius) {
		Drawable backgroundDrawable;
		int[] defaultColor = {bgColor, bgColor};
		int[] pressColor = {lighitColor, lighitColor};
		int strokeColor = Color.parseColor("#00000000");

		// Rounds corners by the row's place in its card: a single row gets all four, the first row
		// the top pair, the last row the bottom pair, and middle rows none. With three visible
		// rows, rows 0, 1 and 2 get top, none and bottom.
		if (childrenCount == 1) {
			backgroundDrawable = new UITableCellDrawable(radius, radius,
					defaultColor, pressColor, strokeColor);
		} else if (childPosition == 0) {
			backgroundDrawable = new UITableCellDrawable(radius, 0, defaultColor,
					pressColor, strokeColor);
		} else if (childPosition + 1 == childrenCount) {
			backgroundDrawable = new UITableCellDrawable(0, radius, defaultColor,
					pressColor, strokeColor);
		} else {
			backgroundDrawable = new UITableCellDrawable(0, 0, defaultColor,
					pressColor, strokeColor);
		}

		// The inset wrapper uses zero insets on every side, so it draws exactly as the state list
		// it wraps.
		return new InsetDrawable(backgroundDrawable, 0, 0, 0, 0);
	}

	/**
	 * Rounds all four corners, for a view that stands alone.
	 */
	public Drawable getDrawable(int bgColor, int lighitColor, float radius) {

		Drawable backgroundDrawable;
		int[] defaultColor = {bgColor, bgColor};
		int[] pressColor = {lighitColor, lighitColor};
		int strokeColor = Color.parseColor("#00000000");

		backgroundDrawable = new UITableCellDrawable(radius, radius,
				defaultColor, pressColor, strokeColor);

		return new InsetDrawable(backgroundDrawable, 0, 0, 0, 0);
	}

	/**
	 * Holders keep each row's child views so the bind step and the setters can reach them; the
	 * colors are stored as hex strings and parsed when the background is made.
	 */
	class CBItemHolder {
		String normalColor = "#FFFFFF";
		String lightColor = "#FFFFFF";
	}

	class MessageHolder extends CBItemHolder {
		TextView noteLabel;
		TextView titleLabel;
	}

	/**
	 * Used only by section headers, which need no background colors.
	 */
	class SectionHolder {
		TextView titleLabel;
	}

	class HeaderHolder extends CBItemHolder {
		TextView titleLabel;
	}

	class EditBoxHolder extends CBItemHolder {
		public TextView unitLabel;
		public TextView noteLabel;
		public TextView titleLabel;
		public EditText editText;
	}

	class LabelHolder extends CBItemHolder {
		public TextView unitLabel;
		public TextView noteLabel;
		public TextView titleLabel;
		public TextView valueLabel;
	}

	class CheckBoxHolder extends CBItemHolder {
		public ImageView accessoryImage;
		public TextView noteLabel;
		public TextView titleLabel;
	}

	class ButtonHolder extends CBItemHolder {
		public Button button;
	}

	class ImageViewHolder extends CBItemHolder {
		public ImageView imageView;
	}

	/**
	 * Two states: the first entry matches any state that is not pressed and the second matches
	 * pressed, so the normal colors show until the row is touched.
	 */
	class UITableCellDrawable extends StateListDrawable {

		public UITableCellDrawable(float topRadius, float bottomRadius,
				int[] colorDefault, int[] colorPressed, int borderColor) {

			addState(new int[]{-android.R.attr.state_pressed},
					createGradientDrawable(topRadius, bottomRadius,
							colorDefault, borderColor));
			addState(new int[]{android.R.attr.state_pressed},
					createGradientDrawable(topRadius, bottomRadius,
							colorPressed, borderColor));

		}

		private GradientDrawable createGradientDrawable(float topRadius,
				float bottomRadius, int[] color, int borderColor) {

			GradientDrawable gradientDrawable = new GradientDrawable(
					GradientDrawable.Orientation.TOP_BOTTOM, color);
			gradientDrawable.setShape(GradientDrawable.RECTANGLE);
			// The gradient radius only matters for radial gradients; this one is linear top to
			// bottom, and with both colors equal it draws a solid fill.
			gradientDrawable.setGradientRadius(270f);

			gradientDrawable.setCornerRadii(getRadius(topRadius, bottomRadius));
			return gradientDrawable;
		}

		private float[] getRadius(float top, float bottom) {
			// GradientDrawable takes an x and y radius for each corner in the order top-left,
			// top-right, bottom-right, bottom-left, so the first four values round the top and the
			// last four the bottom.
			return new float[]{top, top, top, top, bottom, bottom, bottom,
					bottom};
		}
	}

}
