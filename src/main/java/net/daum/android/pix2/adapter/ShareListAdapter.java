/*
 * List adapter over the share service names in the R.array.share_services string array, each row
 * an item_share layout whose TextView shows the name.
 */
package net.daum.android.pix2.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.daum.android.pix2.R;

public class ShareListAdapter extends BaseAdapter {

	private Context context;
	private String[] shareServices;
	
	public ShareListAdapter(Context context) {
		this.context = context;
		shareServices = context.getResources().getStringArray(R.array.share_services);
	}
	
	@Override
	public int getCount() {
		return shareServices.length;
	}

	@Override
	public String getItem(int position) {
		return shareServices[position];
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, -1.
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (convertView == null) {
			view = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_share, null);
		} else {
			view = convertView;
		}
		
		String data = getItem(position);
		TextView nameText = (TextView)view.findViewById(R.id.item_share_name);
		// An empty name leaves the TextView's current text as it is, including text from a
		// recycled row.
		if (!TextUtils.isEmpty(data)) {
			nameText.setText(data);
		}
		return view;
	}
	
}
