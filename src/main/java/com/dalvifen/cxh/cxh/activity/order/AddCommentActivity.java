/*
 * Lets a user rate an order from one to five stars, write a comment and submit both to the server.
 * initView reads the order id from the orderInfoId string extra, and star taps go through
 * changeStarStyle, which records starNum and recolours the images. Submitting requires dataIsOk to
 * pass. It then shows a loading dialog and posts the member id, order id, rating and text to
 * pl/addGoodsComment with request code 1. resultOnActivity maps the response's success string to a
 * message code for submitCommentHandler, which dismisses the dialog and either finishes with
 * result code 0x001 or shows a toast.
 */
package com.dalvifen.cxh.cxh.activity.order;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.base.BaseActivity;
import com.dalvifen.cxh.cxh.contains.Contains;
import com.dalvifen.cxh.cxh.entity.ResultVo;
import com.dalvifen.cxh.cxh.util.OkHttpUtil;
import com.dalvifen.cxh.cxh.util.Util;

import java.util.ArrayList;

//添加评论类
public class AddCommentActivity extends BaseActivity{

    //返回键
    private LinearLayout returnWrap;
    //订单id
    private int orderInfoId;
    //星级数
    private int starNum = 0;
    //评分五个星
    private ImageView starWrap_1;
    private ImageView starWrap_2;
    private ImageView starWrap_3;
    private ImageView starWrap_4;
    private ImageView starWrap_5;

    //评论内容
    private EditText add_content;

    //遮罩层
    private Dialog dialog;
    //提交
    private TextView submitWrap;

    //返回值对象
    private ResultVo rvo;

