/*
 * Test screen for the list-detail page that fills the inherited listData with made-up transaction
 * records, each a list of four title/value items: date, type, amount and balance. onCreate sets
 * the layout and page style, builds 46 records, sets the page settings, and only then calls init
 * with the filled list. The two overridden update methods empty the same list object and refill it
 * with 10 records whose titles restart at index 0.
 */
package com.quasavo.hxcbzs;

import android.graphics.Color;
import android.os.Bundle;

import com.quasavo.hxcbzs.trans.model.CBUICardItemCustom.CustomObject;
import com.quasavo.hxcbzs.uilayer.CBListDetailVC;
import com.quasavo.hxcbzs.uilayer.CBListDetailVC.CBListDetailShowType;
import com.quasavo.hxcbzs.uilayer.CBTransBaseActivity.CBTransPageStyle;

import java.util.ArrayList;
import java.util.List;

public class TestListDetailVC extends CBListDetailVC {

	public TestListDetailVC() {
		super();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tableview);
        //第一步：创建页面
        setTitleText("列表测试");
        createPageWithStyle(CBTransPageStyle.CBTransPageStyle_Normal);
        
        //第二步：列表数据设置
        listData = new ArrayList<List<CustomObject>>();
        // With 9 per page set below, 46 records fill five full pages and leave one record over.
        for (int i = 0; i < 46; i++) {
        	List<CustomObject> listArray = new ArrayList<CustomObject>();
			CustomObject dateItem = new CustomObject();
			// Only this title varies between records, running from 交易日期0 to 交易日期45; the other
			// values are fixed.
			dateItem.title = "交易日期"+i;
			dateItem.value = "2015-03-04 12:00:00";
			listArray.add(dateItem);
			CustomObject typeItem = new CustomObject();
			typeItem.title = "交易类型";
			typeItem.value = "入账";
			listArray.add(typeItem);
			CustomObject amountItem = new CustomObject();
			amountItem.title = "金额";
			amountItem.value = "120.00";
			// The amount is the only item given a value colour here.
			amountItem.valueColor = Color.RED;
			listArray.add(amountItem);
			CustomObject balanceItem = new CustomObject();
			balanceItem.title = "余额";
			balanceItem.value = "120000.00";
			listArray.add(balanceItem);
			listData.add(listArray);
		}
        setListPage(5);
        setEachPageNum(9);//每页列表个数设置
        //第三步：初始化列表信息
        init("列表测试", 70, 100, listData, CBListDetailShowType.CBListDetailShowType_Normal);
	}

	@Override
	protected void updateNextListData() {
		// Empties the list in place instead of assigning a new one, so the next page holds only
		// the 10 records added below.
		listData.clear();
        for (int i = 0; i < 10; i++) {
        	List<CustomObject> listArray = new ArrayList<CustomObject>();
			CustomObject dateItem = new CustomObject();
			dateItem.title = "交易日期"+i;
			dateItem.value = "2015-03-04 12:00:00";
			listArray.add(dateItem);
			CustomObject typeItem = new CustomObject();
			typeItem.title = "交易类型";
			typeItem.value = "入账";
			listArray.add(typeItem);
			CustomObject amountItem = new CustomObject();
			amountItem.title = "金额";
			amountItem.value = "120.00";
			amountItem.valueColor = Color.RED;
			listArray.add(amountItem);
			CustomObject balanceItem = new CustomObject();
			balanceItem.title = "余额";
			balanceItem.value = "120000.00";
			listArray.add(balanceItem);
			listData.add(listArray);
		}
	}

	@Override
	protected void updateProvListData() {
		// Clears first, so the list holds only the previous page's 10 rows after the call.
		listData.clear();
		// Indices restart at 0, so each refill repeats the titles 交易日期0 to 交易日期9.
		for (int i = 0; i < 10; i++) {
        	List<CustomObject> listArray = new ArrayList<CustomObject>();
			CustomObject dateItem = new CustomObject();
			dateItem.title = "交易日期"+i;
			dateItem.value = "2015-03-04 12:00:00";
			listArray.add(dateItem);
			CustomObject typeItem = new CustomObject();
			typeItem.title = "交易类型";
			typeItem.value = "入账";
			listArray.add(typeItem);
			CustomObject amountItem = new CustomObject();
			amountItem.title = "金额";
			amountItem.value = "120.00";
			amountItem.valueColor = Color.RED;
			listArray.add(amountItem);
			CustomObject balanceItem = new CustomObject();
			balanceItem.title = "余额";
			balanceItem.value = "120000.00";
			listArray.add(balanceItem);
			listData.add(listArray);
		}
	}

}
