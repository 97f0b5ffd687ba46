/*
 * Shows an editable list of coordinate points, one row per LatLon, each row with a button that
 * fills it from a LatLonListener and one that clears it. The adapter edits the caller's list
 * directly and keeps a blank row at the end. Filling the last row appends a new blank point, and
 * clearing a row removes it unless it is the only or the last row. After either change it
 * refreshes the list and, when clc is set, calls clc with a null view so outside code can react to
 * the added or removed row.
 */
package kz.obrirex.locust;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

import tools.LatLonListener;

public class LatLonAdapter extends ArrayAdapter<LatLon> 
{
	private LayoutInflater inflater;
    	
	/**
	 * This is the caller's own list; the click handlers add entries to it and remove entries from
	 * it.
	 */
	public ArrayList<LatLon> latlonList = null;
	private int layout;
	LatLonListener latlonListener = null;
	ListView productList = null;
	View.OnClickListener clc = null;
	/**
	 * When true, both row buttons are disabled and made unfocusable.
	 */
	private boolean disabled = false;
	
	
	LatLonAdapter(Context context, int resource, ArrayList<LatLon> list,LatLonListener latlonListener,ListView productList,boolean disabled)
	{
		super(context, resource, list);
		this.latlonList = list;
		this.layout = resource;		
		this.inflater = LayoutInflater.from(context);
		this.latlonListener = latlonListener;
		this.disabled = disabled;
 	}
	
	@Override 
	public int getCount()
	{
		return  latlonList.size();
	}		
	 
	@Override
	public View getView (final int position, View convertView, final ViewGroup parent)
	{
		
        final ViewHolder viewHolder;
        if(convertView==null)
        {
        	convertView = inflater.inflate(this.layout, parent, false);
            viewHolder = new ViewHolder(convertView);	            
            convertView.setTag(viewHolder);                
        } 
        else 
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        final LatLon latlon = latlonList.get(position); 
        
        // Always seven decimals with a '.' separator, whatever the device locale, e.g. 43.25 shows
        // as 43.2500000; a coordinate of exactly 0 shows as an empty field, the same as an unset
        // point.
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(new Locale("en", "US"));
        otherSymbols.setDecimalSeparator('.');        
    	DecimalFormat df = new DecimalFormat("0.0000000");
    	df.setDecimalFormatSymbols(otherSymbols);
    	
    	
        if (viewHolder.edtLat != null)
        {
        	if(latlon.lat == 0)
        		viewHolder.edtLat.setText("");
        	else
        		viewHolder.edtLat.setText(""+df.format(latlon.lat));
        }	 
        
        if (viewHolder.edtLon != null)
        {
        	if(latlon.lon == 0)
        		viewHolder.edtLon.setText("");
        	else
        		viewHolder.edtLon.setText(""+df.format(latlon.lon));
        } 
        
        // A new listener is bound on every getView call, so a recycled row acts on the position it
        // currently shows.
        if (viewHolder.btnDelGPS != null) 
        	viewHolder.btnDelGPS.setOnClickListener(new OnClickListenerIDDEL(position,this));
        
        if (viewHolder.btnGetGPS != null) 
        	viewHolder.btnGetGPS.setOnClickListener(new OnClickListenerIDADD(position,this));
        
        
        if(disabled)
        {
        	viewHolder.btnGetGPS.setEnabled(false);
        	viewHolder.btnGetGPS.setFocusable(false);
        	
        	viewHolder.btnDelGPS.setEnabled(false);
        	viewHolder.btnDelGPS.setFocusable(false);
        }
        
        return convertView;
    } 
	
	/**
	 * Zeroes the point first, so a row that cannot be removed stays behind as an empty
	 * placeholder.
	 */
	class OnClickListenerIDDEL implements View.OnClickListener
	{
		int position;
		LatLonAdapter adapter;
		
		OnClickListenerIDDEL(int position,LatLonAdapter adapter)
		{
			this.position = position;
			this.adapter = adapter;			
		};
		
		public void onClick(View v)
		{
			LatLon ll = adapter.latlonList.get(position);
			{
				ll.lat = 0;
				ll.lon = 0; 
				
				//Удалить если не последний и не единственный
				if(latlonList.size() > 1 && position != latlonList.size()-1)
				{
					latlonList.remove(position);
					if(adapter.clc != null)	adapter.clc.onClick(null);
				}
			}
			adapter.notifyDataSetChanged(); 
		}			
	};
		
	class OnClickListenerIDADD implements View.OnClickListener
	{
		int position;
		LatLonAdapter adapter;
		
		OnClickListenerIDADD(int position,LatLonAdapter adapter)
		{
			this.position = position;
			this.adapter = adapter;			
		};
		
		public void onClick(View v)
		{
			LatLon ll = adapter.latlonList.get(position);
			{
				ll.lat = adapter.latlonListener.getLat();
				ll.lon = adapter.latlonListener.getLon(); 
				
				//Если последний не пустой создаем новую группу
				if(
					adapter.latlonList.get(adapter.latlonList.size()-1).lat != 0 && 
					adapter.latlonList.get(adapter.latlonList.size()-1).lon != 0)
				{
					adapter.latlonList.add(new LatLon(UUID.randomUUID().toString(), 0, 0));
					if(adapter.clc != null)	adapter.clc.onClick(null);
				}
			}
		
			adapter.notifyDataSetChanged(); 
		}			
	};

	
	/**
	 * Caches the four views looked up once per inflated row; each is null if the layout lacks that
	 * id.
	 */
	private class ViewHolder 
	{
		final MaterialButton btnGetGPS;
		final MaterialButton btnDelGPS;
		
		final TextInputEditText edtLat;
		final TextInputEditText edtLon;
        public ViewHolder(View view)
        {
        	btnGetGPS = (MaterialButton) view.findViewById(R.id.btnGetGPS);
        	btnDelGPS = (MaterialButton) view.findViewById(R.id.btnDelGPS);
        	
        	edtLat = (TextInputEditText) view.findViewById(R.id.edtLat);
        	edtLon = (TextInputEditText) view.findViewById(R.id.edtLon);
        }
    }
}
