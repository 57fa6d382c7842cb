/*
 * Adapts a list of ResourceItem objects to list-view rows, writing each item's label into the
 * row's nameText view. Rows passed back as convertView are reused instead of inflated again.
 */
package net.galrinia.csspast;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class AppListAdapter extends ArrayAdapter<ResourceItem>{
	private LayoutInflater layoutInflater;
	public AppListAdapter( Context context, List<ResourceItem> objects ){
		super( context, 0, objects );
		layoutInflater = (LayoutInflater)context.getSystemService(
			Context.LAYOUT_INFLATER_SERVICE
		);
	}
	@Override
	public View getView( int position, View convertView, ViewGroup parent ){
		View view = convertView;
		if( view == null ){
			// A new appli_layout row is inflated only when there is no recycled row to reuse.
			view = layoutInflater.inflate( R.layout.appli_layout, null );
		}
		ResourceItem rec = getItem( position );
		if( rec != null ){
			nameView = (TextView)view.findViewById( R.id.nameText );
			nameView.setText( rec.getLabel() );
		}
		return view;
	}
	private TextView nameView;
}
