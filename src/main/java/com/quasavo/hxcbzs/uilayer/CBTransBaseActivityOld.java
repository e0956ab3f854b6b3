/*
 * Builds form-like pages as an expandable list of cards, where each card is a group and each
 * visible item in it is a child row. A subclass describes a page in this order:
 * createPageWithStyle, then the create* methods to append cards and items to the shared mCards
 * list, then the set*WithTag methods to adjust them by tag, then refreshPage to redraw.
 * CBTransAdapter reads mCards through visibleCardsCount and getVisibleCard, so hidden cards drop
 * out of the positions the list sees. getChildView builds each row's views from the item type and
 * the page style. Typed text flows back through a per-row TextWatcher into the item's value and
 * then into the valueChangedWithTag hook.
 */
package com.quasavo.hxcbzs.uilayer;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.quasavo.hxcbzs.R;
import com.quasavo.hxcbzs.custom.control.eidttext.BasicEditText;
import com.quasavo.hxcbzs.custom.control.eidttext.DateTimeEditText;
import com.quasavo.hxcbzs.custom.control.eidttext.DateTimeEditText.SelectType;
import com.quasavo.hxcbzs.custom.control.eidttext.SelectEditText;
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
import com.quasavo.hxcbzs.trans.model.CBUICardItemCustom.CustomObject;
import com.quasavo.hxcbzs.trans.model.CBUICardItemEditBox;
import com.quasavo.hxcbzs.trans.model.CBUICardItemHeader;
import com.quasavo.hxcbzs.trans.model.CBUICardItemImage;
import com.quasavo.hxcbzs.trans.model.CBUICardItemLabel;
import com.quasavo.hxcbzs.trans.model.CBUICardItemMessage;
import com.quasavo.hxcbzs.trans.model.CGSize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pages keep their model in mCards and the views are rebuilt from it when the adapter is notified,
 * so model edits made through the create and set methods show only after refreshPage.
 */
public class CBTransBaseActivityOld extends CBBaseActivity {

	/**
	 * Corner radius in pixels for a card's first and last rows. getChildView sets it to 0 on
	 * Setting pages, and it then stays 0 for every later row this activity draws.
	 */
	private float mRadius = dpToPx(5);
	/**
	 * Cards in display order, hidden ones included. init replaces it with a new empty list, and so
	 * does createPageWithStyle, which discards any cards built before it.
	 */
	private List<CBUICard> mCards;
	/**
	 * Chooses the header, colour and alignment variants in getChildView and getGroupView. It is
	 * null until createPageWithStyle runs; in that case no style-specific branch matches.
	 */
	private CBTransPageStyle mPageStyle;
	/**
	 * Default card geometry in pixels, set in onCreate and copied into each new card by initCard.
	 * Changing these fields later affects only cards created afterwards.
	 */
	protected float leftMargin;
	protected float rightMargin;
	protected float titleWidth;
	protected float unitWidth;
	
	// pages' configuration
	protected boolean canGoBack = true;
	protected boolean canGoHome = true;
	
