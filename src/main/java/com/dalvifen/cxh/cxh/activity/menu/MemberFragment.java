/*
 * Shows the member's profile page: avatar, nickname, balance, order counts per status and a
 * returned-goods count, plus rows that open other member screens. onCreateView inflates the layout
 * and initView binds every widget and registers the fragment as its click listener. Each onResume
 * redraws the member header from the shared Contains.member and, for a member with a nonzero id,
 * sends three GET requests through OkHttpFragmentUtil with request codes 1, 2 and 3. The util
 * hands each parsed result to resultOnActivity, which stores it in a field and posts a Message to
 * the Handler that redraws the matching views. Most rows send a user without a logged-in member to
 * LoginActivity instead of their target screen.
 */
package com.dalvifen.cxh.cxh.activity.menu;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.activity.login.LoginActivity;
import com.dalvifen.cxh.cxh.activity.member.AccountManagementActivity;
import com.dalvifen.cxh.cxh.activity.member.BlanceActivity;
import com.dalvifen.cxh.cxh.activity.member.GoodsCollectionActivity;
import com.dalvifen.cxh.cxh.activity.member.SetActivity;
import com.dalvifen.cxh.cxh.activity.order.AddressManagementActivity;
import com.dalvifen.cxh.cxh.activity.order.OrderActivity;
import com.dalvifen.cxh.cxh.activity.store.CollSiteListActivity;
import com.dalvifen.cxh.cxh.activity.store.WholesaleGoodsListActivity;
import com.dalvifen.cxh.cxh.base.BaseFragment;
import com.dalvifen.cxh.cxh.contains.Contains;
import com.dalvifen.cxh.cxh.db.MemberDao;
import com.dalvifen.cxh.cxh.entity.OrderStateVo;
import com.dalvifen.cxh.cxh.entity.ResultVo;
import com.dalvifen.cxh.cxh.util.OkHttpFragmentUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;

public class MemberFragment extends BaseFragment {

	private View view;

	private RelativeLayout allOrderWrap, order_1_wrap, order_2_wrap,
			order_3_wrap, order_4_wrap, collectionWrap,accountManagementWrap;
	private RelativeLayout receivingAddressWrap, contactCustomerServiceWrap,
			forReturnWrap, siteCollectionWrap,wholesaleWrap,blanceWrap;
	private LinearLayout order_5_wrap;
	private TextView customerPhoneNumber,myBalnceView,order_1_NumWrap,order_2_NumWrap,order_3_NumWrap,order_4_NumWrap,orderReturnNumView;

	private ImageView headerImgWrap, setWrap;
	private TextView nickNameWrap, exchangeAccount;

	/**
	 * Per-status order counts from request code 2; written by resultOnActivity and read by
	 * orderNumHandler, and cleared in onResume before the next query.
	 */
	private LinkedList<OrderStateVo> orderNumList;
	/**
	 * Returned-goods count from request code 3, read by orderNumReturnhandler when it receives
	 * what 1.
	 */
	private ResultVo orderRetrunNumVo;
	/**
	 * Balance result from request code 1; onClick also reads it to pass the balance on to
	 * BlanceActivity.
	 */
	private ResultVo rvo;

