/*
 * Shows search results below one node of the address tree. AddressFragment creates it with the
 * module id, node id and search key in its arguments. getDatas sends whatever request parameters
 * it is given to the same address list endpoint that the list levels use. Clicks either open the
 * chosen folder as a list level above the results or open the chosen leaf in the detail pane.
 */
package com.gartetro.field.pad.content;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.gartetro.field.R;
import com.gartetro.field.pad.tool.ToolMethod;
import com.galdatec.fieldandroid.model.AddressItem;
import com.galdatec.fieldandroid.remote.FieldClient;
import com.galdatec.fieldandroid.remote.FieldClientCallBack;
import com.loopj.android.http.RequestParams;

public class AddressSearchFragment extends SearchListFragment<AddressItem>{

	private static final String TAG="AddressSearchFragment";
	public static AddressSearchFragment getInstance(Bundle bundle){
		AddressSearchFragment fragment=new AddressSearchFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return super.onCreateView(inflater, container,savedInstanceState);
    }  

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    }

    @Override
    public ListViewAdapter<AddressItem> setAdapter() {
        return  new AddressListAdapter(getActivity());
    }

    @Override
    public void getDatas(RequestParams params,FieldClientCallBack fieldClientCallBack) {
        FieldClient.getInstance(getActivity()).getAddressList(params,
                fieldClientCallBack);
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
    	if(view.getId() != R.id.pulltorefresh_headview_id && view.getId() != R.id.pulltorefresh_footerview_id){
    		AddressItem addressItem = (AddressItem)view.getTag(R.id.item);
    		// A folder result pushes an AddressListFragment over the search. AddressFragment then
    		// finds a list on top and scopes the next search to that folder's node.
    		if(addressItem.getHasChildren()){
    			Bundle bundle =new Bundle();
    			bundle.putString("mModuleId", mModuleId);
    			bundle.putSerializable("Item", addressItem);
    			FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();  
    			fragmentTransaction.add(R.id.realtivelayout, AddressListFragment.getInstance(bundle));  
    			fragmentTransaction.addToBackStack(null);
    			fragmentTransaction.commit();
    		}else{
    			Bundle bundle = new Bundle();
    			bundle.putSerializable("address_detail_addressItems", addressItem);
    			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
    			// Phones stack the detail on the back stack, while tablets replace the single
    			// detail pane.
    			if(!ToolMethod.isTablet(getActivity())){
    				ft.add(R.id.framelayout_detail, AddressDetailFragment.getInstance(bundle));
    				ft.addToBackStack(null);
    			}else{
    				ft.replace(R.id.framelayout_detail, AddressDetailFragment.getInstance(bundle));
    			}
    			ft.commit();
    			// Header rows are subtracted so the index matches the adapter's rows, e.g.
    			// position 2 with 1 header selects row 1.
    			adapter.selectedPosition = position - emptyloadingview.mListView.getHeaderViewsCount();
		        adapter.notifyDataSetChanged();
    		}
    	}
    }
}
