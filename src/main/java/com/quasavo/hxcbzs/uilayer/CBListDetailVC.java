/*
 * Detail screen that lays rows of custom objects out as item slots on one card and pages through
 * them. init builds the card, the slots, a page label and previous/next buttons, and sets which of
 * them are visible. next and prov refill those same slots with another page of rows and update the
 * label, instead of creating new slots. The show type decides the paging: Normal pages over the
 * whole listData, All shows every row with no controls, and EachPage keeps only the current page
 * in listData and reloads it through updateNextListData and updateProvListData.
 */
package com.quasavo.hxcbzs.uilayer;

import android.view.View;

import com.quasavo.hxcbzs.trans.model.CBUICardItem;
import com.quasavo.hxcbzs.trans.model.CBUICardItemCustom;

import java.util.List;

/**
 * 页面中的某项处理的详情
 *
 */
public class CBListDetailVC extends CBTransBaseActivity {

    public enum CBListDetailShowType {
        CBListDetailShowType_Normal,
        CBListDetailShowType_All,
        CBListDetailShowType_EachPage,
    }

    private CBListDetailShowType showType;
    /**
     * listPages and indexPage are 1-based; indexPage is the page currently shown.
     */
    private int listPages = 1;
    /**
     * Rows per page and also the slot count; set it through setEachPageNum before init, since init
     * creates that many slots and derives the label tag from it.
     */
    private int eachPageNum = 10;
    private int indexPage = 1;

    protected List<List<CBUICardItemCustom.CustomObject>> listData;
    /**
     * Tag layout: row slots use tag to tag+eachPageNum-1, the page label uses tag+eachPageNum, and
     * the previous and next buttons use cardTag+1 and cardTag+2.
     */
    private int cardTag;
    private int tag;

    protected final void init(String title, int cardTag, int tag, List<List<CBUICardItemCustom.CustomObject>> listData) {

        init(title, cardTag, tag, listData, CBListDetailShowType.CBListDetailShowType_Normal);
    }

