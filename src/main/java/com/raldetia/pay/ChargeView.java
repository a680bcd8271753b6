/*
 * Shows a full-screen payment picker for one item and hands the chosen payment option to the
 * PayModeManager singleton. onCreate reads the item, user, price, a bit mask of allowed options
 * and two discount percentages from the launching intent. It turns the discounts into short tip
 * strings, builds the whole layout in code and turns the mask into the compact list payMode.
 * ImageAdapter then draws one grid cell per entry in that list. A tap on a cell matches the cell's
 * label text to a channel, calls the matching PayModeManager request, and closes the screen.
 */
package com.raldetia.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Most per-launch values are static, so they keep the values read by the latest onCreate, and
 * ImageAdapter reads them directly.
 */
public class ChargeView extends Activity {

	private static PayModeManager payModeManager = null;
	private Context mContext;
	private static final int BTN_BACK = 1;
	public static final int		T_NICK_NAME = 2;
	public static final int		NICK_NAME	= 3;
	private static int			itemID		= 0;
	private ProgressDialog progressDialog;
	private static final String		ACTION_SENT 		= "org.raldetia.poker";
	private static final String		ACTION_DELIVERED	= "org.raldetia.pay.sms";	
	private static final String		COMPANY_NAME		= "Example Co., Ltd.";
	private static final String		GAME_NAME			= "手心德州扑克";
	private static final int		T_ITEM_NAME			= 4;
	private static final int		ITEM_NAME			= 5;
	private static final int		T_MONEY				= 6;
	private static final int		MONEY				= 7;
	/**
	 * Stays -1 until onCreate reads the "money" extra. It is only shown as a whole number after
	 * the yuan sign.
	 */
	private static int 				money 				= -1;
	private static final int		T_TIPS				= 8;
	private static final int		MODE_ITEM_LAYOUT	= 9;
	private static final int 		MODE_ITEM_IMAG		= 10;
	private static final int		MODE_ITEM_TEXT		= 11;
	private static final int		MODE_ITEM_DISCOUNT  = 12; //打折标签
	private static final int		MODE_ITEM_TEXT2		= 13; //打折比例
	/**
	 * Bit mask of allowed options. Bit i of this value enables payText[i], strImg[i] and
	 * andArray[i].
	 */
	private static int				m_payMode			= 0;
	private static String			nickName			= null;
	private static String			itemName			= null;
	/**
	 * A whole-number percentage as text, such as "85". onCreate turns it into ali_discountTip.
	 */
	private static String			ali_discount = "" ;//支付宝折扣
	private static String			weixin_discount = ""; //微信支付折扣
	/**
	 * Stays empty unless the matching discount parses to 1..99. ImageAdapter shows the badge only
	 * when the tip is non-empty.
	 */
	private static String			ali_discountTip = ""; //支付宝提示
	private static String			weixin_discountTip = ""; //微信支付提示
	/**
	 * Count of enabled options. It is the number of grid cells returned by ImageAdapter.getCount
	 * and the number of valid leading entries in payMode.
	 */
	private static int valiNum = 0;  //有效的付款方式个数
	/**
	 * Smaller of the width and height ratios to a 480x800 reference screen. ImageAdapter uses it
	 * to enlarge icons and badge margins.
	 */
	private static float m_screenScale = 1;
	
	/**
	 * Indexes 0..5 line up with strImg and andArray. Indexes 3 and 5 share the same label and
	 * icon, so both reach the same click branch.
	 */
	String[]	payText = { 
			"短信支付"
			,"移动话费支付"
			,"联通话费支付"
			,"微信支付"			
			,"支付宝"
			,"微信支付"};
	
	String	strImg[] = {
			"method_sms.png",
			"method_china_mobile.png",
			"method_unicom.png",
			"method_wx.png",
			"method_alipay.png",
			"method_wx.png"};
	/**
	 * The first valiNum entries hold the payText/strImg indexes of the enabled options, in mask
	 * order.
	 */
	int[]		payMode = new int[10];
	/**
	 * One bit per option index: andArray[i] is 1 << i.
	 */
	int[]		andArray = {
			1,
			2,
			4,
			8,
			16,
			32,
			};