	/**
	 * Handlers made with the no-argument constructor attach to the looper of the thread that
	 * builds the fragment. This one draws the balance for what 1 and shows 0.00 for any other
	 * value, which resultOnActivity only sends as 404.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1){
				myBalnceView.setText("" + rvo.getMemberBalance());
			}else{
				myBalnceView.setText("0.00");
			}
		}

	};
	
	/**
	 * resultOnActivity sends what 1 only when the count is above zero, so the badge appears only
	 * for a positive count; a zero count and a failed request both hide it.
	 */
	Handler orderNumReturnhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1){
				orderReturnNumView.setText("" + orderRetrunNumVo.getCount());
				orderReturnNumView.setVisibility(View.VISIBLE);
			}else{
				orderReturnNumView.setVisibility(View.GONE);
			}
		}

	};
	
	/**
	 * Hides all four badges first, so a status missing from the response keeps its badge hidden.
	 * Example: entries {status 1, count 3} and {status 3, count 0} show 3 on badge 1 and leave
	 * badges 2 to 4 hidden. Statuses outside 1 to 4 are ignored.
	 */
	Handler orderNumHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			order_1_NumWrap.setVisibility(View.GONE);
			order_2_NumWrap.setVisibility(View.GONE);
			order_3_NumWrap.setVisibility(View.GONE);
			order_4_NumWrap.setVisibility(View.GONE);
			if(msg.what == 1 && orderNumList != null){
				for (int x = 0; x < orderNumList.size(); x++) {
					switch (orderNumList.get(x).getOrderStatu()) {
					case 1:
						if(orderNumList.get(x).getCountOrder() > 0){
							order_1_NumWrap.setText(""+orderNumList.get(x).getCountOrder());
							order_1_NumWrap.setVisibility(View.VISIBLE);
						}else{
							order_1_NumWrap.setVisibility(View.GONE);
						}
						break;
					case 2:
						if(orderNumList.get(x).getCountOrder() > 0){
							order_2_NumWrap.setText(""+orderNumList.get(x).getCountOrder());
							order_2_NumWrap.setVisibility(View.VISIBLE);
						}else{
							order_2_NumWrap.setVisibility(View.GONE);
						}
						break;
					case 3:
						if(orderNumList.get(x).getCountOrder() > 0){
							order_3_NumWrap.setText(""+orderNumList.get(x).getCountOrder());
							order_3_NumWrap.setVisibility(View.VISIBLE);
						}else{
							order_3_NumWrap.setVisibility(View.GONE);
						}
						break;
					case 4:
						if(orderNumList.get(x).getCountOrder() > 0){
							order_4_NumWrap.setText(""+orderNumList.get(x).getCountOrder());
							order_4_NumWrap.setVisibility(View.VISIBLE);
						}else{
							order_4_NumWrap.setVisibility(View.GONE);
						}
						break;
					}
				}
			}else if(msg.what == 2){
				
			}else if(msg.what == 404){
				// Only this handler shows a connection error; the balance and return-count
				// handlers fail silently.
				Toast.makeText(view.getContext(), "连接服务器失败，请稍后再试",
						Toast.LENGTH_SHORT).show();
			}
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initView must run here, before onResume, because onResume and the handlers write to the
		// fields it binds.
		view = inflater.inflate(R.layout.activity_member, null);
		this.initView();
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs every time the fragment becomes visible again, so coming back from login, account
		// switching or an order screen redraws the header and reloads the numbers.
		initMemberInfo();
		if (Contains.member != null && Contains.member.getMemberId() != 0) {
			queryBalanceFromService();
			
			if(orderNumList != null){
				// Drops the previous response so that counts from an earlier member or an earlier
				// visit are not kept once the new request is sent.
				orderNumList = null;
			}
			queryOrderNumFromService();
			queryOrderReturnNumFromService();
		} else {
			// 未登录：不再显示上一个会员的余额和订单数
			myBalnceView.setText("0.00");
			order_1_NumWrap.setVisibility(View.GONE);
			order_2_NumWrap.setVisibility(View.GONE);
			order_3_NumWrap.setVisibility(View.GONE);
			order_4_NumWrap.setVisibility(View.GONE);
			orderReturnNumView.setVisibility(View.GONE);
		}
	}

	@Override
	public void initView() {
		super.initView();
		// allOrderWrap is looked up but gets no click listener.
		allOrderWrap = (RelativeLayout) view.findViewById(R.id.allOrderWrap);
		order_1_wrap = (RelativeLayout) view.findViewById(R.id.order_1_wrap);
		order_1_wrap.setOnClickListener(this);

		order_2_wrap = (RelativeLayout) view.findViewById(R.id.order_2_wrap);
		order_2_wrap.setOnClickListener(this);

		order_3_wrap = (RelativeLayout) view.findViewById(R.id.order_3_wrap);
		order_3_wrap.setOnClickListener(this);

		order_4_wrap = (RelativeLayout) view.findViewById(R.id.order_4_wrap);
		order_4_wrap.setOnClickListener(this);

		// The all-returns row is a LinearLayout, unlike the other order rows.
		order_5_wrap = (LinearLayout) view.findViewById(R.id.order_5_wrap);
		order_5_wrap.setOnClickListener(this);

		receivingAddressWrap = (RelativeLayout) view
				.findViewById(R.id.receivingAddressWrap);
		receivingAddressWrap.setOnClickListener(this);

		collectionWrap = (RelativeLayout) view
				.findViewById(R.id.collectionWrap);
		collectionWrap.setOnClickListener(this);
		
		accountManagementWrap = (RelativeLayout) view
				.findViewById(R.id.accountManagementWrap);
		accountManagementWrap.setOnClickListener(this);


		headerImgWrap = (ImageView) view.findViewById(R.id.headerImgWrap);
		nickNameWrap = (TextView) view.findViewById(R.id.nickNameWrap);
		nickNameWrap.setOnClickListener(this);

		exchangeAccount = (TextView) view.findViewById(R.id.exchangeAccount);
		exchangeAccount.setOnClickListener(this);

		contactCustomerServiceWrap = (RelativeLayout) view
				.findViewById(R.id.contactCustomerServiceWrap);
		contactCustomerServiceWrap.setOnClickListener(this);

		forReturnWrap = (RelativeLayout) view
				.findViewById(R.id.forReturnWrap);
		forReturnWrap.setOnClickListener(this);

		siteCollectionWrap = (RelativeLayout) view
				.findViewById(R.id.siteCollectionWrap);
		siteCollectionWrap.setOnClickListener(this);

		customerPhoneNumber = (TextView) view
				.findViewById(R.id.customerPhoneNumber);

		setWrap = (ImageView) view.findViewById(R.id.setWrap);
		setWrap.setOnClickListener(this);

		wholesaleWrap = (RelativeLayout)view.findViewById(R.id.wholesaleWrap);
		wholesaleWrap.setOnClickListener(this);
		
		blanceWrap = (RelativeLayout)view.findViewById(R.id.blanceWrap);
		blanceWrap.setOnClickListener(this);
		
		myBalnceView = (TextView)view.findViewById(R.id.myBalnceView);
		order_1_NumWrap = (TextView)view.findViewById(R.id.order_1_NumWrap);
		order_2_NumWrap = (TextView)view.findViewById(R.id.order_2_NumWrap);
		order_3_NumWrap = (TextView)view.findViewById(R.id.order_3_NumWrap);
		order_4_NumWrap = (TextView)view.findViewById(R.id.order_4_NumWrap);
		orderReturnNumView = (TextView)view.findViewById(R.id.orderReturnNumView);
		
		// Without a configured number a placeholder is shown, and the contact row later dials
		// whatever text this view holds.
		if (Contains.phoneNumber != null)
			customerPhoneNumber.setText("" + Contains.phoneNumber);
		else
			customerPhoneNumber.setText("000-00000000");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// A missing member and a member with id 0 both count as logged out, and the guarded rows
		// then open LoginActivity. Order rows pass their status to OrderActivity as the string
		// extra orderType, 1 to 5, and the returns row passes 6.
		switch (v.getId()) {
		case R.id.collectionWrap:
			if (Contains.member == null || Contains.member.getMemberId() == 0) {
				Intent intent = new Intent().setClass(view.getContext(),
						LoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent_collection = new Intent();
				intent_collection.setClass(view.getContext(),
						GoodsCollectionActivity.class);
				this.startActivity(intent_collection);
			}
			break;
		case R.id.setWrap:
			Intent intent_set = new Intent();
			intent_set.setClass(view.getContext(), SetActivity.class);
			this.startActivity(intent_set);
			break;
		// initMemberInfo enables this view only when no member is loaded, so a click reaches here
		// only from the login/register prompt.
		case R.id.nickNameWrap:
			Intent intent_login_2 = new Intent();
			intent_login_2.setClass(view.getContext(), LoginActivity.class);
			this.startActivity(intent_login_2);
			break;
		case R.id.order_1_wrap:
			if (Contains.member == null || Contains.member.getMemberId() == 0) {
				Intent intent = new Intent().setClass(view.getContext(),
						LoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent_1 = new Intent();
				intent_1.setClass(view.getContext(), OrderActivity.class);
				intent_1.putExtra("orderType", "1");
				this.startActivity(intent_1);
			}
			break;
		case R.id.order_2_wrap:
			if (Contains.member == null || Contains.member.getMemberId() == 0) {
				Intent intent = new Intent().setClass(view.getContext(),
						LoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent_2 = new Intent();
				intent_2.setClass(view.getContext(), OrderActivity.class);
				intent_2.putExtra("orderType", "2");
				this.startActivity(intent_2);
			}
			break;
		case R.id.order_3_wrap:
			if (Contains.member == null || Contains.member.getMemberId() == 0) {
				Intent intent = new Intent().setClass(view.getContext(),
						LoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent_3 = new Intent();
				intent_3.setClass(view.getContext(), OrderActivity.class);
				intent_3.putExtra("orderType", "3");
				this.startActivity(intent_3);
			}
			break;
		case R.id.order_4_wrap:
			if (Contains.member == null || Contains.member.getMemberId() == 0) {
				Intent intent = new Intent().setClass(view.getContext(),
						LoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent_4 = new Intent();
				intent_4.setClass(view.getContext(), OrderActivity.class);
				intent_4.putExtra("orderType", "4");
				this.startActivity(intent_4);
			}
			break;
		case R.id.order_5_wrap:
			if (Contains.member == null || Contains.member.getMemberId() == 0) {
				Intent intent = new Intent().setClass(view.getContext(),
						LoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent_5 = new Intent();
				intent_5.setClass(view.getContext(), OrderActivity.class);
				intent_5.putExtra("orderType", "5");
				this.startActivity(intent_5);
			}
			break;
		case R.id.wholesaleWrap:
			if (Contains.member == null || Contains.member.getMemberId() == 0) {
				Intent intent = new Intent().setClass(view.getContext(),
						LoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent_8 = new Intent().setClass(view.getContext(),
						WholesaleGoodsListActivity.class);
				startActivity(intent_8);
			}
			break;
		case R.id.blanceWrap:
			if (Contains.member == null || Contains.member.getMemberId() == 0) {
				Intent intent = new Intent().setClass(view.getContext(),
						LoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent_9 = new Intent().setClass(view.getContext(),
						BlanceActivity.class);
				// The balance goes along as the string extra blance only after a balance response
				// has arrived; otherwise the extra is absent.
				if(rvo != null && rvo.getMemberBalance() != null){
					intent_9.putExtra("blance",""+rvo.getMemberBalance());
				}
				startActivity(intent_9);
			}
			break;
			
		case R.id.forReturnWrap:
			if (Contains.member == null || Contains.member.getMemberId() == 0) {
				Intent intent = new Intent().setClass(view.getContext(),
						LoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent_6 = new Intent();
				intent_6.setClass(view.getContext(), OrderActivity.class);
				intent_6.putExtra("orderType", "6");
				this.startActivity(intent_6);
			}
			break;

		case R.id.siteCollectionWrap:
			if (Contains.member == null || Contains.member.getMemberId() == 0) {
				Intent intent = new Intent().setClass(view.getContext(),
						LoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent_7 = new Intent().setClass(view.getContext(),
						CollSiteListActivity.class);
				startActivity(intent_7);
			}

			break;
		case R.id.accountManagementWrap:
			if (Contains.member == null || Contains.member.getMemberId() == 0) {
				Intent intent = new Intent().setClass(view.getContext(),
						LoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent_account = new Intent();
				intent_account.setClass(view.getContext(), AccountManagementActivity.class);
				this.startActivity(intent_account);
			}
			break;
		case R.id.receivingAddressWrap:
			if (Contains.member == null || Contains.member.getMemberId() == 0) {
				Intent intent = new Intent().setClass(view.getContext(),
						LoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent_address = new Intent();
				intent_address.setClass(view.getContext(),
						AddressManagementActivity.class);
				this.startActivity(intent_address);
			}
			break;
		case R.id.contactCustomerServiceWrap:
			// The number comes from the view text set in initView, so it is either
			// Contains.phoneNumber or the placeholder.
			if (customerPhoneNumber.getText() != null){
				call(customerPhoneNumber.getText().toString());
			}
			break;
		case R.id.exchangeAccount:
			// Clears the stored login before opening LoginActivity, so if the user backs out,
			// onResume redraws the page as logged out.
			outLogin();
			Intent intent_login = new Intent();
			intent_login.setClass(view.getContext(), LoginActivity.class);
			this.startActivity(intent_login);
			break;
		}
	}

	@Override
	public void loadData() {
		// Only delegates; data loading happens in onResume.
		super.loadData();
	}

	// 加载会员信息
	private void initMemberInfo() {
		// 初始化会员头图
		if (Contains.member != null && Contains.member.getHeadportraiturl() != null) {
			// The avatar URL is the baseUrl string resource followed by the member's stored path;
			// without a member or path the launcher icon is shown.
			ImageLoader.getInstance().displayImage(
					getResources().getString(R.string.baseUrl)
							+ Contains.member.getHeadportraiturl(),
							headerImgWrap);
		} else {
			headerImgWrap.setImageResource(R.mipmap.ic_launcher);
		}

		// 初始化会员昵称
		if (Contains.member != null && Contains.member.getNickName() != null) {
			// A loaded member gets a disabled nickname view, showing the account when there is no
			// nickname; only when no member is loaded does it read 登录/注册 and accept clicks.
			nickNameWrap.setText("" + Contains.member.getNickName());
			nickNameWrap.setEnabled(false);
		} else if (Contains.member != null && Contains.member.getNickName() == null) {
			nickNameWrap.setText("" + Contains.member.getAccount());
			nickNameWrap.setEnabled(false);
		} else {
			nickNameWrap.setText("登录/注册");
			nickNameWrap.setEnabled(true);
		}

		// 判断是否登录显示切换账号按钮
		if (Contains.member != null && Contains.member.getMemberId() != 0) {
			// The switch-account button needs a member with a nonzero id, the same test the click
			// guards use.
			exchangeAccount.setVisibility(View.VISIBLE);
		} else {
			exchangeAccount.setVisibility(View.GONE);
		}
	}

	// 退出登录
	private void outLogin() {
		// 清除历史登录信息
		MemberDao md = new MemberDao(view.getContext());
		// Clears the saved contact through MemberDao and then the in-memory member, so both the
		// next launch and the current session see no login.
		md.clearContact();
		Contains.member = null;
	}

	// 拨打电话
	private void call(String phone) {
		// ACTION_DIAL opens the dialer with the number filled in and does not place the call;
		// NEW_TASK starts it as a separate task.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	
	//查询会员余额
	private void queryBalanceFromService(){
		// Parameter names and values are matched by position, so memberId pairs with the single
		// data entry. Request code 1 routes the reply to the balance branch of resultOnActivity.
		// Contains.member must be non-null here; onResume checks this first.
		ArrayList<Object> data = new ArrayList<Object>();
		data.add("" +Contains.member.getMemberId());
		OkHttpFragmentUtil.activityObjHttpServiceGet(new String[] { "memberId" },data, "memberBalance/getMemberBalanceByMemberId",new ResultVo(),1,this);
	}
	
	
	//查询订单数量
	private void queryOrderNumFromService(){
		// TypeToken keeps the generic type LinkedList of OrderStateVo at runtime, so the util can
		// parse the JSON array into that list; code 2 routes it to orderNumHandler.
		Type type = new TypeToken<LinkedList<OrderStateVo>>() {}.getType();
		ArrayList<Object> data = new ArrayList<Object>();
		data.add("" +Contains.member.getMemberId());
		OkHttpFragmentUtil.activityListHttpServiceGet(new String[] { "memberId" },data, "queryOrder/queryCountOrderGroupByOrderStatuByMemberId",type,2,this);
	}
	
	//查询退货订单数量
	private void queryOrderReturnNumFromService(){
		// Same single memberId parameter, parsed into a ResultVo whose count is read; code 3
		// routes it to orderNumReturnhandler.
		ArrayList<Object> data = new ArrayList<Object>();
		data.add("" +Contains.member.getMemberId());
		OkHttpFragmentUtil.activityObjHttpServiceGet(new String[] { "memberId" },data, "queryOrder/queryCountOrderGroupByOrderReturnGoodsByMemberId",new ResultVo(),3,this);
	}


	@Override
	public void resultOnActivity(Object obj, int code) {
		super.resultOnActivity(obj, code);
		// Code 1 treats a ResultVo with a non-null success field as usable (what 1); a null object
		// or a null success gives 404, and the handler shows 0.00.
		if(code == 1){
			Message msg = new Message();
			if (obj != null) {
				rvo = (ResultVo) obj;
				if (rvo != null && rvo.getSuccess() != null) {
					msg.what = 1;
				} else {
					msg.what = 404;
				}
			} else {
				msg.what = 404;
			}
			handler.sendMessage(msg);
		}else if(code == 2){
			Message msg = new Message();
			if (obj != null) {
				// Code 2: a non-empty list gives what 1, an empty list 2 and a null result 404,
				// which is the only case that produces the error toast.
				orderNumList = ( LinkedList<OrderStateVo>) obj;
				if (orderNumList != null && orderNumList.size() > 0) {
					msg.what = 1;
				} else {
					msg.what = 2;
				}
			} else {
				msg.what = 404;
			}
			orderNumHandler.sendMessage(msg);
		}else if(code == 3){
			Message msg = new Message();
			if (obj != null) {
				// Code 3 sends 404 for a zero count as well as for a failure. Example: count 0
				// leads to what 404, and the badge is hidden with no toast.
				orderRetrunNumVo = (ResultVo) obj;
				if (orderRetrunNumVo != null && orderRetrunNumVo.getCount() > 0) {
					msg.what = 1;
				} else {
					msg.what = 404;
				}
			} else {
				msg.what = 404;
			}
			// Each result field is assigned before its message is posted, so the handler reads the
			// field only after the assignment.
			orderNumReturnhandler.sendMessage(msg);
		}
	}
	
	

}
