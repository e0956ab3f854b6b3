/*
 * Builds a demo screen that exercises the page-building helpers inherited from
 * CBTransBaseActivity. onCreate sets the layout and title, creates a normal-style page and calls
 * init. init adds an image, two buttons, note, alert, success and error items, then cards of label
 * fields, edit boxes, checkboxes and ten custom rows, and ends with refreshPage. The style button
 * builds a confirmation-style page and runs init again, so the same items are rebuilt on it.
 */
package com.quasavo.hxcbzs;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.quasavo.hxcbzs.trans.model.CBUICardItem.CBUIButtonType;
import com.quasavo.hxcbzs.trans.model.CBUICardItem.CBUICardItemAccessoryType;
import com.quasavo.hxcbzs.trans.model.CBUICardItem.CBUIEditBoxType;
import com.quasavo.hxcbzs.trans.model.CBUICardItemCustom;
import com.quasavo.hxcbzs.trans.model.CBUICardItemCustom.CustomObject;
import com.quasavo.hxcbzs.uilayer.CBTransBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class TestTableViewAllCell extends CBTransBaseActivity
{
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_tableview);
        
        setTitleText("控件测试");
        
        // The page is created before init runs, so every item init adds goes onto this page.
        createPageWithStyle(CBTransPageStyle.CBTransPageStyle_Normal);
        
        init();
    }
    
    /**
     * Called from onCreate and again from the style button, so each call rebuilds the full item
     * set and ends with its own refreshPage.
     */
    private void init()
    {
        createImageWithImage(R.drawable.gas_card_wait_bg,0);
        
        createButtonWithTitle("切换风格",1,CBUIButtonType.CBUIButtonType_OK,new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Swaps to a confirmation-style page, then refills it through init before
                // redrawing.
                createPageWithStyle(CBTransPageStyle.CBTransPageStyle_Confirmation);
                
                init();
                
                refreshPage();
            }
        });
        
        createButtonWithTitle("列表测试",101,CBUIButtonType.CBUIButtonType_OK,new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens the list detail screen by passing its class to push.
                push(TestListDetailVC.class);
            }
        });
        
        // Each banner kind is added three times: with title and text, with a null text, and with
        // an empty or null title, so every combination of missing parts is shown.
        createNoteWithTitle("注意事项",2,"测试");
        createNoteWithTitle("注意事项",3,null);
        createNoteWithTitle("",4,"测试");
        
        createAlertWithTitle("提醒信息",11,"测试");
        createAlertWithTitle("提醒信息",12,null);
        createAlertWithTitle(null,13,"测试");
        
        createSuccessWithTitle("成功信息",21,"测试");
        createSuccessWithTitle("成功信息",22,null);
        createSuccessWithTitle(null,23,"测试");
        
        createErrorWithTitle("错误信息",31,"测试");
        createErrorWithTitle("错误信息",32,null);
        createErrorWithTitle(null,33,"测试");
        
        createCardWithTitle("Label测试",41);
        // The third argument repeats 41, the number passed to createCardWithTitle just above, for
        // every label field in this group.
        createLabelFieldWithTitle("Label测试",1,41,"内容",null,null);
        createLabelFieldWithTitle("Label测试",2,41,"内容","单位",null);
        createLabelFieldWithTitle("Label测试",3,41,"内容","单位","提醒");
        // This field gets the number 414 so that setEmphasisedWithTag on the next line can find
        // it; field 5 below is looked up the same way to get a disclosure indicator.
        createLabelFieldWithTitle("Label测试",414,41,"内容","单位","提醒");
        setEmphasisedWithTag(414,true);
        createLabelFieldWithTitle("Label测试",5,41,"内容","单位","提醒");
        setAccessaryTypeWithTag(5,CBUICardItemAccessoryType.CBUICardItemAccessory_DisclosureIndicator,null);
        
        createCardWithTitle("输入框测试",51);
        // The first six boxes vary title, unit and hint between null and set; boxes 7 to 10 use
        // the password and date, time and date-time picker types.
        createEditBoxWithTitle(null,1,CBUIEditBoxType.CBUIEditBox_ListView,51,null,null,null);
        createEditBoxWithTitle(null,2,CBUIEditBoxType.CBUIEditBox_Amount,51,null,"单位",null);
        createEditBoxWithTitle(null,3,CBUIEditBoxType.CBUIEditBox_Amount,51,null,"单位","提醒");
        createEditBoxWithTitle("输入框",4,CBUIEditBoxType.CBUIEditBox_Amount,51,null,null,null);
        createEditBoxWithTitle("输入框",5,CBUIEditBoxType.CBUIEditBox_Amount,51,null,"单位",null);
        createEditBoxWithTitle("输入框",6,CBUIEditBoxType.CBUIEditBox_Amount,51,null,"单位","提醒");
        createEditBoxWithTitle("输入框",7,CBUIEditBoxType.CBUIEditBox_DigitPassword,51,"请输入购气量","(方)",null);
        createEditBoxWithTitle("日期选择",8,CBUIEditBoxType.CBUIEditBox_DatePicker,51,null,null,null);
        createEditBoxWithTitle("时间选择",9,CBUIEditBoxType.CBUIEditBox_TimePicker,51,null,null,null);
        createEditBoxWithTitle("日期时间选择",10,CBUIEditBoxType.CBUIEditBox_DateTimePicker,51,null,null,null);
        
        createCardWithTitle("单选框",61);
        createCheckboxWithTitle("单选框",1,61,null,null);
        createCheckboxWithTitle("单选框",1,61,"提醒",null);
        
        createCardWithTitle("列表测试",71);
        // Ten rows numbered 1 to 10 (i+1), all under 71. Each row gets a fresh list and fresh
        // objects, so no row shares an instance with another. Only the amount entry sets
        // valueColor, to red.
        for(int i=0;i<10;i++)
        {
            List<CustomObject> customuiList = new ArrayList<CBUICardItemCustom.CustomObject>();
            CustomObject customobject = new CustomObject();
            customobject.title = "交易日期";
            customobject.value = "2015-03-04 12:00:00";
            customuiList.add(customobject);
            
            customobject = new CustomObject();
            customobject.title = "交易类型";
            customobject.value = "入账";
            customuiList.add(customobject);
            
            customobject = new CustomObject();
            customobject.title = "金额";
            customobject.value = "120.00";
            customobject.valueColor = Color.RED;
            customuiList.add(customobject);
            
            customobject = new CustomObject();
            customobject.title = "余额";
            customobject.value = "120000.00";
            customuiList.add(customobject);
            
            customobject = new CustomObject();
            customobject.title = "页数";
            customobject.value = "1/2";
            customuiList.add(customobject);
            
            createCustomWithCustom(i+1,71,customuiList);
        }
        
        // Redraws once every item above has been added.
        refreshPage();
    }
}