	private CustomDialog smsDialog = null;	
	private smsPayMethod smsPayInfo = null;
	private countDownTimer receiveCountDown = null;
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE); //无标题风格
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);	//无通知风格
        mContext 	= this;

        
        // Every value below comes from the launching intent's extras. getInt returns 0 for a
        // missing key, and get returns null for one.
        Bundle data 					= getIntent().getExtras();
        itemID 				= data.getInt("itemID");
        nickName	 		= (String)data.get("nickName");
        itemName	 		= (String)data.get("itemName");
        money 				= data.getInt("money");
        m_payMode			= data.getInt("payMode");
        ali_discount			=(String)data.get("ali_discount");
        weixin_discount         =(String)data.get("weixin_discount");
        // The tips are cleared on every launch so a discount from an earlier launch is not shown.
        // A discount that is out of range or does not parse leaves its tip empty, because the
        // exception is swallowed.
        ali_discountTip = "";
        weixin_discountTip = "";
        // 处理支付宝折扣
        if(ali_discount!=null && ali_discount!=""){
        	 int discount = 0;
        	    try {
        	    	 // For "80", 80 % 10 == 0 gives "8折". For "85" the float path gives "8.5折". 0,
        	    	 // 100 and above, or negative values give no tip.
        	    	 discount =Integer.parseInt(ali_discount);
					if(discount > 0 && discount < 100){
						if(discount%10==0){
							ali_discountTip = String.valueOf(discount/10) + "折" ;
						}else{
							ali_discountTip = String.valueOf(discount/10.0f) + "折" ;
						}
						
					}
				} catch (Exception e) {
					
				}        	    
        	   }

        // 处理微信支付折扣
        if(weixin_discount!=null && weixin_discount!=""){
        	 int discount = 0;
        	    try {
        	    	 // The same conversion as the other discount: "75" gives "7.5折" and "90" gives
        	    	 // "9折".
        	    	 discount =Integer.parseInt(weixin_discount);
					if(discount > 0 && discount < 100){
						if(discount%10==0){
							weixin_discountTip = String.valueOf(discount/10) + "折" ;
						}else{
							weixin_discountTip = String.valueOf(discount/10.0f) + "折" ;
						}
						
					}
				} catch (Exception e) {
					
				}

        	    
        }
        Resources r = mContext.getResources();
        DisplayMetrics dm = r.getDisplayMetrics();
        // On a 720x1280 screen the ratios are 1.5 and 1.6, so m_screenScale becomes 1.5. On a
        // screen smaller than the reference it drops below 1.
        float scaleWidth = ((float) dm.widthPixels / 480);
		float scaleHeight = ((float) dm.heightPixels / 800);
		m_screenScale = Math.min(scaleWidth, scaleHeight);

		LinearLayout		codeLayout = new LinearLayout(mContext);
	    LinearLayout.LayoutParams codeLayoutParams = 
	    		new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
	    codeLayout.setOrientation(LinearLayout.VERTICAL);
	    codeLayout.setBackgroundColor(Color.parseColor("#e2e2e2"));	    
	    codeLayout.setLayoutParams(codeLayoutParams);	    
	    
	    //标题栏
	    RelativeLayout		topInfo = new RelativeLayout(mContext);
	    LinearLayout.LayoutParams topInfoParams = 
	    		new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
	    topInfo.setLayoutParams(topInfoParams);
	    topInfo.setBackgroundColor(Color.parseColor("#5fa0e0"));	

	    //标题栏文字
	    TextView		title = new TextView(mContext);
	    RelativeLayout.LayoutParams titleParams = 
	    		new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	    titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    title.setLayoutParams(titleParams);
	    title.setTextColor(Color.parseColor("#FFFFFF"));
	    title.setTextSize(20);
	    title.setText("支付中心");
	    topInfo.addView(title);	
		    
		    //标题栏关闭按钮
	    ImageButton		btnBack = new ImageButton(mContext);
	    RelativeLayout.LayoutParams backParams = 
	    		new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	    backParams.setMargins(0, 0, 20, 0);   
	    backParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
	    btnBack.setBackgroundDrawable(CustomDialog.setbg(mContext,"close_normal2.png","close_normal2.png"));
	    btnBack.setLayoutParams(backParams);
	    topInfo.addView(btnBack);	
	    //add title to layout
	    codeLayout.addView(topInfo);

	    //general info

	    
	    RelativeLayout		userinfo = new RelativeLayout(mContext);
	    LinearLayout.LayoutParams userinfoParams = 
	    		new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
	    userinfoParams.setMargins(5, 5, 5, 0);     
	    userinfo.setLayoutParams(userinfoParams);
	    userinfo.setPadding(10, 10, 10, 10);
	    userinfo.setBackgroundDrawable(setInfoBg());
	    
	    
	    //当前用户信息
	    TextView		t_nickName = new TextView(mContext);
	    RelativeLayout.LayoutParams nickNameLabelParams = 
	    		new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	    t_nickName.setLayoutParams(nickNameLabelParams);
	    t_nickName.setTextColor(Color.parseColor("#000000"));
	    t_nickName.setTextSize(14);
	    // The ids give the RelativeLayout BELOW, RIGHT_OF and ALIGN_TOP rules their anchors. The
	    // label and value rows stack nickname, then item name, then price.
	    t_nickName.setId(T_NICK_NAME);
	    t_nickName.setText("当前用户：");	    
	    userinfo.addView(t_nickName);
	   	
	  
	    
	    TextView		view_nickName = new TextView(mContext);
	    RelativeLayout.LayoutParams nickNameParams = 
	    		new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	    nickNameParams.addRule(RelativeLayout.RIGHT_OF,t_nickName.getId());
	    view_nickName.setLayoutParams(nickNameParams);
	    view_nickName.setTextColor(Color.parseColor("#000000"));
	    view_nickName.setTextSize(14);
	    view_nickName.setId(NICK_NAME);
	    view_nickName.setText(nickName);
	    userinfo.addView(view_nickName);
	    	    
	    
	    //商品名称信息
	    TextView		t_itemName = new TextView(mContext);
	    RelativeLayout.LayoutParams itemNameLabelParams = 
	    		new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	    itemNameLabelParams.setMargins(0, 5, 0, 0);   
	    itemNameLabelParams.addRule(RelativeLayout.BELOW,t_nickName.getId());    
	    t_itemName.setLayoutParams(itemNameLabelParams);
	    t_itemName.setTextColor(Color.parseColor("#000000"));
	    t_itemName.setTextSize(14);
	    t_itemName.setId(T_ITEM_NAME);
	    t_itemName.setText("商品名称：");	    
	    userinfo.addView(t_itemName);
	   	
	  
	    
	    TextView		view_itemName = new TextView(mContext);
	    RelativeLayout.LayoutParams itemNameParams = 
	    		new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	    itemNameParams.addRule(RelativeLayout.ALIGN_TOP,t_itemName.getId());    
	    itemNameParams.addRule(RelativeLayout.RIGHT_OF,t_itemName.getId());
	    view_itemName.setLayoutParams(itemNameParams);
	    view_itemName.setTextColor(Color.parseColor("#ff0000"));
	    view_itemName.setTextSize(14);
	    view_itemName.setId(ITEM_NAME);
	    view_itemName.setText(itemName);
	    userinfo.addView(view_itemName);	    
	    
	    
	    
	    
	    //商品金额信息
	    TextView		t_money = new TextView(mContext);
	    RelativeLayout.LayoutParams moneyLabelParams = 
	    		new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	    moneyLabelParams.setMargins(0, 5, 0, 0);   
	    moneyLabelParams.addRule(RelativeLayout.BELOW,t_itemName.getId());      
	    t_money.setLayoutParams(moneyLabelParams);
	    t_money.setTextColor(Color.parseColor("#000000"));
	    t_money.setTextSize(14);
	    t_money.setId(T_MONEY);
	    t_money.setText("商品价格：");	    
	    userinfo.addView(t_money);
	   	
	  
	    
	    TextView		view_money = new TextView(mContext);
	    RelativeLayout.LayoutParams moneyParams = 
	    		new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	    moneyParams.addRule(RelativeLayout.ALIGN_TOP,t_money.getId());      
	    moneyParams.addRule(RelativeLayout.RIGHT_OF,t_money.getId());
	    view_money.setLayoutParams(moneyParams);
	    view_money.setTextColor(Color.parseColor("#ff0000"));
	    view_money.setTextSize(14);
	    view_money.setId(MONEY);
	    // The price is shown as an integer after the yuan sign, with no decimal places.
	    view_money.setText("\u00A5"+String.valueOf(money));
	    userinfo.addView(view_money);

	    //add user info to layout
	    codeLayout.addView(userinfo);
	    
	    RelativeLayout		payChoice = new RelativeLayout(mContext);
	    LinearLayout.LayoutParams payChoiceParams = 
	    		new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
	    payChoiceParams.setMargins(5, 5, 5, 0);      
	    payChoice.setLayoutParams(payChoiceParams);
	    payChoice.setPadding(10, 10, 10, 10);	    
	    payChoice.setBackgroundDrawable(setInfoBg());
	   
	    
	    //请选择充值方式
	    TextView		t_tips = new TextView(mContext);
	    RelativeLayout.LayoutParams tipsParams = 
	    		new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	    t_tips.setLayoutParams(tipsParams);
	    t_tips.setTextColor(Color.parseColor("#000000"));
	    t_tips.setTextSize(14);
	    t_tips.setId(T_TIPS);
	    t_tips.setText("请选择充值方式");	    
	    payChoice.addView(t_tips);
	    
	    
	    GridView gridview 			= new GridView(mContext);
	    RelativeLayout.LayoutParams gridParams = 
	    		new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
	    gridParams.addRule(RelativeLayout.BELOW, t_tips.getId());    	    
	    gridParams.setMargins(0, 10, 0, 0);    
	    gridview.setLayoutParams(gridParams);
	    // AUTO_FIT picks the column count from the 74dp column width and the 4dp spacing.
	    // STRETCH_COLUMN_WIDTH then widens the columns to fill the row.
	    gridview.setNumColumns(GridView.AUTO_FIT);
	    gridview.setVerticalSpacing(convertDP(20));
	    gridview.setHorizontalSpacing(convertDP(4));
	    gridview.setColumnWidth(convertDP(74));
	    gridview.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
	    gridview.setGravity(Gravity.CENTER);
	    gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
	    payChoice.addView(gridview);
	    codeLayout.addView(payChoice);
	    
	    	    
        setContentView(codeLayout);
        
        // The close button cancels the pending payment through PayModeManager before the screen
        // closes.
        btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

					PayModeManager.getInstance()
						.cancleMypay();
					ChargeView.this.finish();
				}
        });
           
        
	    // valiNum is static, so it must be reset before counting, or a second launch would add to
	    // the old count.
	    valiNum = 0;

	  
	    // 按位掩码筛选出可用的付款方式
	    for(int i=0;i<andArray.length;i++){
	    	payMode[i] = 0;
	    	if((m_payMode & andArray[i]) != 0){
	    		payMode[valiNum++] = i;
	    	}
	    }
	    
        // The adapter is set after payMode and valiNum are filled, because getCount and getView
        // read both.
        gridview.setAdapter(new ImageAdapter(mContext));
        gridview.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v,
                    int position, long id) {
            	
            	// The option is found from the label text set by ImageAdapter, not from position,
            	// so each branch depends on the exact payText strings.
            	TextView		text = v.findViewById(MODE_ITEM_TEXT);
            	String label = (String)text.getText();          	
            	
            	
            	
            	if(label.equals("短信支付")){
            		PayModeManager.getInstance().setPayChannel("sms");	
            		PayModeManager.getInstance().sms_req();
            	}            	
            	if(label.equals("微信支付")){
            		// Bit 8 (index 3) selects the "tencent" channel. If only bit 32 (index 5)
            		// enabled this label, weixin_req is called without setting a channel.
            		if((m_payMode & andArray[3]) != 0){
            			PayModeManager.getInstance().setPayChannel("tencent");
            			PayModeManager.getInstance().tencent_req();
            		}else{
            			PayModeManager.getInstance().weixin_req();
            		}            		
            	}
            	if(label.equals("联通话费支付")){
            		PayModeManager.getInstance().setPayChannel("unipay");
            		PayModeManager.getInstance().unipay_req();
            	}
            	if(label.equals("移动话费支付")){
            		PayModeManager.getInstance().setPayChannel("jidi");
            		PayModeManager.getInstance().jidi_req();
            	}
            	if(label.equals("电信电话卡")){            		
            	}
            	if(label.equals("银联支付")){
            		
            	}
            	if(label.equals("支付宝")){
            		PayModeManager.getInstance().setPayChannel("alipay");
            		PayModeManager.getInstance().alipay_req();
            	}
            	// The screen closes after every tap, even when the label matches no branch.
            	ChargeView.this.finish();
            }
        });
        
      


    }    
   
	
	/**
	 * Rounds dp to the nearest pixel. With density 1.5, 74dp becomes 111.0 + 0.5, which truncates
	 * to 111.
	 */
	public int convertDP(float dp){ 
		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		float fpixels = metrics.density * dp;
		return (int) (fpixels + 0.5f);
	}   
	
	/**
	 * Rounded light panel shared by the info block and the option block. Each call builds a new
	 * drawable, so the two views do not share one instance.
	 */
	public GradientDrawable setInfoBg(){
		
		int fillColor =Color.parseColor("#f4f4f4");
		int roundRadius =10;// 圆角半径
		
		// 构造一个矩形的drawable
		GradientDrawable shapeInfo = new GradientDrawable();
		// 设置填充色
		shapeInfo.setColor(fillColor);
		// 设置圆角半径
		shapeInfo.setCornerRadius(roundRadius);
		return shapeInfo;
	
	}
	
	/**
	 * Gives each option icon a grey background that turns yellow while the icon is pressed.
	 */
	public StateListDrawable setItembg(Context context){
		// StateListDrawable说明:
		// StateListDrawable中包含多个drawable，每个关联不同的State。
		// 可以使用addState添加新的状态和其对应的drawable。
		// 当View的状态发生变化时，会调用对应的drawable，如果找到一个条目的状态和当前View的状态相同，系统就会调用那个条目对应的drawable。
		StateListDrawable bg = new StateListDrawable();

		// 1,非选择状态背景
		int fillColor = Color.parseColor("#e2e2e2");
		int roundRadius = 10;
		GradientDrawable normal = new GradientDrawable();
		normal.setColor(fillColor);
		normal.setCornerRadius(roundRadius);
		

		// 2, 按下状态背景效果
		GradientDrawable pressed = new GradientDrawable();
		int pressedfillColor = Color.parseColor("#f0c11f");
		pressed.setColor(pressedfillColor);
		pressed.setCornerRadius(roundRadius);

		// 可以指定多个条目，
		// 参数是一个状态描述对应一个Drawable。
		bg.addState(new int[] { android.R.attr.state_pressed }, pressed);
		// 其他状态,必须放在选择状态后面
		bg.addState(new int[] { }, normal);
		return bg;
	}
	
	/**
	 * Appends one row to list under the keys "ItemImage" and "ItemText".
	 */
	public void makeImageButton(int picture, String itemText,ArrayList<HashMap<String, Object>> list){
		HashMap<String, Object> map 	= new HashMap<String, Object>();
		map.put("ItemImage", picture);
		map.put("ItemText", itemText);
		list.add(map);
	}

    /**
     * Builds one cell per enabled option. Each cell holds a centred icon, a label below it, and a
     * discount badge at the top right that is hidden unless a tip applies.
     */
    class ImageAdapter extends BaseAdapter {
        private Context mContext;
        
        public ImageAdapter(Context c) {
            mContext = c;
        }
        

        /**
         * Reads the static count left by onCreate, so the grid shows exactly the enabled options.
         */
        public int getCount() {
            return valiNum;
        }

        /**
         * Items are not looked up by object or id. The click handler reads the cell's label
         * instead.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
        	RelativeLayout payItem;
            // The icon, the discount badge and its text are built when a new cell is created, or
            // when the recycled cell was built for another option. On reuse, only the label is set
            // again below.
            if (convertView == null || !Integer.valueOf(payMode[position]).equals(convertView.getTag())) {
            	payItem = new RelativeLayout(mContext);
            	// The tag records which option index the cell was built for, so a recycled cell is
            	// reused only for the same option.
            	payItem.setTag(payMode[position]);
            	AbsListView.LayoutParams payItemParams = 
            			new AbsListView.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
            	payItem.setId(MODE_ITEM_LAYOUT);
            	payItem.setLayoutParams(payItemParams);
            	Drawable draw = null;
            	// Icons come from the app's assets under the file name in strImg. The stream is
            	// closed by try-with-resources after decoding.
            	try (InputStream icon = mContext.getAssets().open(strImg[payMode[position]])) {
            		draw = Drawable.createFromResourceStream(mContext.getResources(), null, icon, "src", null);
            	} catch (IOException e) {
            		e.printStackTrace();
            	}
            	int item_w = draw.getIntrinsicWidth();
            	int item_h = draw.getIntrinsicHeight();
            	// Icons are only ever enlarged. At a scale of 1 or below they keep their intrinsic
            	// size.
            	if(m_screenScale > 1){
            		item_w = (int) (draw.getIntrinsicWidth()*m_screenScale);
            		item_h = (int)(draw.getIntrinsicHeight()*m_screenScale);
            	}
            	ImageView	imageView = new ImageView(mContext);
            	RelativeLayout.LayoutParams imageParams =
            			new RelativeLayout.LayoutParams(item_w, 
            					item_h);
            	imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            	imageView.setLayoutParams(imageParams);
            	imageView.setBackgroundDrawable(setItembg(mContext));
            	imageView.setPadding(convertDP(5), convertDP(5), convertDP(5), convertDP(5));
            	imageView.setId(MODE_ITEM_IMAG);
            	imageView.setImageDrawable(draw);
            	payItem.addView(imageView);
            	
            	TextView		textView = new TextView(mContext);
            	RelativeLayout.LayoutParams textParams =
            			new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
            					LayoutParams.WRAP_CONTENT);
            	textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            	textParams.addRule(RelativeLayout.BELOW,imageView.getId());
            	textView.setLayoutParams(textParams);
            	textView.setTextColor(Color.parseColor("#4682B4"));	
            	textView.setTextSize(14);
            	textView.setId(MODE_ITEM_TEXT);            	
            	payItem.addView(textView); 
            	
            	Drawable draw2 = null;
            	try (InputStream badge = mContext.getAssets().open("discount.png")) {
            		draw2 = Drawable.createFromResourceStream(mContext.getResources(), null, badge, "src", null);
            		} catch (IOException e) {
            		e.printStackTrace();
            		}
            	// The badge is 12px larger than its image at scale 1 or below. Above 1 it is
            	// scaled and then 5px is added; a 40px image at 1.5 becomes 65px.
            	int w2 = draw2.getIntrinsicWidth() + 12;
            	int h2 = draw2.getIntrinsicHeight() + 12;
            	if(m_screenScale > 1){
            		w2 = (int) (draw2.getIntrinsicWidth()*m_screenScale)+5;
            		h2 = (int)(draw2.getIntrinsicHeight()*m_screenScale)+5;
            	}
            	ImageView	imageView2 = new ImageView(mContext);
            	RelativeLayout.LayoutParams discountParams =
            			new RelativeLayout.LayoutParams(w2, 
            					h2);
            	discountParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            	imageView2.setLayoutParams(discountParams);
            	imageView2.setId(MODE_ITEM_DISCOUNT);
            	payItem.addView(imageView2);   
            	imageView2.setImageDrawable(draw2);
            	// Hidden by default. It is shown below only when the option's icon matches and its
            	// tip is non-empty.
            	imageView2.setVisibility(View.GONE);
            	
            	// Options are told apart by icon file name, so both WeChat indexes (3 and 5) get
            	// weixin_discountTip.
            	if(strImg[payMode[position]].equals("method_alipay.png")){
            		if(ali_discountTip.length() > 0 ){
            			imageView2.setVisibility(View.VISIBLE);
                    	TextView		decText = new TextView(mContext);
                    	RelativeLayout.LayoutParams decTextParams =
                    			new RelativeLayout.LayoutParams(100,
                    					100);
                    	decTextParams.addRule(RelativeLayout.ALIGN_LEFT,imageView2.getId());
                    	//折扣文字较长时调整边距
                    	if(ali_discountTip.length() >3 ){
                    		if(m_screenScale > 1){
                    			decTextParams.setMargins((int)(6*m_screenScale), (int)(10*m_screenScale), 0, 0);
                    		}else{
                    			decTextParams.setMargins((int)(2*m_screenScale), (int)(10*m_screenScale), 0, 0);
                    		}                     		
                    	}else{
                    		decTextParams.setMargins((int)(10*m_screenScale), (int)(10*m_screenScale), 0, 0);
                    	}
                    	decText.setLayoutParams(decTextParams);
                    	decText.setTextColor(Color.parseColor("#ffffff"));	
                    	decText.setTextSize(10);
                    	decText.setId(MODE_ITEM_TEXT2);            	
                    	payItem.addView(decText); 
                    	decText.setText(ali_discountTip);
            		}
            	}else if(strImg[payMode[position]].equals("method_wx.png")){
            		if(weixin_discountTip.length() > 0 ){
            			imageView2.setVisibility(View.VISIBLE);
                    	TextView		decText = new TextView(mContext);
                    	RelativeLayout.LayoutParams decTextParams =
                    			new RelativeLayout.LayoutParams(100,
                    					100);
                    	decTextParams.addRule(RelativeLayout.ALIGN_LEFT,imageView2.getId());
                    	//折扣文字较长时调整边距
                    	if(weixin_discountTip.length()>3){
                    		if(m_screenScale > 1){
                    			decTextParams.setMargins((int)(6*m_screenScale), (int)(10*m_screenScale), 0, 0);
                    		}else{
                    			decTextParams.setMargins((int)(2*m_screenScale), (int)(10*m_screenScale), 0, 0);
                    		} 
                    	}else{
                    		decTextParams.setMargins((int)(10*m_screenScale), (int)(10*m_screenScale), 0, 0);
                    	}
                    	decText.setLayoutParams(decTextParams);
                    	decText.setTextColor(Color.parseColor("#ffffff"));	
                    	decText.setTextSize(10);
                    	decText.setId(MODE_ITEM_TEXT2);            	
                    	payItem.addView(decText); 
                    	decText.setText(weixin_discountTip);
            		}
            		
            	}
            } else {
            	payItem = (RelativeLayout) convertView;
            }

        	// The label is set on every call, both for new and recycled cells, because the click
        	// handler reads it.
        	TextView  label = payItem.findViewById(MODE_ITEM_TEXT);
        	label.setText(payText[payMode[position]]);
            
            return payItem;
        }
        
    }
    
    /**
     * SimpleAdapter that loads image values as asset file names and gives rows alternating
     * background colours.
     */
    class MySimpleAdapter extends SimpleAdapter {
    	Context localcontext = null;

    	public MySimpleAdapter(Context context,
    			List<? extends Map<String, ?>> data, int resource,
    			String[] from, int[] to) {
    		super(context, data, resource, from, to);
    		localcontext = context;
    	}



    	/**
    	 * Treats value as a path inside the app's assets and decodes it straight into the
    	 * ImageView. A file that cannot be opened is only logged.
    	 */
    	@Override
    	public void setViewImage(ImageView v, java.lang.String value) {

    		try {
    			v.setImageDrawable(Drawable.createFromStream(
    					localcontext.getAssets().open(value), null));
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    	}

    	/**
    	 * Raw ARGB ints used in turn as row backgrounds.
    	 */
    	private int[] colors = { 0xe0e0e0ff, 0x404040ff };

    	public View getView(int position, View convertView, ViewGroup parent) {

    		View view = super.getView(position, convertView, parent);

    		// Even positions get colors[0] and odd positions get colors[1].
    		int colorPos = position % colors.length;
    		view.setBackgroundColor(colors[colorPos]);
    		return view;

    	}

    }
}