    //接收传递来的值
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_comment);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        returnWrap = (LinearLayout)findViewById(R.id.returnWrap);
        returnWrap.setOnClickListener(this);
        starWrap_1 = (ImageView)findViewById(R.id.starWrap_1);
        starWrap_1.setOnClickListener(this);
        starWrap_2 = (ImageView)findViewById(R.id.starWrap_2);
        starWrap_2.setOnClickListener(this);
        starWrap_3 = (ImageView)findViewById(R.id.starWrap_3);
        starWrap_3.setOnClickListener(this);
        starWrap_4 = (ImageView)findViewById(R.id.starWrap_4);
        starWrap_4.setOnClickListener(this);
        starWrap_5 = (ImageView)findViewById(R.id.starWrap_5);
        starWrap_5.setOnClickListener(this);
        add_content = (EditText)findViewById(R.id.add_content);
        submitWrap = (TextView)findViewById(R.id.submitWrap);
        submitWrap.setOnClickListener(this);

        intent = getIntent();
        // If the extra is absent, null or empty, orderInfoId keeps its default of 0 and that 0 is
        // what gets submitted. A non-numeric string makes Integer.parseInt throw
        // NumberFormatException.
        if (intent.hasExtra("orderInfoId")){
            if (intent.getStringExtra("orderInfoId") != null && !intent.getStringExtra("orderInfoId").equals("")){
                orderInfoId = Integer.parseInt(intent.getStringExtra("orderInfoId"));
            }
        }
    }

    @Override
    public void loadData() {
        super.loadData();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.returnWrap://返回上个页面
                finish();
                break;
            // Each star passes its own position, so tapping the third star calls
            // changeStarStyle(3) and gives a rating of 3.
            case R.id.starWrap_1://评分星级
                changeStarStyle(1);
                break;
            case R.id.starWrap_2://评分星级
                changeStarStyle(2);
                break;
            case R.id.starWrap_3://评分星级
                changeStarStyle(3);
                break;
            case R.id.starWrap_4://评分星级
                changeStarStyle(4);
                break;
            case R.id.starWrap_5://评分星级
                changeStarStyle(5);
                break;
            case R.id.submitWrap://提交
                // The dialog is created before the request starts, so it already exists when the
                // handler dismisses it on the reply.
                if (dataIsOk()){
                    getMask();
                    submitCommentFromService();
                }
                break;
            default:
                break;
        }
    }

    //评分上色
    private void changeStarStyle(int x){
        // All five stars are reset to gray first, so a lower pick after a higher one clears the
        // extra blue stars. For example, going from 4 to 2 leaves stars 3 and 4 gray.
        starWrap_1.setImageResource(R.mipmap.star_gray);
        starWrap_2.setImageResource(R.mipmap.star_gray);
        starWrap_3.setImageResource(R.mipmap.star_gray);
        starWrap_4.setImageResource(R.mipmap.star_gray);
        starWrap_5.setImageResource(R.mipmap.star_gray);

        // Case x turns stars 1 through x blue and sets starNum to x. Any x outside 1 to 5 leaves
        // every star gray and starNum unchanged.
        switch (x){
            case 1:
                starNum = 1;
                starWrap_1.setImageResource(R.mipmap.star_blue);
                break;
            case 2:
                starNum = 2;
                starWrap_1.setImageResource(R.mipmap.star_blue);
                starWrap_2.setImageResource(R.mipmap.star_blue);
                break;
            case 3:
                starNum = 3;
                starWrap_1.setImageResource(R.mipmap.star_blue);
                starWrap_2.setImageResource(R.mipmap.star_blue);
                starWrap_3.setImageResource(R.mipmap.star_blue);
                break;
            case 4:
                starNum = 4;
                starWrap_1.setImageResource(R.mipmap.star_blue);
                starWrap_2.setImageResource(R.mipmap.star_blue);
                starWrap_3.setImageResource(R.mipmap.star_blue);
                starWrap_4.setImageResource(R.mipmap.star_blue);
                break;
            case 5:
                starNum = 5;
                starWrap_1.setImageResource(R.mipmap.star_blue);
                starWrap_2.setImageResource(R.mipmap.star_blue);
                starWrap_3.setImageResource(R.mipmap.star_blue);
                starWrap_4.setImageResource(R.mipmap.star_blue);
                starWrap_5.setImageResource(R.mipmap.star_blue);
                break;
            default:
                break;
        }
    }

    //验证数据
    private boolean dataIsOk() {
        boolean returnValue = false;
        // starNum stays 0 until a star is tapped. The rating is checked before the text, so each
        // failed attempt shows only one toast.
        if (starNum == 0){
            Toast.makeText( this , "\u8981\u5148\u9009\u5bf9\u8ba2\u5355\u7684\u8bc4\u5206\u54df" , Toast.LENGTH_LONG).show();
        }else {
            // The text passes only if it is non-empty, is not made up only of spaces (they are
            // stripped before comparing) and is not the literal string null. Text of only tabs or
            // newlines still passes, because only the space character is removed.
            if (add_content.getText() != null && !add_content.getText().toString().equals("") && !add_content.getText().toString().replace(" ", "").equals("") && !add_content.getText().toString().equals("null")) {
                returnValue = true;
            } else {
                Toast.makeText(this, "\u4f60\u8fd8\u6728\u6709\u586b\u5199\u8bc4\u8bba\u5185\u5bb9\u5462", Toast.LENGTH_LONG).show();
            }
        }
        return returnValue;
    }

    //获得遮罩层
    public void getMask(){
        ArrayList<Object> mArray;
        // The list returned by Util.getMask holds, at index 1, the Dialog that the handler later
        // dismisses.
        mArray = Util.getMask(this , R.layout.layout_loading);
        dialog = (Dialog)mArray.get(1);
    }

    //提交服务
    private void submitCommentFromService() {
        // Every value is sent as a string, in the same order as the key array passed below, so the
        // i-th key pairs with the i-th value. Reordering one list without the other attaches
        // values to the wrong fields. Request code 1 is the code resultOnActivity checks for.
        ArrayList<Object> data = new ArrayList<Object>();//提交数据
        data.add("" + Contains.member.getMemberId());
        data.add("" + orderInfoId);
        data.add("" + starNum);
        data.add("" + add_content.getText().toString());

        //上传到服务器
        OkHttpUtil.activityObjHttpService( new String[]{"goodsCommentMemberId" , "orderInfoId" , "goodsCommentFraction" , "goodsCommentContent"} , data , "pl/addGoodsComment" , new ResultVo() , 1 , this);
    }
    @Override
    public void resultOnActivity(Object obj , int code){
        super.resultOnActivity(obj , code);
        // Only replies tagged with request code 1, the comment submission, are handled here. Any
        // other code is left to the base class alone.
        if (code == 1){
            // The outcome goes through submitCommentHandler rather than touching views directly.
            // That handler is created as a field, so it is bound to the looper of the thread that
            // constructs the activity.
            Message msg = new Message();
            if(obj != null){
                rvo = (ResultVo)obj;
                // The six known success strings map to codes 1 to 6. Any other string, a null
                // string or a null reply maps to 404.
                if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("success")){
                    msg.what = 1;//成功
                }else if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("valueNull")){
                    msg.what = 2;//参数为空
                }else if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("fail")){
                    msg.what = 3;//失败
                }else if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("error")){
                    msg.what = 4;//异常
                }else if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("orderInfoNotExist")){
                    msg.what = 5;//订单不存在
                }else if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("orderStatu")){
                    msg.what = 6;//订单状态不对
                }else{
                    msg.what = 404;//请求失败
                }
            }else{
                msg.what = 404;//请求失败
            }
            submitCommentHandler.sendMessage(msg);
        }
    }

    //提交返回结果
    private Handler submitCommentHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The dialog is dismissed for every message code, including any code with no branch
            // below.
            dialog.dismiss();
            if(msg.what == 1){//成功
                Intent intent = new Intent();
                // The caller receives result code 0x001 with an empty intent, and no extras come
                // back with it.
                AddCommentActivity.this.setResult(0x001, intent);
                finish();
            }else if(msg.what == 2){//参数为空
                Toast.makeText( AddCommentActivity.this , "\u53c2\u6570\u4e0d\u6b63\u786e\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5" , Toast.LENGTH_LONG).show();
            }else if(msg.what == 3){//失败
                Toast.makeText( AddCommentActivity.this , "\u8bc4\u8bba\u63d0\u4ea4\u5931\u8d25\u4e86\uff0c\u770b\u4e0b\u662f\u4e0d\u662f\u65ad\u7f51\u5566" , Toast.LENGTH_LONG).show();
            }else if(msg.what == 4){//异常
                Toast.makeText( AddCommentActivity.this , "\u8bc4\u8bba\u63d0\u4ea4\u5931\u8d25\u4e86\uff0c\u7f51\u7edc\u597d\u50cf\u4e0d\u600e\u4e48\u597d" , Toast.LENGTH_LONG).show();
            }else if(msg.what == 5){//订单不存在
                Toast.makeText( AddCommentActivity.this , "\u8fd9\u7b14\u8ba2\u5355\u4e0d\u5728\u8fd9\u91cc\u4e86" , Toast.LENGTH_LONG).show();
            }else if(msg.what == 6){//订单状态不对
                Toast.makeText( AddCommentActivity.this , "\u8ba2\u5355\u72b6\u6001\u4e0d\u6b63\u786e" , Toast.LENGTH_LONG).show();
            }else if(msg.what == 404){
                // Code 404 covers both a null reply and an unrecognised success string, and both
                // show the shared noNet string resource.
                Toast.makeText( AddCommentActivity.this , getResources().getString(R.string.noNet) , Toast.LENGTH_LONG).show();
            }
        }
    };
}
