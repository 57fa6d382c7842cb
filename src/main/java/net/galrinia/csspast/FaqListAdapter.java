/*
 * Shows a list of FAQ strings, one per row, writing each into the nameText view of a faq_layout
 * row. Rows the list view passes back as convertView are reused instead of inflated again.
 */
package net.galrinia.csspast;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class FaqListAdapter extends ArrayAdapter<String>{
	private LayoutInflater layoutInflater;
	//
	//	constructor for FaqListAdapter
	//
	public FaqListAdapter( Context context, List<String> objects ){
		super( context, 0, objects );
		layoutInflater = (LayoutInflater)context.getSystemService(
			Context.LAYOUT_INFLATER_SERVICE
		);
	}
	//
	//	overrideしているgetView()
	//
	@Override
	public View getView( int position, View convertView, ViewGroup parent ){
		View view = convertView;
		if( view == null ){
			view = layoutInflater.inflate( R.layout.faq_layout, null );
		}
		String faqName = getItem( position );
		// A null entry leaves the row untouched, so a recycled row keeps the text it showed
		// before.
		if( faqName != null ){
			nameView = (TextView)view.findViewById( R.id.nameText );
			nameView.setText( faqName );
		}
		return view;
	}
	private TextView nameView;
}
