/*
 * Backs a list view with the hosts found so far, in arrival order. add() appends a host and
 * refreshes the view. getView fills each row's name and address, using either a reused row or a
 * newly inflated one.
 */
package es.brivolor.remoteformac.NetworkDiscovery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import es.brivolor.remoteformac.R;

import java.util.ArrayList;

public class NetworkDiscoveryAdapter extends BaseAdapter {

	LayoutInflater inflater;
	ArrayList<Host> hostList;
	public NetworkDiscoveryAdapter(Context c) {
		inflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		hostList = new ArrayList<Host>();
	}
	/**
	 * There is no duplicate check, so a host that resolves twice shows up twice.
	 */
	public void add(Host h){
		hostList.add(h);
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return hostList.size();
	}

	@Override
	public Host getItem(int position) {
		return hostList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		Holder h;

		if(convertView == null) {
			//inflate the layout
			v = inflater.inflate(R.layout.host_layout, parent, false);
			h = new Holder();

			h.name = (TextView)v.findViewById(R.id.hostname_tv);
			h.ip = (TextView)v.findViewById(R.id.ip_tv);

			// The holder is stored on the row so that a reused row skips the findViewById lookups.
			v.setTag(h);

		} else {
			v = convertView;
			h = (Holder) v.getTag();
		}

		Host host = getItem(position);

		h.ip.setText(host.getHost());
		h.name.setText(host.getName());

		return v;
	}
	private static class Holder{
		public TextView ip,name;
	}
}
