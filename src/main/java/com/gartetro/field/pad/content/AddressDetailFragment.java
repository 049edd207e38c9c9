/*
 * Shows one contact from the AddressItem passed in the arguments: the name, the picture and a row
 * for each visible field. Fields from all groups are gathered into one list, sorted by position
 * and added to item_container. Rows for mobile, phone and email values get action icons that carry
 * their ItemData as a tag; onClick reads it back to open SMS, the dialer or email. Back and
 * refresh are handled by this fragment's child back stack.
 */
package com.gartetro.field.pad.content;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetro.field.R;
import com.gartetro.field.pad.model.FieldR;
import com.gartetro.field.pad.tool.ImageLoader;
import com.galdatec.fieldandroid.model.AddressItem;
import com.galdatec.fieldandroid.model.ItemData;
import com.galdatec.fieldandroid.model.ItemDatas;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 通讯录联系人详情
 *
 */
public class AddressDetailFragment extends RootFragment {
	private static final String TAG = "AddressDetailFragment";
	private LinearLayout item_container;
	private AddressItem addressItem ;

	/**
	 * The bundle must carry the AddressItem as a Serializable under address_detail_addressItems,
	 * because onCreate reads it from there.
	 */
	public static AddressDetailFragment getInstance(Bundle bundle) {
		AddressDetailFragment fragment = new AddressDetailFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "onCreate");
		addressItem = (AddressItem) getArguments().getSerializable(
				"address_detail_addressItems");
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@SuppressWarnings("unused") ViewGroup container,
			@SuppressWarnings("unused") Bundle savedInstanceState) {
		Log.e(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.address_detail_fragment, null);
		// onTouch below returns true, so this root view consumes every touch that reaches it.
		view.setOnTouchListener(this);
		item_container = (LinearLayout) view
				.findViewById(R.id.item_container);
		
		return view;
	}

	@Override
	public void onActivityCreated(@SuppressWarnings("unused") Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.e(TAG, "onActivityCreated");
		initData();
	}

	private void loadImage(ImageView imageView, String url) {
		// A null or empty URL skips loading, and header_image keeps its layout image.
		if (url != null && !url.equals("")) {
			ImageLoader.loaderImageByUrl(getActivity(), imageView, url);
		}
	}

	private void initData(){
		TextView tv = (TextView) getView().findViewById(R.id.tv_contact_detail_name);
		tv.setText(addressItem.getUserName());
		
		ImageView header_image = (ImageView) getView().findViewById(R.id.header_image);
		loadImage(header_image, addressItem.getPicture());
		
		// All groups are merged first, so sorting orders fields across groups, not within each
		// one: group A with positions 3 and 1 and group B with 2 gives 1, 2, 3.
		ArrayList<ItemData> itemLists = new ArrayList<ItemData>();
		final ArrayList<ItemDatas> itemsList = addressItem.getAddressItems();
		for (ItemDatas itemDatas : itemsList) {
			ArrayList<ItemData> itemList = itemDatas.getItemDatas();
			itemLists.addAll(itemList);
		}
		
		reSort(itemLists);
		for (ItemData item : itemLists) {
			// Hidden fields are sorted with the rest but never get a row.
			if(item.isItemShow()){
				addItemView(item);
			}
		}
	}
	
	private void reSort(ArrayList<ItemData> itemLists){
		ComparatorItemData comparator=new ComparatorItemData();
		Collections.sort(itemLists,comparator);
	}
	
	class ComparatorItemData implements Comparator<ItemData>{
		@Override
		public int compare(ItemData itemData0, ItemData itemData1) {
			// Sorts by ascending item position. Collections.sort is stable, so fields with equal
			// positions keep their merged order.
			return itemData0.getItemPos() - itemData1.getItemPos();
		}
		 
	}
	
	private void addItemView(ItemData item) {

		View view = LayoutInflater.from(getActivity()).inflate(R.layout.address_itemdata_layout, null);
		// A mainColor of 0 counts as unset, and the row keeps the background from its layout.
		if(FieldR.color.mainColor != 0){
			view.findViewById(R.id.view_front).setBackgroundColor(FieldR.color.mainColor);
        }
		TextView itemdataname = (TextView)view.findViewById(R.id.itemdataname);
		ImageView itemdatatype1 = (ImageView) view.findViewById(R.id.itemdatatype1);
		ImageView itemdatatype2 = (ImageView) view.findViewById(R.id.itemdatatype2);
		TextView itemdatavalue = (TextView)view.findViewById(R.id.itemdatavalue);

		itemdataname.setText(item.getItemDataName());
		// Icons are added only for a non-blank value. The type is lowercased before comparing, so
		// "Mobile" and "MOBILE" both match "mobile"; any other type gets no icons.
		if(item.getItemDataValue() != null && !item.getItemDataValue().trim().equals("")){
			if (item.getItemDataType().toLowerCase().equals("mobile")){
				itemdatatype1.setImageResource(R.drawable.address_send);
				itemdatatype2.setImageResource(R.drawable.address_call);
				// The ItemData rides on each icon as its plain tag. The tagged icons are the only
				// views this fragment registers for clicks, and onClick reads the tag back.
				itemdatatype1.setTag(item);
				itemdatatype2.setTag(item);
				itemdatatype1.setOnClickListener(this);
				itemdatatype2.setOnClickListener(this);
			}else if (item.getItemDataType().toLowerCase().equals("phone")){
				itemdatatype2.setImageResource(R.drawable.address_call);
				itemdatatype2.setTag(item);
				itemdatatype2.setOnClickListener(this);
			}else if (item.getItemDataType().toLowerCase().equals("email")){
				itemdatatype2.setImageResource(R.drawable.address_email);
				itemdatatype2.setTag(item);
				itemdatatype2.setOnClickListener(this);
			}
		}
		itemdatavalue.setText(item.getItemDataValue());
		
		view.findViewById(R.id.itemData).setTag(R.id.tag_datavalue, item.getItemDataValue());
		
		item_container.addView(view);
	}
	
	private void toast(String text){
		// Toasts and back-stack handling here depend on isAlive() returning true.
		if(isAlive()) Toast.makeText(getActivity(), text,Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean onBackPressed() {
		// When a child entry exists, this pops one and returns false. It returns true when there
		// are no child entries or isAlive() is false.
		if(isAlive()){
			FragmentManager mFm = getChildFragmentManager();
			if (mFm.getBackStackEntryCount() > 0) {
				mFm.popBackStack();
				return false;
			}
		} 
		return true;
	}

	@Override
	public void onRefreshPressed() {
		// Refresh is forwarded only while the child back stack has entries. The fragment in
		// realtivelayout must implement IFragmentActivity, or the cast throws ClassCastException.
		if(isAlive()){
			FragmentManager mFm = getChildFragmentManager();
			if (mFm.getBackStackEntryCount() > 0){
				IFragmentActivity fragmentActivity = (IFragmentActivity) mFm.findFragmentById(R.id.realtivelayout);
				fragmentActivity.onRefreshPressed();
			}
		} 
	}

	@Override
	public boolean isRefresh() {
		return false;
	}

	@Override
	public void onClick(View v) {
		ItemData item = (ItemData) v.getTag();
		// itemdatatype1 is bound only for mobile rows and opens an SMS composer addressed via
		// smsto: and the value.
		if (v.getId() == R.id.itemdatatype1) {
			if (item.getItemDataType().toLowerCase().equals("mobile")){
	    		try {
					Uri smsto = Uri.parse("smsto:" + item.getItemDataValue());
					Intent sms = new Intent(android.content.Intent.ACTION_SENDTO, smsto);
					startActivity(sms);
				} catch (Exception e) {
					e.printStackTrace();
				}
    		}
    	} else if (v.getId() == R.id.itemdatatype2) {
    		if (item.getItemDataType().toLowerCase().equals("mobile")){
    			try {
					Uri telUri = Uri.parse("tel:" + item.getItemDataValue());
					// ACTION_DIAL opens the dialer with the number filled in; it does not place
					// the call.
					Intent intent = new Intent(Intent.ACTION_DIAL, telUri);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
    		}else if (item.getItemDataType().toLowerCase().equals("phone")){
				try {
					Uri telUri = Uri.parse("tel:" + item.getItemDataValue());
					Intent intent = new Intent(Intent.ACTION_DIAL, telUri);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if (item.getItemDataType().toLowerCase().equals("email")){
				try {
					Uri uri = Uri.parse(item.getItemDataValue());
					Intent data = new Intent(Intent.ACTION_SENDTO); 
					data.setData(Uri.parse("mailto:"+uri));
					startActivity(data);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
    	}
		
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true consumes every touch on the root, so the touch goes no further once it
		// reaches this view.
		return true;
	}
	
}