    protected final void init(String title, int cardTag, int tag, List<List<CBUICardItemCustom.CustomObject>> listData, CBListDetailShowType show) {
        this.listData = listData;
        this.cardTag = cardTag;
        this.tag = tag;
        this.showType = show;
        createCardWithTitle(title, cardTag);
        switch (showType) {
            case CBListDetailShowType_Normal://分页展示
                // Ceiling division: 23 rows at 10 per page gives 22/10+1 = 3, and an empty list
                // gives -1/10+1 = 1 because Java division truncates toward zero.
                listPages = (listData.size() - 1) / eachPageNum + 1;
                // Only slots that have a row are created here, so next and prov skip slots whose
                // lookup returns null.
                for (int i = 0; i < eachPageNum; i++) {
                    if (i < listData.size()) {
                        createCustomWithCustom(tag + i, cardTag, listData.get(i));
                    }
                }
                break;
            case CBListDetailShowType_All:// 全部展示
                for (int i = 0; i < listData.size(); i++) {
                    createCustomWithCustom(tag + i, cardTag, listData.get(i));
                }
                refreshPage(0);
                // Returns before the label and buttons are made, so All mode has no paging
                // controls.
                return;
            case CBListDetailShowType_EachPage://每页各自展示
                // A full set of slots is always created, with the empty ones hidden, because later
                // pages may hold more rows than the first.
                for (int i = 0; i < eachPageNum; i++) {
                    if (i < listData.size()) {
                        createCustomWithCustom(tag + i, cardTag, listData.get(i));
                    } else {
                        createCustomWithCustom(tag + i, cardTag, null);
                        setHiddenWithTag(tag + i, true);
                    }
                }
                break;
        }
        // EachPage leaves listPages at its preset value, so setListPage has to be called before
        // init for the label and the next button to show more than one page.
        createLabelFieldWithTitle(null, tag+eachPageNum, cardTag, String.format("当前第%d/%d页", 1, listPages), null, null);
        createButtonWithTitle("上一页", cardTag + 1, CBUICardItem.CBUIButtonType.CBUIButtonType_OK, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prov();
            }
        });
        createButtonWithTitle("下一页", cardTag + 2, CBUICardItem.CBUIButtonType.CBUIButtonType_OK, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
        // Both buttons start hidden; next appears only when there is more than one page, and
        // previous never appears on page 1.
        setHiddenWithTag(cardTag + 1, true);
        setHiddenWithTag(cardTag + 2, true);
        if (listPages > 1) {
            setHiddenWithTag(cardTag + 2, false);
        }
        refreshPage(0);
    }

    protected void setListPage(int listPage) {
        this.listPages = listPage;
    }
    protected void setEachPageNum(int eachPageNum) {
        this.eachPageNum = eachPageNum;
    }

    protected void next() {
        setHiddenWithTag(cardTag + 1, false);
        setHiddenWithTag(cardTag + 2, false);
        // indexPage still holds the old page here, so next is hidden when moving onto the last
        // page, for example from page 2 of 3.
        if (indexPage + 1 == listPages) {
            setHiddenWithTag(cardTag + 2, true);
        }
        switch (showType) {
            case CBListDetailShowType_Normal:
                for (int i = 0; i < eachPageNum; i++) {
                    CBUICardItem object = getCardItemWithTag(tag + i);
                    if (object != null && object instanceof CBUICardItemCustom) {
                        CBUICardItemCustom item = (CBUICardItemCustom) object;
                        // Row index for slot i on the new page: with indexPage 2 and 10 per page,
                        // slot 0 gets row 20, and for 23 rows slots 3 to 9 are hidden.
                        if ((indexPage * eachPageNum + i) < listData.size()) {
                            item.listData = listData.get(indexPage * eachPageNum + i);
                        } else {
                            setHiddenWithTag(tag + i, true);
                        }
                    }
                }
                break;
            case CBListDetailShowType_EachPage:
                // The hook reloads listData with just the new page's rows; slots past its size are
                // hidden below.
                updateNextListData();
                for (int i = 0; i < eachPageNum; i++) {
                    CBUICardItem object = getCardItemWithTag(tag + i);
                    if (object != null && object instanceof CBUICardItemCustom) {
                        CBUICardItemCustom item = (CBUICardItemCustom) object;
                        if (i < listData.size()) {
                            item.listData = listData.get(i);
                        } else {
                            setHiddenWithTag(tag + i, true);
                        }
                    }
                }
                break;
        }
        indexPage++;
        updatePageLabel();
        refreshPage(0);
    }

    protected void prov() {
        setHiddenWithTag(cardTag + 1, false);
        setHiddenWithTag(cardTag + 2, false);
        // Hides previous when moving back to page 1.
        if (indexPage - 1 == 1) {
            setHiddenWithTag(cardTag + 1, true);
        }
        switch (showType) {
            case CBListDetailShowType_Normal:
                for (int i = 0; i < eachPageNum; i++) {
                    CBUICardItem object = getCardItemWithTag(tag + i);
                    if (object != null && object instanceof CBUICardItemCustom) {
                        // Slots hidden on the last page are shown again; the page being returned
                        // to is not the last, so it is full and its row indices stay in range.
                        setHiddenWithTag(tag+i, false);
                        CBUICardItemCustom item = (CBUICardItemCustom) object;
                        // (indexPage-2)*eachPageNum is the first row of the previous page, for
                        // example row 10 when going from page 3 to page 2.
                        item.listData = listData.get((indexPage - 2) * eachPageNum + i);
                    }
                }
                break;
            case CBListDetailShowType_EachPage:
                updateProvListData();
                for (int i = 0; i < eachPageNum; i++) {
                    CBUICardItem object = getCardItemWithTag(tag + i);
                    if (object != null && object instanceof CBUICardItemCustom) {
                        CBUICardItemCustom item = (CBUICardItemCustom) object;
                        if (i < listData.size()) {
                            item.listData = listData.get(i);
                            setHiddenWithTag(tag+i, false);
                        } else {
                            setHiddenWithTag(tag + i, true);
                        }
                    }
                }
                break;
        }
        indexPage--;
        updatePageLabel();
        refreshPage(0);
    }

    private void updatePageLabel() {
        mTableView.setDelegate(this);
        // Rewrites the label in its fixed slot from indexPage and listPages, so it must run after
        // indexPage has changed.
        setLabelWithTag(tag + eachPageNum, String.format("当前第%d/%d页", indexPage, listPages));
    }

    /**
     * 继承类每页各自展示，翻到下一页时候的数据处理
     */
    protected void updateNextListData(){
        // Default empties listData, so next then hides every slot.
        listData.clear();
    }
    /**
     * 继承类每页各自展示，翻到上一页时候的数据处理
     */
    protected void updateProvListData() {
        // Default likewise empties listData, so prov hides every slot.
        listData.clear();
    }
}
