/*
 * Shows one level of the address tree and pages its children in from the server. getDatas builds a
 * paged request for the item's node. On success, UpdateSQLiteAsyncTask takes the page, and when
 * the loading type is 0 it saves the page to a file keyed by title plus node id and reads it back.
 * On failure or network error with loading type 0, the list is refilled from that saved file.
 * Folder rows push another level into the shared container, and leaf rows open a detail fragment.
 */
package com.gartetro.field.pad.content;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.gartetro.field.R;
import com.gartetro.field.pad.task.PAsyncTask;
import com.gartetro.field.pad.tool.ToolMethod;
import com.galdatec.fieldandroid.model.AddressItem;
import com.galdatec.fieldandroid.model.ListModel;
import com.galdatec.fieldandroid.remote.FieldClient;
import com.galdatec.fieldandroid.remote.FieldClientCallBack;
import com.demo.util.FileUtil;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class AddressListFragment extends ListFragment<AddressItem>{
	private static final String TAG="AddressListFragment";

	public static AddressListFragment getInstance(Bundle bundle){
		AddressListFragment fragment=new AddressListFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	@Override  
    public void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);  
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
    public void getDatas(FieldClientCallBack fieldClientCallBack) {
    	RequestParams params=new RequestParams();
 		params.put("moduleId", mModuleId);
 		// The page number comes from the adapter and only advances in onPostExecute when the page
 		// is not the last one; the page size is fixed at 20.
 		params.put("pageNumber", adapter.pagerNumber+"");
 		params.put("pageSize", "20");
 		try {
			// UTF-8 is always available in Java, so the catch does not trigger in practice. If it
			// did, nodeId would simply be left out.
			params.put("nodeId", URLEncoder.encode(moduleItem.getModuleNodeId(),"utf-8"));
 		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
 		// An empty search key requests every child of the node.
 		params.put("search", "");
        FieldClient.getInstance(getActivity()).getAddressList(params,
                fieldClientCallBack);
    }

   
    
    @Override
    public void onFieldClientSuccess(Object result) {
    	Log.e(TAG, "fieldClientSuccess");
    	if(isAlive()){
    		@SuppressWarnings("unchecked")
    		 ListModel<AddressItem> backlog =(ListModel<AddressItem> ) result;
    		UpdateSQLiteAsyncTask updateAsyncTask=new  UpdateSQLiteAsyncTask(getActivity(), backlog);
    		updateAsyncTask.run();
       }
    }
    
    @Override
	public void onFieldClientFailed(Object result) {
		Log.e(TAG, "fieldClientFailed");
       if(isAlive()){
    	  // With loading type 0, the pull-to-refresh is finished and stamped in "MM-dd HH:mm"
    	  // form, and the rows are replaced by the saved copy for this node. For example, title
    	  // "Sales" and node "12" use the key "Sales12". Other loading types keep the rows they
    	  // already have.
    	  if (emptyloadingview.getLoadingType() == 0) {
            emptyloadingview.mListView.onRefreshComplete();
            emptyloadingview.mListView.onRefreshComplete(new SimpleDateFormat("MM-dd HH:mm",Locale.getDefault()).format(new Date()));
            adapter.clear();
            @SuppressWarnings({ "unchecked" })
 			final 	ArrayList<AddressItem> result_addressItems = (ArrayList<AddressItem>) FileUtil.openObject(getActivity(),moduleItem.getTitle()+moduleItem.getModuleNodeId());
            // If the saved copy comes back null, setArrayList ignores it and the list stays empty
            // after the clear.
            adapter.setArrayList(result_addressItems);
            adapter.notifyDataSetChanged();
            emptyloadingview.removeFooterView();
    	  }
    	  toast(getString(R.string.getdata_failed));
	      getBacklogFinishState();
		}
    }

    @Override
    public void onFieldNetworkError() {
        if (isAlive()) {
        	// This is the same fallback as a failed request, except any exception is only printed
        	// so a network error cannot crash the screen.
        	try {
         	  if (emptyloadingview.getLoadingType() == 0) {
         		   emptyloadingview.mListView.onRefreshComplete();
                   emptyloadingview.mListView.onRefreshComplete(new SimpleDateFormat("MM-dd HH:mm",Locale.getDefault()).format(new Date()));
                   adapter.clear();
                   @SuppressWarnings({ "unchecked" })
       			final 	ArrayList<AddressItem> result_addressItems = (ArrayList<AddressItem>) FileUtil.openObject(getActivity(),moduleItem.getTitle()+moduleItem.getModuleNodeId());
                   adapter.setArrayList(result_addressItems);
                   adapter.notifyDataSetChanged();
                   emptyloadingview.removeFooterView();
         	  }
				toast(getString(R.string.network_unavailable));
				getBacklogFinishState();
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
    	// Header and footer rows carry no item tag, so they are skipped.
    	if(view.getId() != R.id.pulltorefresh_headview_id && view.getId() != R.id.pulltorefresh_footerview_id){
    		AddressItem addressItem = (AddressItem)view.getTag(R.id.item);
    		// A folder row pushes a new level with the same module id onto the back stack.
    		// AddressFragment pops it on back and searches within its node.
    		if(addressItem.getHasChildren()){
    			Bundle bundle =new Bundle();
    			bundle.putString("mModuleId", mModuleId);
    			bundle.putSerializable("Item", addressItem);
    			FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();  
    			fragmentTransaction.add(R.id.realtivelayout, getInstance(bundle));  
    			fragmentTransaction.addToBackStack(null);
    			fragmentTransaction.commit();
    		}else{
    			Bundle bundle = new Bundle();
    			bundle.putSerializable("address_detail_addressItems", addressItem);
    			// Details go through the activity's manager into R.id.framelayout_detail. Phones
    			// stack them on the back stack, while tablets replace the pane, so it holds one
    			// detail at a time.
    			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
    			if(!ToolMethod.isTablet(getActivity())){
    				ft.add(R.id.framelayout_detail, AddressDetailFragment.getInstance(bundle));
    				ft.addToBackStack(null);
    			}else{
    				ft.replace(R.id.framelayout_detail, AddressDetailFragment.getInstance(bundle));
    			}
    			ft.commit();
    			// Click positions include list headers. For example, position 3 with 1 header
    			// selects adapter row 2.
    			adapter.selectedPosition = position - emptyloadingview.mListView.getHeaderViewsCount();
		        adapter.notifyDataSetChanged();
    		}
    	}
    }

    /**
     * Processes a fetched page: in the background it saves the page to a file when loading type is
     * 0, then hands the rows to the adapter once done.
     */
    class UpdateSQLiteAsyncTask extends PAsyncTask {
		 private ListModel<AddressItem> address;

		public UpdateSQLiteAsyncTask(Context context,ListModel<AddressItem> address) {
			super(context);
			this.address = address;
		}
			
		@Override
		protected ArrayList<AddressItem> doInBackground( Object... params) {
			Log.e(TAG, "doInBackground");
			 ArrayList<AddressItem> result=null;
			 // If the fragment is gone, the result stays null and onPostExecute does nothing. With
			 // loading type 0, the returned rows are the copy read back from the file just saved.
			 if (isAlive()){
				result=address.getContent();
				if (emptyloadingview.getLoadingType() == 0) {
					  FileUtil.saveObject(getActivity(), result, moduleItem.getTitle()+moduleItem.getModuleNodeId());
					  @SuppressWarnings({ "unchecked" })
		 			final 	ArrayList<AddressItem> result_addressItems = (ArrayList<AddressItem>) FileUtil.openObject(getActivity(),moduleItem.getTitle()+moduleItem.getModuleNodeId());
					  result=result_addressItems;
				  }
		     }
		  return result;
		}
		
		
		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			Log.e(TAG, "onPostExecute");
			if (isAlive()){
			  if(result!=null){
				 // Loading type 0 clears the rows first, so the page replaces the list; other
				 // types append the page to the rows already shown.
				 if (emptyloadingview.getLoadingType() == 0) {
			    	adapter.clear();
		            emptyloadingview.mListView.onRefreshComplete();
		            emptyloadingview.mListView.onRefreshComplete(new SimpleDateFormat("MM-dd HH:mm",Locale.getDefault()).format(new Date()));
				 }
			    	adapter.setArrayList((ArrayList<AddressItem>)result);
					adapter.notifyDataSetChanged();
					// The last page removes the footer; any other page advances the page number
					// used by the next getDatas call.
					if(address.getLastPage()){
		            	  emptyloadingview.removeFooterView();
		            }else{
		            	adapter.pagerNumber++;
		            }
					getBacklogFinishState();
			  }
		   }
		}
	}

}