	// view
	protected GroupTableView mGroupTableView = null;
	/**
	 * Assigned only in init. refreshPage skips the list update while it is null but still sets the
	 * navigation backgrounds.
	 */
	protected CBTransAdapter mAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Converts 10dp side margins, a 120dp title column and a 50dp unit column to pixels for
		// the current screen density.
		leftMargin = dpToPx(10);
		rightMargin = dpToPx(10);
		titleWidth = dpToPx(120);
		unitWidth = dpToPx(50);
	}

	@Override
	public void setContentView(int layoutResID) {
		// init runs after the layout is set and immediately calls addFooterView and setAdapter on
		// mGroupTableView, so that field must already refer to the table view when
		// super.setContentView returns.
		super.setContentView(layoutResID);
		init();
	}
	
	private final void init(){
		// A transparent 200dp block is added as the list footer, which leaves empty space below
		// the last card.
		RelativeLayout layout = new RelativeLayout(this);
		layout.setBackgroundColor(Color.parseColor("#00000000"));
	
		RelativeLayout rLayout = new RelativeLayout(this);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,dpToPx(200));
		rLayout.setLayoutParams(params);
		layout.addView(rLayout); 
		mGroupTableView.addFooterView(layout);
		
		// The model starts empty; cards appear only after a subclass adds them and calls
		// refreshPage.
		mCards = new ArrayList<CBUICard>();
		
		mAdapter = new CBTransAdapter(this);
		mGroupTableView.setAdapter(mAdapter);
		mGroupTableView.setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				
				// The click positions count only visible entries, so they are mapped back through
				// getVisibleCard and getVisibleItem to reach the model objects.
				CBUICard card = getVisibleCard(groupPosition);
				CBUICardItem item = card.getVisibleItem(childPosition);
				if (item.type == CBUICardItem.CBUICardItemType.CBUICardItemType_CheckBox) {
					CBUICardItemCheckBox checkBoxItem = (CBUICardItemCheckBox) item;
					// The model is flipped first, so the listener already sees the new checked
					// state; refreshPage then redraws the toggle image from it.
					checkBoxItem.checked = !checkBoxItem.checked;
					if (checkBoxItem.listener != null) {
						checkBoxItem.listener.onClick(v);
					}
					refreshPage();
				}
				
				// A checkbox row that also carries a disclosure action runs both branches, in this
				// order.
				if (item.accessoryType == CBUICardItem.CBUICardItemAccessoryType.CBUICardItemAccessory_DisclosureIndicator
						&& item.selectAction != null) {
					item.selectAction.onClick(v);
				}
				// Returning false reports the click as not consumed.
				return false;
			}
		});
	}
	
	/**
	 * Redraws every row from the model and reapplies the navigation buttons. Call it after any
	 * create or set change, because those only edit the model.
	 */
	protected final void refreshPage(){
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
			mGroupTableView.setAllExpandGroup(mAdapter.getGroupCount());
		}
		// When a button is turned off, setLeftBg or setRightBg receives -1 instead of a drawable
		// id.
		if (canGoBack) {
			setLeftBg(R.drawable.navigation_back_bg);
		} else {
			setLeftBg(-1);
		}
		if (canGoHome) {
			setRightBg(R.drawable.navigation_home_bg);
		} else {
			setRightBg(-1);
		}
	}

	/**
	 * position goes to setSelection after the rebuild, so the list scrolls to it. It is a flat
	 * list position, not a card or item tag.
	 */
	protected final void refreshPage(int position) {
		refreshPage();
		mGroupTableView.setSelection(position);
	}
	
	/**
	 * Returns false in this class; subclasses may override it.
	 */
	protected boolean isChangedGroup() {
		return false;
	}
	
	//
	// build UI
	//
	
	protected final void createPageWithStyle(CBTransPageStyle style) {
		// Must come before the create calls for a page. It drops all existing cards, and the style
		// it stores decides whether createCardWithTitle adds a header row.
		mPageStyle = style;
		mCards = new ArrayList<CBUICard>();
	}
	
	public CBTransPageStyle getPageStyle() {
		return mPageStyle;
	}

	/**
	 * Every card starts with the activity's current margins and column widths. The per-card
	 * setters below can change them afterwards.
	 */
	private CBUICard initCard(String title, int tag) {
		CBUICard card = new CBUICard(title, tag);

		card.leftMargin = leftMargin;
		card.rightMargin = rightMargin;
		card.titleWidth = titleWidth;
		card.unitWidth = unitWidth;

		return card;
	}
	
	/**
	 * The message card always gets card tag 0 while the item gets tag. Buttons and images do the
	 * same, so several cards can share tag 0, and getCardWithTag(0) returns the first of them in
	 * list order.
	 */
	protected final void createErrorWithTitle(String title, int tag,
			String message) {
		CBUICard card = initCard(title, 0);
		CBUICardItemMessage item = new CBUICardItemMessage(tag, title, message,
				CBUICardItem.CBUICardItemType.CBUICardItemType_ErrorMessage);
		card.addItem(item);
		mCards.add(card);

	}

	/**
	 * Same structure as createErrorWithTitle; only the item type differs, and getChildView turns
	 * that type into colours and alignment.
	 */
	protected final void createSuccessWithTitle(String title, int tag,
			String message) {
		CBUICard card = initCard(title, 0);
		CBUICardItemMessage item = new CBUICardItemMessage(tag, title, message,
				CBUICardItem.CBUICardItemType.CBUICardItemType_SuccessMessage);
		card.addItem(item);
		mCards.add(card);
	}

	protected final void createAlertWithTitle(String title, int tag,
			String message) {
		CBUICard card = initCard(title, 0);

		CBUICardItemMessage item = new CBUICardItemMessage(tag, title, message,
				CBUICardItem.CBUICardItemType.CBUICardItemType_AlertMessage);
		card.addItem(item);
		mCards.add(card);
	}

	/**
	 * Note messages are drawn left-aligned in black with a smaller title, unlike the centred
	 * success, error and alert messages.
	 */
	protected final void createNoteWithTitle(String title, int tag,
			String message) {
		CBUICard card = initCard(title, 0);
		CBUICardItemMessage item = new CBUICardItemMessage(tag, title, message,
				CBUICardItem.CBUICardItemType.CBUICardItemType_NoteMessage);
		card.addItem(item);
		mCards.add(card);
	}

	/**
	 * Creates a container card; label, edit box, checkbox and custom items join it later through
	 * cardTag.
	 */
	protected final void createCardWithTitle(String title, int tag) {
		CBUICard card = initCard(title, tag);
		// A header row is added only for a non-empty title on Normal or Confirmation pages. On
		// Setting pages getGroupView draws the title above the card instead, and with no style set
		// no title appears.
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
	 * Linear search in list order that includes hidden cards. With duplicate tags the first card
	 * wins; an unknown tag returns null.
	 */
	private CBUICard getCardWithTag(int tag) {
		for (CBUICard card : mCards) {
			if (card.tag == tag) {
				return card;
			}
		}
		return null;
	}
	
	/**
	 * Searches each card's items in order, hidden ones included, and returns the first match. With
	 * duplicate item tags anywhere on the page, only the first item can be reached.
	 */
	public CBUICardItem getCardItemWithTag(int tag) {
		for (CBUICard card : mCards) {
			List<CBUICardItem> items = card.getItems();
			for (CBUICardItem item : items) {
				if (item.tag == tag) {
					return item;
				}
			}
		}
		return null;
	}

	/**
	 * If no card has cardTag, the item is not created and nothing is reported.
	 */
	protected final void createLabelFieldWithTitle(String title, int tag,
			int cardTag, String value, String unit, String note) {

		CBUICard card = getCardWithTag(cardTag);
		if (card != null) {
			CBUICardItemLabel item = new CBUICardItemLabel(tag, title, value,
					unit, note);
			card.addItem(item);
		}
	}

	/**
	 * noteStyle CBUINoteStyle_Alert later gives the note label a coloured background in
	 * getChildView.
	 */
	protected final void createLabelFieldWithTitle(String title, int tag,
			int cardTag, String value, String unit, String note,
			CBUICardItem.CBUINoteStyle noteStyle) {

		CBUICard card = getCardWithTag(cardTag);
		if (card != null) {
			CBUICardItemLabel item = new CBUICardItemLabel(tag, title,
					value, unit, note, noteStyle);
			card.addItem(item);
		}
	}

	/**
	 * editType decides the editor widget and its input rules when the row is drawn. The item is
	 * dropped without notice when cardTag matches no card.
	 */
	protected final void createEditBoxWithTitle(String title, int tag,
			CBUIEditBoxType editType, int cardTag, String placeHolder,
			String unit, String note) {

		CBUICard card = getCardWithTag(cardTag);
		if (card != null) {
			CBUICardItemEditBox item = new CBUICardItemEditBox(tag, title,
					editType, placeHolder, unit, note);
			card.addItem(item);
		}
	}

	protected final void createEditBoxWithTitle(String title, int tag,
			CBUIEditBoxType editType, int cardTag, String placeHolder,
			String unit, String note, CBUINoteStyle noteStyle) {

		CBUICard card = getCardWithTag(cardTag);
		if (card != null) {
			CBUICardItemEditBox item = new CBUICardItemEditBox(tag, title,
					editType, placeHolder, unit, note, noteStyle);
			card.addItem(item);
		}

	}

	/**
	 * The looked-up card is used directly, so the card with cardTag must already exist. A tap on
	 * the row toggles checked first and then runs listener.
	 */
	protected final void createCheckboxWithTitle(String title, int tag, int cardTag,
			String note, OnClickListener listener) {
		CBUICard card = getCardWithTag(cardTag);
		CBUICardItemCheckBox item = new CBUICardItemCheckBox(tag, title, note, listener);
		card.addItem(item);
	}

	/**
	 * Each button gets its own card appended to the page. Its height is the 50dp base plus any
	 * deltaHeight.
	 */
	protected final void createButtonWithTitle(String title, int tag,
			CBUIButtonType buttonType, OnClickListener listener) {
		CBUICard card = initCard(title, 0);
		CBUICardItemButton item = new CBUICardItemButton(tag, title, buttonType, listener);
		card.addItem(item);
		mCards.add(card);
	}

	/**
	 * size is used as the image's width and height layout parameters, so it holds pixels or a
	 * LayoutParams constant.
	 */
	protected final void createImageWithImage(int imageId, int tag, CGSize size) {
		CBUICard card = initCard(null, 0);
		CBUICardItemImage item = new CBUICardItemImage(tag, size, imageId);
		card.addItem(item);
		mCards.add(card);
	}
	
	/**
	 * WRAP_CONTENT in both directions lets the image keep its own size.
	 */
	protected final void createImageWithImage(int imageId, int tag) {
		createImageWithImage(imageId, tag, new CGSize(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}
	
	/**
	 * Each entry of listData becomes one title/value line inside the row. The card with cardTag
	 * must exist.
	 */
	protected final void createCustomWithCustom(int tag, int cardTag, List<CustomObject> listData) {
		CBUICard card = getCardWithTag(cardTag);
		CBUICardItemCustom item = new CBUICardItemCustom(tag, listData);
		card.addItem(item);
	}
	
	/**
	 * This setter tolerates an unknown tag. The setters below use the found item without a null
	 * check, so their tag must exist.
	 */
	protected final void setEmphasisedWithTag(int tag, boolean emphasised) {
		CBUICardItem item = getCardItemWithTag(tag);
		if (item != null) {
			item.emphasised = emphasised;
		}
	}

	protected final void setSeparateLineWithTag(int tag, boolean separateLine) {
		CBUICardItem item = getCardItemWithTag(tag);
		item.separateLine = separateLine;
	}

	/**
	 * Takes effect at the next refreshPage, when the adapter recounts rows through the card's
	 * visible-item methods.
	 */
	protected final void setHiddenWithTag(int tag, boolean hidden) {
		CBUICardItem item = getCardItemWithTag(tag);
		item.hidden = hidden;
	}

	/**
	 * deltaHeight is added in pixels after the dp base height is converted; a negative value makes
	 * the row shorter.
	 */
	protected final void setDeltaHeightWithTag(int tag, float deltaHeight) {
		CBUICardItem item = getCardItemWithTag(tag);
		item.deltaHeight = deltaHeight;
	}

	/**
	 * A disclosure indicator makes the row selectable in isChildSelectable, so a tap runs
	 * selectAction. Label rows with it also keep 20dp clear on the right and show the arrow image.
	 */
	protected final void setAccessaryTypeWithTag(int tag,
			CBUICardItemAccessoryType accessaryType, OnClickListener selectAction) {
		CBUICardItem item = getCardItemWithTag(tag);
		item.accessoryType = accessaryType;
		item.selectAction = selectAction;
	}

	/**
	 * Hidden cards drop out of getGroupCount, and later group positions shift down by one.
	 */
	protected final void setCardHiddenWithTag(int tag, boolean hidden) {
		CBUICard card = getCardWithTag(tag);
		card.hidden = hidden;
	}

	/**
	 * Shows a non-empty note through showMessage; a null or empty note does nothing.
	 */
	protected final void setEditBoxWithTag(int tag, String note, CBUINoteStyle noteStyle) {
		if (note != null && note.length() != 0) {
			showMessage(note);
		}
	}
	
	/**
	 * A fixedLength above zero becomes a LengthFilter when the row is drawn. If the tag names no
	 * item, the lookup returns null, the instanceof test fails, and nothing changes.
	 */
	protected final void setEditBoxWithTag(int tag, int fixedLength) {
		CBUICardItemEditBox item = (CBUICardItemEditBox) getCardItemWithTag(tag);
		if (item instanceof CBUICardItemEditBox) {
			item.fixedLength = fixedLength;
		}
	}
	
	/**
	 * Sets the text the editor is filled with the next time the row is built.
	 */
	protected final void setEditBoxWithTag(int tag, String value) {
		CBUICardItemEditBox item = (CBUICardItemEditBox) getCardItemWithTag(tag);
		if (item instanceof CBUICardItemEditBox) {
			item.value = value;
		}
	}
	
	protected final void setCheckBoxWithTag(int tag, boolean checked) {
		CBUICardItemCheckBox item = (CBUICardItemCheckBox) getCardItemWithTag(tag);
		if (item instanceof CBUICardItemCheckBox) {
			item.checked = checked;
		}
	}
	
	protected final void setLabelWithTag(int tag, String value) {
		CBUICardItemLabel item = (CBUICardItemLabel) getCardItemWithTag(tag);
		if (item instanceof CBUICardItemLabel) {
			item.value = value;
		}
	}
	
	/**
	 * Per-card geometry is in pixels and overrides the defaults copied by initCard. The card with
	 * tag must exist.
	 */
	protected final void setCardLeftMarginWithTag(int tag, float leftMargin) {
		CBUICard card = getCardWithTag(tag);
		card.leftMargin = leftMargin;
	}

	protected final void setCardRightMarginWithTag(int tag, float rightMargin) {
		CBUICard card = getCardWithTag(tag);
		card.rightMargin = rightMargin;
	}

	/**
	 * topMargin is added to the group spacer above the card, on top of its 12dp height (30dp on
	 * Setting pages).
	 */
	protected final void setCardTopMarginWithTag(int tag, float topMargin) {
		CBUICard card = getCardWithTag(tag);
		card.topMargin = topMargin;
	}

	protected final void setCardBottomMarginWithTag(int tag, float bottomMargin) {
		CBUICard card = getCardWithTag(tag);
		card.bottomMargin = bottomMargin;
	}

	protected final void setCardTitleWidthWithTag(int tag, float titleWidth) {
		CBUICard card = getCardWithTag(tag);
		card.titleWidth = titleWidth;
	}

	protected final void setCardUnitWidthWithTag(int tag, float unitWidth) {
		CBUICard card = getCardWithTag(tag);
		card.unitWidth = unitWidth;
	}

	/**
	 * Counts cards not marked hidden; this is the group count the adapter reports.
	 */
	public int visibleCardsCount() {
		int count = 0;
		for (CBUICard card : mCards) {
			if (!card.hidden) {
				count++;
			}
		}
		return count;
	}
	
	/**
	 * Maps a visible position to a card by counting only unhidden cards. For cards [A hidden, B,
	 * C], index 0 gives B and index 1 gives C; an index at or past the visible count returns null.
	 */
	public CBUICard getVisibleCard(int index) {
		int count = 0;
		for (int i = 0; i < mCards.size(); i++) {
			CBUICard card = mCards.get(i);
			if (!card.hidden) {
				if (index == count) {
					return card;
				}
				count++;
			}
		}
		return null;
	}

	//
	// Adapter
	//
	protected class CBTransAdapter extends BaseExpandableListAdapter {

		/**
		 * Group and child position of an edit box row. Both start at -1 and getChildView compares
		 * them with the row being built.
		 */
		private Context context = null;
		private int editTextGroupPosition = -1;
		private int editTextChildPosition = -1;
		
		public CBTransAdapter(Context context) {
			this.context = context;
		}

		/**
		 * The counts come straight from the model, so the list reflects hidden flags only after
		 * notifyDataSetChanged.
		 */
		@Override
		public int getGroupCount() {
			return visibleCardsCount();
		}
		
		@Override
		public int getChildrenCount(int groupPosition) {
			return getVisibleCard(groupPosition).visibleItemCount();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return getVisibleCard(groupPosition);
		}
		
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return getVisibleCard(groupPosition).getVisibleItem(childPosition);
		}

		/**
		 * Ids are positions, so after a card is hidden the same id can refer to a different card.
		 */
		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		/**
		 * Group views are thin transparent spacers above each card. A Setting page adds a grey
		 * title aligned to the bottom left, indented by the card's left margin.
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			
			LinearLayout layout = new LinearLayout(this.context);
			int height = 12;
			
			if (getPageStyle() == CBTransPageStyle.CBTransPageStyle_Setting) {
				height = 30;
			}
			
			CBUICard card = getVisibleCard(groupPosition);

			RelativeLayout rLayout = new RelativeLayout(this.context);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					LayoutParams.MATCH_PARENT, dpToPx(height) + (int) card.topMargin);
			rLayout.setBackgroundColor(Color.parseColor("#00000000"));
			rLayout.setLayoutParams(params);

			if (getPageStyle() == CBTransPageStyle.CBTransPageStyle_Setting) {
				TextView titleLabel = new TextView(this.context);
				titleLabel.setTextSize(15);
				titleLabel.setTextColor(getColor("#959595"));
				titleLabel.setGravity(Gravity.LEFT | Gravity.BOTTOM);
				LayoutParams rParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				rParams.leftMargin = (int) card.leftMargin;
				titleLabel.setLayoutParams(rParams);
				titleLabel.setText(card.title);
				
				rLayout.addView(titleLabel);
			}
			
			layout.addView(rLayout);
			return layout;
		}

		/**
		 * Builds a new row tree on each call in three passes. First it picks a height from the
		 * item type; next it lays out the widgets that type needs inside a RelativeLayout; then it
		 * fills in texts, listeners and input rules. Finally it adds a background whose corners
		 * depend on the row's position, and an optional separator line.
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			
			// normalColor is the row fill and lightColor the pressed fill. Each type branch may
			// change them before the background is built at the end.
			String normalColor = "#FFFFFF";
			String lightColor = "#FFFFFF";
			
			RelativeLayout layout = new RelativeLayout(this.context);
			layout.setBackgroundColor(Color.parseColor("#00000000"));
			CBUICard card = getVisibleCard(groupPosition);
			CBUICardItem item = card.getVisibleItem(childPosition);
			// 10dp side padding insets the cards from the screen edges; Setting pages run edge to
			// edge.
			layout.setPadding(dpToPx(10), 0, dpToPx(10), 0);
			if (getPageStyle() == CBTransPageStyle.CBTransPageStyle_Setting) {
				layout.setPadding(0, 0, 0, 0);
				// This writes the shared radius field, so once a Setting page draws a row, every
				// later row of this activity has square corners.
				mRadius = 0;
			}
			
			if (item != null) {
				// UI
				TextView titleLabel = new TextView(this.context);
				titleLabel.setTextSize(17);
				TextView valueLabel = new TextView(this.context);
				valueLabel.setTextSize(17);
				if (getPageStyle() == CBTransPageStyle.CBTransPageStyle_Setting) {
					valueLabel.setTextSize(16);
				}
				if (item.emphasised) {
					valueLabel.setTextSize(21);
				}
				// These are created only for edit box, button and image rows, and only the
				// matching branch of the config pass uses them.
				EditText edittext = null;
				SelectEditText selectEditText = null;
				TextView unitLabel = new TextView(this.context);
				unitLabel.setTextSize(14);
				
				TextView noteLabel = new TextView(this.context);
				noteLabel.setTextSize(12);
				ImageView imageView = null;
				Button btn = null;

				// layout height
				int layoutHeight = 50;
				switch (item.type) {
				case CBUICardItemType_SuccessMessage:
				case CBUICardItemType_ErrorMessage:
				case CBUICardItemType_AlertMessage:
				case CBUICardItemType_NoteMessage:
					layoutHeight = 100;
					break;
				case CBUICardItemType_Header:
					layoutHeight += 0;
					break;
				// A label with a note is 70dp, or 80dp if it is also emphasised.
				case CBUICardItemType_Label:
					CBUICardItemLabel labelItem = (CBUICardItemLabel) item;
					if (labelItem.note != null && labelItem.note.length() > 0) {
						layoutHeight += 20;
					}
					if (item.emphasised) {
						layoutHeight += 10;
					}
					break;
				// An emphasised edit box with a note is 50 + 20 + 10 + 10 = 90dp; one with neither
				// note nor emphasis is 60dp.
				case CBUICardItemType_EditBox:
					CBUICardItemEditBox editItem = (CBUICardItemEditBox) item;
					if (editItem.note != null && editItem.note.length() > 0) {
						layoutHeight += 20;
					}
					if (item.emphasised) {
						layoutHeight += 10;
					}
					layoutHeight += 10;
					break;
				case CBUICardItemType_CheckBox:
					layoutHeight += 20;
					if (item.emphasised) {
						layoutHeight += 10;
					}
					break;
				case CBUICardItemType_Button:
					layoutHeight += 0;
					break;
				// Custom rows start from an 80dp minimum, and each entry line inside gets a
				// quarter of it.
				case CBUICardItemType_Custom:
					layoutHeight = 80;
					break;
				default:
					break;
				}
				// deltaHeight is already in pixels and is not scaled by density.
				layoutHeight = dpToPx(layoutHeight) + (int) item.deltaHeight;

				switch (item.type) {
				case CBUICardItemType_SuccessMessage:
				case CBUICardItemType_ErrorMessage:
				case CBUICardItemType_AlertMessage:
				// Message cells have a transparent fill and stack only the non-empty parts of
				// title and message. The column can grow past layoutHeight, which is only its
				// minimum.
				case CBUICardItemType_NoteMessage: {
					normalColor = "#00000000";
					lightColor = normalColor;
					
					titleLabel.setGravity(Gravity.CENTER);
					titleLabel.setTextSize(21);
					titleLabel.setTextColor(getColor("#578F68"));
					noteLabel.setGravity(Gravity.CENTER);
					noteLabel.setTextSize(16);
					noteLabel.setTextColor(getColor("#578F68"));
					
					// Note messages replace the centred layout and colours chosen above. Error and
					// alert messages keep the centred layout and change only the colour.
					if (item.type == CBUICardItemType.CBUICardItemType_NoteMessage) {
						titleLabel.setTextSize(19);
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
					
					CBUICardItemMessage msgItem = (CBUICardItemMessage) item;
					LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					params3.leftMargin = (int) card.leftMargin;
					params3.rightMargin = (int) card.rightMargin;
					titleLabel.setLayoutParams(params3);
					
					LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					params4.leftMargin = (int) card.leftMargin;
					params4.rightMargin = (int) card.rightMargin;
					noteLabel.setLayoutParams(params4);
					
					LinearLayout vLayout = getLLayout(LinearLayout.VERTICAL, LayoutParams.WRAP_CONTENT);
					vLayout.setMinimumHeight(layoutHeight);
					if (msgItem.title != null && msgItem.title.length() != 0) {
						vLayout.addView(titleLabel);
					}
					if (msgItem.message != null && msgItem.message.length() != 0) {
						vLayout.addView(noteLabel);
					}
					layout.addView(vLayout);
					break;
				}
				case CBUICardItemType_Header: {
					titleLabel.setGravity(Gravity.CENTER);
					titleLabel.setTextColor(getColor("#FFFFFF"));
					
					// The header fill depends on the page style: Confirmation and Normal each get
					// their own colour, and Setting stays transparent.
					if (getPageStyle() == CBTransPageStyle.CBTransPageStyle_Confirmation) {
						normalColor = "#D34929";
					} else if (getPageStyle() == CBTransPageStyle.CBTransPageStyle_Setting) {
						normalColor = "#00000000";
					} else {
						normalColor = "#588F69";
					}

					LinearLayout hLayout = getLLayout(LinearLayout.HORIZONTAL, layoutHeight);
					LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT);
					hLayout.addView(titleLabel, params3);
					layout.addView(hLayout);
					break;
				}
				// Label rows pick colours and alignment by page style, then choose an arrangement
				// by which of value, unit and note are non-empty.
				case CBUICardItemType_Label: {
					normalColor = "#FFFFFF";

					// center
					titleLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					titleLabel.setTextColor(getColor("#868686"));
					
					valueLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					valueLabel.setTextColor(getColor("#313131"));
					if (item.emphasised) {
						if (getPageStyle() == CBTransPageStyle.CBTransPageStyle_Confirmation) {
							valueLabel.setTextColor(getColor("#D34929"));
						} else {
							valueLabel.setTextColor(getColor("#45865A"));
						}
					}
					
					unitLabel.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					unitLabel.setTextColor(getColor("#757575"));
					
					noteLabel.setGravity(Gravity.LEFT | Gravity.TOP);
				    noteLabel.setTextColor(getColor("#7E7E7E"));
					
					if (getPageStyle() == CBTransPageStyle.CBTransPageStyle_Confirmation) {
						titleLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
						valueLabel.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
						unitLabel.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
						noteLabel.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					} else if (getPageStyle() == CBTransPageStyle.CBTransPageStyle_Setting) {

						titleLabel.setTextColor(getColor("#343434"));
						valueLabel.setTextColor(getColor("#696969"));
						noteLabel.setTextColor(getColor("#777777"));
						
						titleLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
						valueLabel.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
						noteLabel.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					}
					
					// Rows with a disclosure indicator keep 20dp free on the right so the value
					// does not run under the arrow image.
					int deltaRight = dpToPx(20);
					if (item.accessoryType != CBUICardItemAccessoryType.CBUICardItemAccessory_DisclosureIndicator) {
						deltaRight = 0;
					}
					
					// Setting pages split the line evenly between title and value using weights
					// and have no unit column.
					if (getPageStyle() == CBTransPageStyle.CBTransPageStyle_Setting) {
						CBUICardItemLabel labelItem = (CBUICardItemLabel) item;
						LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
								0, LayoutParams.MATCH_PARENT);
						params3.leftMargin = (int) card.leftMargin;
						params3.weight = 1.0f;
						titleLabel.setLayoutParams(params3);

						LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(
								0, LayoutParams.WRAP_CONTENT);
						params4.rightMargin = (int) card.rightMargin + deltaRight;
						params4.weight = 1.0f;
						valueLabel.setLayoutParams(params4);

						LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.MATCH_PARENT);
						params5.leftMargin = (int) card.leftMargin;
						params5.rightMargin = (int) card.rightMargin + deltaRight;
						noteLabel.setLayoutParams(params5);
						
						// If a note or a value is present, title and value share a line, and the
						// note sits below it when present.
						if ((labelItem.note != null && labelItem.note.length() != 0)
								|| (labelItem.value != null && labelItem.value.length() != 0)) {

							if (labelItem.note != null && labelItem.note.length() != 0) {
								// With a note, the row becomes a vertical pair that shares
								// layoutHeight 70/30 through weights on zero-height lines. For a
								// 70dp label that is 49dp for title and value and 21dp for the
								// note.
								LinearLayout vLayout = getLLayout(LinearLayout.VERTICAL, layoutHeight);
								LinearLayout hLayout = getLLayout(LinearLayout.HORIZONTAL, 0);
								((LinearLayout.LayoutParams) hLayout.getLayoutParams()).weight = 0.7f;
								hLayout.addView(titleLabel);
								hLayout.addView(valueLabel);
								vLayout.addView(hLayout);

								hLayout = getLLayout(LinearLayout.HORIZONTAL, 0);
								((LinearLayout.LayoutParams) hLayout.getLayoutParams()).weight = 0.3f;
								hLayout.addView(noteLabel);
								vLayout.addView(hLayout);

								layout.addView(vLayout);
							} else {
								LinearLayout hLayout = getLLayout(LinearLayout.HORIZONTAL, layoutHeight);
								hLayout.addView(titleLabel);
								hLayout.addView(valueLabel);
								layout.addView(hLayout);
							}
						} else {
							// With neither note nor value, the title fills the row alone, and its
							// right margin grows by the card margin plus deltaRight.
							LinearLayout hLayout = getLLayout(LinearLayout.HORIZONTAL, layoutHeight);
							LinearLayout.LayoutParams params6 = (android.widget.LinearLayout.LayoutParams) titleLabel.getLayoutParams();
							params6.rightMargin = (int) card.rightMargin + deltaRight;
							hLayout.addView(titleLabel);
							layout.addView(hLayout);
						}
					} else {
						// Other page styles use fixed title and unit columns taken from the card,
						// and the value takes the remaining width.
						CBUICardItemLabel labelItem = (CBUICardItemLabel) item;
						LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
								(int)card.titleWidth, LayoutParams.MATCH_PARENT);
						params3.leftMargin = (int) card.leftMargin;
						titleLabel.setLayoutParams(params3);

						LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(
								0, LayoutParams.WRAP_CONTENT);
						params4.weight = 1.0f;
						valueLabel.setLayoutParams(params4);

						LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(
								(int)card.unitWidth, LayoutParams.MATCH_PARENT);
						params5.rightMargin = (int) card.rightMargin + deltaRight;
						unitLabel.setLayoutParams(params5);

						LinearLayout.LayoutParams params6 = new LinearLayout.LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.MATCH_PARENT);
						// The note's margins place it under the value, between the title column
						// and the unit column.
						params6.leftMargin = (int) card.titleWidth;
						params6.rightMargin = (int) card.unitWidth;
						noteLabel.setLayoutParams(params6);

						// Confirmation pages always get the three-column line, even when unit and
						// note are empty.
						if ((labelItem.unit != null && labelItem.unit.length() != 0)
								|| (labelItem.note != null && labelItem.note
										.length() != 0)
								|| getPageStyle() == CBTransPageStyle.CBTransPageStyle_Confirmation) {

							if (labelItem.note != null
									&& labelItem.note.length() != 0) {
								LinearLayout vLayout = getLLayout(LinearLayout.VERTICAL, layoutHeight);
								LinearLayout hLayout = getLLayout(LinearLayout.HORIZONTAL, 0);
								((LinearLayout.LayoutParams) hLayout
										.getLayoutParams()).weight = 0.7f;
								hLayout.addView(titleLabel);
								hLayout.addView(valueLabel);
								hLayout.addView(unitLabel);
								vLayout.addView(hLayout);

								hLayout = getLLayout(LinearLayout.HORIZONTAL, 0);
								((LinearLayout.LayoutParams) hLayout
										.getLayoutParams()).weight = 0.3f;
								hLayout.addView(noteLabel);
								vLayout.addView(hLayout);

								layout.addView(vLayout);
							} else {
								LinearLayout hLayout = getLLayout(LinearLayout.HORIZONTAL, layoutHeight);
								hLayout.addView(titleLabel);
								hLayout.addView(valueLabel);
								hLayout.addView(unitLabel);
								layout.addView(hLayout);
							}
						} else {
							// Without unit or note, only title and value are added, and the value
							// takes all remaining width.
							LinearLayout hLayout = getLLayout(LinearLayout.HORIZONTAL, layoutHeight);
							hLayout.addView(titleLabel);
							hLayout.addView(valueLabel);
							layout.addView(hLayout);
						}
					}
					
					// The arrow is pinned to the row's right edge, and pressing the row shows the
					// lighter pressed fill.
					if (item.accessoryType == CBUICardItemAccessoryType.CBUICardItemAccessory_DisclosureIndicator) {
						lightColor = "#A9A9A9";
						ImageView accessoryImage = new ImageView(context);
						RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						params3.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
						params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
						params3.rightMargin = (int) card.rightMargin;
						accessoryImage.setBackgroundResource(R.drawable.disclosureimage);
						accessoryImage.setLayoutParams(params3);

						layout.addView(accessoryImage);
					}
					break;
				}
				// Edit box rows pick the editor widget from editType, style it, then choose one of
				// six arrangements from which of title, unit and note are non-empty.
				case CBUICardItemType_EditBox: {
					CBUICardItemEditBox editItem = (CBUICardItemEditBox) item;
					
					titleLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					titleLabel.setTextColor(getColor("#868686"));
					unitLabel.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					unitLabel.setTextColor(getColor("#757575"));
					noteLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					noteLabel.setTextColor(getColor("#7e7e7e"));

					// The date, time and date-time types use DateTimeEditText; the config pass
					// below sets which selector it opens.
					if (editItem.editType == CBUIEditBoxType.CBUIEditBox_DateTimePicker
							|| editItem.editType == CBUIEditBoxType.CBUIEditBox_DatePicker
							|| editItem.editType == CBUIEditBoxType.CBUIEditBox_TimePicker) {
						edittext = new DateTimeEditText(this.context);
					} else if (editItem.editType == CBUIEditBoxType.CBUIEditBox_ListView) {
						selectEditText = new SelectEditText(this.context); 
						edittext = selectEditText.getEditText();
					} else if (editItem.editType == CBUIEditBoxType.CBUIEditBox_DigitPassword) {
						edittext = new BasicEditText(this.context);
					} else {
						edittext = new BasicEditText(this.context);
					} 
					
	
					edittext.setBackgroundColor(getColor("#FFFFFF"));
					edittext.setHint(editItem.placeHolder);
					
					if (item.emphasised) {
	
						edittext.setTextSize(21);
						edittext.setHintTextColor(getColor("#CCCCCC"));
						edittext.setTextColor(getColor("#45865A"));
	
					} else {
						edittext.setTextColor(getColor("#000000"));
						edittext.setHintTextColor(getColor("#CCCCCC"));
					}
					
					// view is what goes into the row layout; edittext is what receives text,
					// hints, filters and listeners.
					View view = edittext;
					if (editItem.editType == CBUIEditBoxType.CBUIEditBox_ListView) {								
						view = selectEditText;
					}
					
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							(int)card.titleWidth, LayoutParams.MATCH_PARENT);
					params.leftMargin = (int) card.leftMargin;
					titleLabel.setLayoutParams(params);
					
					LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
							0, LayoutParams.MATCH_PARENT);
					params1.weight = 1;
					view.setLayoutParams(params1);
					
					LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
							(int)card.unitWidth, LayoutParams.MATCH_PARENT);
					params2.rightMargin = (int) card.rightMargin;
					unitLabel.setLayoutParams(params2);
					
					LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					// The note's margins place it under the editor, between the title column and
					// the unit column.
					params3.leftMargin = (int) card.titleWidth
							+ (int) card.leftMargin;
					params3.rightMargin = (int) card.unitWidth
							+ (int) card.rightMargin;
					noteLabel.setLayoutParams(params3);
					
					// With no title, unit or note, the editor is alone on the line but still inset
					// by the title and unit column widths on both sides.
					if ((editItem.title == null || editItem.title.length() == 0)
							&& (editItem.unit == null || editItem.unit.length() == 0)
							&& (editItem.note == null || editItem.note.length() == 0)) {
						
						LinearLayout hLayout = getLLayout(LinearLayout.HORIZONTAL, layoutHeight);
						hLayout.addView(view);
						LinearLayout.LayoutParams params4 = (android.widget.LinearLayout.LayoutParams) view
								.getLayoutParams();
						params4.leftMargin = (int) card.titleWidth
								+ (int) card.leftMargin;
						params4.rightMargin = (int) card.unitWidth
								+ (int) card.rightMargin;
						layout.addView(hLayout);
					} else {
						// Unit without title or note: the editor is indented by the title column
						// and followed by the unit label.
						if ((editItem.title == null || editItem.title.length() == 0)
								&& (editItem.note == null || editItem.note
										.length() == 0)) {
							LinearLayout hLayout = getLLayout(LinearLayout.HORIZONTAL, layoutHeight);
							LinearLayout.LayoutParams params4 = (android.widget.LinearLayout.LayoutParams) view
									.getLayoutParams();
							params4.leftMargin = (int) card.titleWidth
									+ (int) card.leftMargin;
							hLayout.addView(view);
							hLayout.addView(unitLabel);
							layout.addView(hLayout);
						} else {
							if ((editItem.title != null && editItem.title
									.length() != 0)
									|| (editItem.note != null && editItem.note
											.length() != 0)) {
								// Note without a title: editor and unit take the top 70% of the
								// row, and the note takes the bottom 30%.
								if (editItem.title == null
										|| editItem.title.length() == 0) {
									LinearLayout vLayout = getLLayout(LinearLayout.VERTICAL,
											layoutHeight);

									LinearLayout hLayout = getLLayout(LinearLayout.HORIZONTAL, 0);
									((LinearLayout.LayoutParams) hLayout
											.getLayoutParams()).weight = 0.7f;

									LinearLayout.LayoutParams params4 = (android.widget.LinearLayout.LayoutParams) view
											.getLayoutParams();
									params4.leftMargin = (int) card.titleWidth
											+ (int) card.leftMargin;

									hLayout.addView(view);
									hLayout.addView(unitLabel);
									vLayout.addView(hLayout);

									hLayout = getLLayout(LinearLayout.HORIZONTAL, 0);
									((LinearLayout.LayoutParams) hLayout
											.getLayoutParams()).weight = 0.3f;
									hLayout.addView(noteLabel);
									vLayout.addView(hLayout);

									layout.addView(vLayout);
								} else {
									// Title with neither unit nor note: there is no unit column,
									// so the editor stretches to the right padding.
									if ((editItem.unit == null || editItem.unit
											.length() == 0)
											&& (editItem.note == null || editItem.note
													.length() == 0)) {
										LinearLayout hLayout = getLLayout(LinearLayout.HORIZONTAL,
												layoutHeight);
										hLayout.addView(titleLabel);
										hLayout.addView(view);
										layout.addView(hLayout);
									} else {
										// Title and unit without a note puts all three on one
										// line. With a note, that same line sits above the note in
										// a 70/30 split.
										if (editItem.note == null
												|| editItem.note.length() == 0) {
											LinearLayout hLayout = getLLayout(
													LinearLayout.HORIZONTAL, layoutHeight);
											hLayout.addView(titleLabel);
											hLayout.addView(view);
											hLayout.addView(unitLabel);
											layout.addView(hLayout);
										} else {
											LinearLayout vLayout = getLLayout(
													LinearLayout.VERTICAL, layoutHeight);
											LinearLayout hLayout = getLLayout(
													LinearLayout.HORIZONTAL, 0);
											((LinearLayout.LayoutParams) hLayout
													.getLayoutParams()).weight = 0.7f;
											hLayout.addView(titleLabel);
											hLayout.addView(view);
											hLayout.addView(unitLabel);
											vLayout.addView(hLayout);

											hLayout = getLLayout(LinearLayout.HORIZONTAL, 0);
											((LinearLayout.LayoutParams) hLayout
													.getLayoutParams()).weight = 0.3f;
											hLayout.addView(noteLabel);
											vLayout.addView(hLayout);

											layout.addView(vLayout);
										}
									}
								} 
							}
						}
					}
					break;
				}
				// Checkbox rows show a title, an optional note and a toggle image whose picture
				// follows checkItem.checked.
				case CBUICardItemType_CheckBox: {
					normalColor = "#FFFFFF";
					lightColor = "#FFFFFF";
					
					// Keeps 35dp of text clear on the right for the toggle image.
					int deltaRight = dpToPx(35);
					// center
					titleLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					titleLabel.setTextColor(getColor("#343434"));
					noteLabel.setGravity(Gravity.LEFT | Gravity.TOP);
					noteLabel.setTextColor(getColor("#777777"));

					CBUICardItemCheckBox checkItem = (CBUICardItemCheckBox) item;
					LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
							0, LayoutParams.MATCH_PARENT);
					params3.leftMargin = (int) card.leftMargin;
					params3.rightMargin = (int) card.rightMargin + deltaRight;
					params3.weight = 1.0f;
					titleLabel.setLayoutParams(params3);

					LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(
							0, LayoutParams.MATCH_PARENT);
					params4.leftMargin = (int) card.leftMargin;
					params4.rightMargin = (int) card.rightMargin + deltaRight;
					params4.weight = 1.0f;
					noteLabel.setLayoutParams(params4);

					// Without a note the title fills a single line of layoutHeight. With a note,
					// the vertical column uses layoutHeight only as its minimum.
					if ((checkItem.note == null || checkItem.note.length() == 0)) {

						LinearLayout hLayout = getLLayout(LinearLayout.HORIZONTAL, layoutHeight);
						hLayout.addView(titleLabel);
						layout.addView(hLayout);
					} else {
						LinearLayout vLayout = getLLayout(LinearLayout.VERTICAL, LayoutParams.WRAP_CONTENT);
						vLayout.setMinimumHeight(layoutHeight);

						LinearLayout hLayout = getLLayout(LinearLayout.HORIZONTAL, 0);
						((LinearLayout.LayoutParams) hLayout.getLayoutParams()).weight = 0.7f;
						hLayout.addView(titleLabel);
						vLayout.addView(hLayout);

						hLayout = getLLayout(LinearLayout.HORIZONTAL, LayoutParams.WRAP_CONTENT);
						((LinearLayout.LayoutParams) hLayout.getLayoutParams()).weight = 0.3f;
						hLayout.addView(noteLabel);
						vLayout.addView(hLayout);
						
						layout.addView(vLayout);
					}
					
					ImageView accessoryImage = new ImageView(this.context);
					RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					params5.addRule(RelativeLayout.CENTER_VERTICAL,
							RelativeLayout.TRUE);
					params5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
							RelativeLayout.TRUE);
					// The toggle's right margin uses the activity's default rightMargin, not the
					// card's.
					params5.rightMargin = (int) rightMargin;

					if (checkItem.checked) {
						accessoryImage
								.setBackgroundResource(R.drawable.settings_toggleon);
					} else {
						accessoryImage
								.setBackgroundResource(R.drawable.settings_toggleoff);
					}
					accessoryImage.setLayoutParams(params5);
					layout.addView(accessoryImage);
					break;
				}
				// The button fills the row at layoutHeight and passes clicks to the item's
				// listener; its text is set in the config pass.
				case CBUICardItemType_Button: {
					CBUICardItemButton btnItem = (CBUICardItemButton) item;
					btn = new Button(this.context);
					LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, layoutHeight);
					btn.setLayoutParams(params4);

					btn.setTextSize(17);
					btn.setTextColor(getColor("#FFFFFF"));

					btn.setOnClickListener(btnItem.listener);
					if (getPageStyle() == CBTransPageStyle.CBTransPageStyle_Confirmation) {
						normalColor = "#DD4929";
						lightColor = "#DD0C11";
					} else {
						normalColor = "#4B89BA";
						lightColor = "#2E6DBA";
					}
					layout.addView(btn);
					break;
				}
				// Image cells are transparent and centre the image in a full-width wrapper; the
				// config pass applies the image resource.
				case CBUICardItemType_Image: {
					normalColor = "#00000000";

					// center
					RelativeLayout rLayout = getRLayout();
					CBUICardItemImage imageItem = (CBUICardItemImage) item;
					imageView = new ImageView(this.context);
					RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
							imageItem.size.width, imageItem.size.height);
					params3.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
					rLayout.addView(imageView, params3);

					layout.addView(rLayout);
					break;
				}
				// Each listData entry becomes one horizontal line. The title takes weight 0.8 and
				// the value 1.2 of the width left after margins, which is 40% and 60%.
				case CBUICardItemType_Custom: {
					normalColor = "#FFFFFF";
					lightColor = "#FFFFFF";
					
					CBUICardItemCustom customItem = (CBUICardItemCustom) item;
					LinearLayout vLayout = getLLayout(LinearLayout.VERTICAL, LayoutParams.WRAP_CONTENT);
					vLayout.setMinimumHeight(layoutHeight);
					
					for (int i = 0; i < customItem.listData.size(); i++) {
						LinearLayout hLayout = getLLayout(LinearLayout.HORIZONTAL, 0);
						// With the 80dp base and no delta, each entry line is at least 20dp.
						hLayout.setMinimumHeight(layoutHeight / 4);
						((LinearLayout.LayoutParams) hLayout.getLayoutParams()).weight = 1.0f;
						
						TextView title = new TextView(this.context);
						title.setTextSize(17);
						TextView value = new TextView(this.context);
						value.setTextSize(17);
						
						LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
								0, LayoutParams.MATCH_PARENT);
						titleParams.leftMargin = (int) card.leftMargin;
						titleParams.weight = 0.8f;
						title.setLayoutParams(titleParams);
						hLayout.addView(title);

						LinearLayout.LayoutParams valueParams = new LinearLayout.LayoutParams(
								0, LayoutParams.MATCH_PARENT);
						valueParams.rightMargin = (int) card.rightMargin;
						valueParams.weight = 1.2f;
						value.setLayoutParams(valueParams);
						hLayout.addView(value);

						Object object = customItem.listData.get(i);
						
						if (object instanceof CBUICardItemCustom.CustomObject) {
							CustomObject customObject = (CustomObject)object; 
							title.setText(customObject.title);
							title.setTextColor(customObject.titleColor);
							value.setText(customObject.value);
							value.setTextColor(customObject.valueColor);							
						}
						
						// Confirmation pages right-align the values; other styles left-align them.
						if (getPageStyle() == CBTransPageStyle.CBTransPageStyle_Confirmation) {
							title.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
							value.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
						} else {
							title.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
							value.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
						}
						vLayout.addView(hLayout);
					}
					layout.addView(vLayout);
					break;
				}
				default:
					break;
				}

				// config value
				switch (item.type) {
				case CBUICardItemType_SuccessMessage:
				case CBUICardItemType_ErrorMessage:
				case CBUICardItemType_AlertMessage:
				case CBUICardItemType_NoteMessage: {
					CBUICardItemMessage msgItem = (CBUICardItemMessage) item;
					titleLabel.setText(msgItem.title);
					noteLabel.setText(msgItem.message);

					break;
				}
				case CBUICardItemType_Header: {
					CBUICardItemHeader headerItem = (CBUICardItemHeader) item;
					titleLabel.setText(headerItem.title);
					break;
				}
				case CBUICardItemType_Label: {
					CBUICardItemLabel labelItem = (CBUICardItemLabel) item;
					titleLabel.setText(labelItem.title);
					valueLabel.setText(labelItem.value);
					unitLabel.setText(labelItem.unit);
					noteLabel.setText(labelItem.note);
					// An alert note style paints the note label's background.
					if (labelItem.noteStyle == CBUICardItem.CBUINoteStyle.CBUINoteStyle_Alert) {
						noteLabel.setBackgroundColor(getColor("#CD1500"));
					}
					break;
				}
				case CBUICardItemType_EditBox: {
					CBUICardItemEditBox editItem = (CBUICardItemEditBox) item;
					titleLabel.setText(editItem.title);
					unitLabel.setText(editItem.unit);
					noteLabel.setText(editItem.note);
					// The text is set before the watcher is attached, so filling the row does not
					// call valueChangedWithTag.
					edittext.setText(editItem.value);
					
					// A fixedLength of 0 or less leaves input length unlimited; a value of 6, for
					// example, caps the field at six characters.
					if (editItem.fixedLength > 0) {
						InputFilter[] filters = {new InputFilter.LengthFilter(editItem.fixedLength)};
						edittext.setFilters(filters);  
					}
					
					// The item holds one watcher reference. The old one is detached and cleared
					// before the watcher for this newly built editor is created.
					if (editItem.mTextWatcher != null) {
						edittext.removeTextChangedListener(editItem.mTextWatcher);
						editItem.mTextWatcher = null;
					}
					editItem.mTextWatcher = new TextWatcher() {
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {						
						}
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count,
								int after) {						
						}
						// Each change is copied into the item so the value survives the row being
						// rebuilt, and is then reported to the subclass hook.
						@Override
						public void afterTextChanged(Editable s) {
							DLog.println("edittext changed, tag = " + editItem.tag);
							editItem.value = s.toString();
							valueChangedWithTag(editItem.tag, s.toString());
						}
					};
					edittext.addTextChangedListener(editItem.mTextWatcher);
					
					if (editItem.noteStyle == CBUICardItem.CBUINoteStyle.CBUINoteStyle_Alert) {
						noteLabel.setBackgroundColor(getColor("#CD1500"));
					}
					
					// Amounts allow decimal numbers, phone and card numbers accept only the digits
					// 0-9, and a digit password uses the number keyboard with masked text. The
					// picker types set the selector that DateTimeEditText opens.
					if (editItem.editType == CBUIEditBoxType.CBUIEditBox_Amount) {
						edittext.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
					} else if (editItem.editType == CBUIEditBoxType.CBUIEditBox_Password) {
						edittext.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					} else if (editItem.editType == CBUIEditBoxType.CBUIEditBox_Phone) {
						edittext.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
					} else if (editItem.editType == CBUIEditBoxType.CBUIEditBox_DigitPassword) {
						edittext.setInputType(InputType.TYPE_CLASS_NUMBER);
						edittext.setTransformationMethod(PasswordTransformationMethod.getInstance());
					} else if (editItem.editType == CBUIEditBoxType.CBUIEditBox_DateTimePicker) {
						if (edittext instanceof DateTimeEditText) {
							((DateTimeEditText)edittext).selectType = SelectType.SelectType_DateTime;
						}
					} else if (editItem.editType == CBUIEditBoxType.CBUIEditBox_DatePicker) {
						if (edittext instanceof DateTimeEditText) {
							((DateTimeEditText)edittext).selectType = SelectType.SelectType_Date;
						}
					} else if (editItem.editType == CBUIEditBoxType.CBUIEditBox_TimePicker) {
						if (edittext instanceof DateTimeEditText) {
							((DateTimeEditText)edittext).selectType = SelectType.SelectType_Time;
						}
					} else if (editItem.editType == CBUIEditBoxType.CBUIEditBox_ListView) {
						// list data
						List<Map<String, Object>> listData = new ArrayList<Map<String,Object>>();
						for (int i = 0; i < 10; i ++) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("text", "下拉 --" + i);
							listData.add(map);
						}
						selectEditText.setListData(listData);
					} else if (editItem.editType == CBUIEditBoxType.CBUIEditBox_CardNumber) {
						edittext.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
					}
					
					if (editTextGroupPosition != -1 && editTextChildPosition != -1
							&& editTextGroupPosition == groupPosition &&
							editTextChildPosition == childPosition) {
						switch (editItem.editType) {
						default:
							break;
						}
					}
					break;
				}
				case CBUICardItemType_CheckBox: {
					CBUICardItemCheckBox checkBoxItem = (CBUICardItemCheckBox) item;
					titleLabel.setText(checkBoxItem.title);
					noteLabel.setText(checkBoxItem.note);
					break;
				}
				case CBUICardItemType_Button: {
					CBUICardItemButton btnItem = (CBUICardItemButton) item;
					btn.setText(btnItem.title);
					break;
				}
				case CBUICardItemType_Image: {
					CBUICardItemImage imageItem = (CBUICardItemImage) item;
					imageView.setBackgroundResource(imageItem.imageId);
					break;
				}
				default:
					break;
				}
			}
			// The background goes on the row's first child, the view the type switch added, so the
			// separator added afterwards is not covered. setBackground exists only from Jelly
			// Bean, so older versions use setBackgroundDrawable.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				layout.getChildAt(0).setBackgroundDrawable(
						getDrawable(getChildrenCount(groupPosition), groupPosition, childPosition,
								getColor(normalColor), getColor(lightColor), mRadius));
			} else {
				layout.getChildAt(0).setBackground(
						getDrawable(getChildrenCount(groupPosition), groupPosition, childPosition,
								getColor(normalColor), getColor(lightColor), mRadius));
			}

			// A card's last row never gets a separator; the other rows get a 1dp line along the
			// bottom edge, indented 5dp.
			if (!isLastChild && item.separateLine) {

				ImageView lineView = new ImageView(this.context);
				lineView.setBackgroundResource(R.drawable.one_px_image);
				RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, dpToPx(1));
				params3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
						RelativeLayout.TRUE);
				params3.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
						RelativeLayout.TRUE);
				params3.leftMargin = dpToPx(5);
				layout.addView(lineView, params3);
			}

			return layout;
		}

		/**
		 * Full-width wrapper whose height follows its content.
		 */
		public RelativeLayout getRLayout() {
			RelativeLayout rLayout = new RelativeLayout(this.context);
			RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

			rLayout.setLayoutParams(rParams);
			return rLayout;
		}

		/**
		 * Full-width LinearLayout with the given orientation. Callers pass a height of 0 together
		 * with a weight to share a parent column's height.
		 */
		public LinearLayout getLLayout(int orientation, int height) {
			LinearLayout LLayout = new LinearLayout(this.context);
			LinearLayout.LayoutParams rParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, height);

			LLayout.setLayoutParams(rParams);
			LLayout.setOrientation(orientation);
			return LLayout;
		}

		/**
		 * Only checkbox rows and disclosure rows report themselves as selectable, which is what
		 * lets onChildClick receive their taps.
		 */
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			CBUICard card = getVisibleCard(groupPosition);
			CBUICardItem item = card.getVisibleItem(childPosition);

			if (item.type == CBUICardItemType.CBUICardItemType_CheckBox
					|| item.accessoryType == CBUICardItemAccessoryType.CBUICardItemAccessory_DisclosureIndicator) {
				return true;
			}
			return false;
		}

		// rounds the top corners of the first cell and the bottom corners of the last cell
		public Drawable getDrawable(int childrenCount, int groupPosition, int childPosition,
				int bgColor, int lighitColor, float radius) {
			// In a card with three rows, position 0 gets rounded top corners, position 2 rounded
			// bottom corners and position 1 none; a single-row card gets all four.
			int[] defaultColor = new int[] { bgColor, bgColor };
			int[] pressColor = new int[] { lighitColor, lighitColor };
			int strokeColor = Color.parseColor("#00000000");

			Drawable backgroundDrawable = null;
			if (childrenCount == 1) {
				backgroundDrawable = new UITableCellDrawable(radius, radius,
						defaultColor, pressColor, strokeColor);
			} else {
				if (childPosition == 0) {
					backgroundDrawable = new UITableCellDrawable(radius, 0,
							defaultColor, pressColor, strokeColor);
				} else if (childPosition + 1 == childrenCount) {
					backgroundDrawable = new UITableCellDrawable(0, radius,
							defaultColor, pressColor, strokeColor);
				} else {
					backgroundDrawable = new UITableCellDrawable(0, 0,
							defaultColor, pressColor, strokeColor);
				}
			}
			// The zero-inset InsetDrawable wraps the state list without changing its bounds.
			return new InsetDrawable(backgroundDrawable, 0,0,0,0);
		}
		
		/**
		 * Rounds all four corners, whatever the row's position.
		 */
		public Drawable getDrawable(int bgColor, int lighitColor, float radius) {
			int[] defaultColor = new int[] { bgColor, bgColor };
			int[] pressColor = new int[] { lighitColor, lighitColor };
			int strokeColor = Color.parseColor("#00000000");

			Drawable backgroundDrawable = null;
			backgroundDrawable = new UITableCellDrawable(radius, radius,
					defaultColor, pressColor, strokeColor);
			return new InsetDrawable(backgroundDrawable, 0,0,0,0);
		}
		
		/**
		 * Shows the default fill while the row is not pressed and the pressed fill while it is
		 * pressed.
		 */
		class UITableCellDrawable extends StateListDrawable {

			public UITableCellDrawable(float topRadius, float bottomRadius,
					int[] colorDefault, int[] colorPressed, int borderColor) {
				// The minus sign makes this state match only when the row is not pressed.
				addState(new int[] { -android.R.attr.state_pressed },
						createGradientDrawable(topRadius, bottomRadius,
								colorDefault, borderColor));
				addState(new int[] { android.R.attr.state_pressed },
						createGradientDrawable(topRadius, bottomRadius,
								colorPressed, borderColor));
			}

			private GradientDrawable createGradientDrawable(float top,
					float bottom, int[] color, int borderColor) {
				GradientDrawable gradientDrawable = null;
				// Both colour stops are the same, so the gradient is drawn as a flat fill.
				gradientDrawable = new GradientDrawable(
						GradientDrawable.Orientation.TOP_BOTTOM, color);
				gradientDrawable.setShape(GradientDrawable.RECTANGLE);
				gradientDrawable.setGradientRadius(270);
				gradientDrawable.setCornerRadii(getRadius(top, bottom));
				return gradientDrawable;
			}

			/**
			 * GradientDrawable reads eight values as x/y radius pairs for top-left, top-right,
			 * bottom-right and bottom-left; top fills the first four and bottom the last four.
			 */
			private float[] getRadius(float top, float bottom) {
				return new float[] { top, top, top, top, bottom, bottom,
						bottom, bottom };
			}
		}
	}
	
	/**
	 * Color.parseColor accepts #RRGGBB and #AARRGGBB, so "#00000000" is fully transparent. It
	 * throws IllegalArgumentException for text it cannot parse.
	 */
	protected int getColor(String color){
		return Color.parseColor(color);
	}
	
	// override
	protected void valueChangedWithTag(int tag, String value) {		
	}
	
	/**
	 * Clears focus when the page appears, so no editor row keeps the cursor.
	 */
	@Override
	protected void viewAppear() {
		super.viewAppear();
		View view = CBTransBaseActivityOld.this.getCurrentFocus();
		if (view != null) {
			view.clearFocus();
		}
	}
	
	/**
	 * On a configuration change, focus is cleared. If the input method is active and a view had
	 * focus, the soft keyboard is closed using that view's window token.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		View view = CBTransBaseActivityOld.this.getCurrentFocus();
		if (view != null) {
			view.clearFocus();
		}
		InputMethodManager imm = (InputMethodManager) getSystemService(CBBaseActivity.INPUT_METHOD_SERVICE);
		if (imm.isActive() && view != null){
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
	}
	
	/**
	 * Normal is the default look. Setting draws group titles above edge-to-edge, square-cornered
	 * cards. Confirmation changes header, emphasis and button colours and right-aligns values.
	 */
	public enum CBTransPageStyle {
		CBTransPageStyle_Normal, CBTransPageStyle_Setting, CBTransPageStyle_Confirmation
	}
}
