/*
 * Mutable coordinate pair tagged with a uid, made Parcelable so it can be written to a Parcel and
 * rebuilt from one.
 */
package kz.obrirex.locust;

import android.os.Parcel;
import android.os.Parcelable;

public class LatLon implements Parcelable 
{
	String uid;
	public double lat;
	public double lon;
	
	LatLon(String uid,double lat,double lon)
	{
		this.uid = uid;
		this.lat = lat;
		this.lon = lon;
	}
	
	@Override
	public int describeContents() 
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) 
	{
		// The write order uid, lat, lon must match the read order in createFromParcel, because a
		// Parcel keeps no field names.
		parcel.writeString(uid);
		parcel.writeDouble(lat);
		parcel.writeDouble(lon);
	}	
	
	public static final Parcelable.Creator<LatLon> CREATOR = new Parcelable.Creator<LatLon>()
    {
        public LatLon createFromParcel(Parcel in) 
        {
            String uid = in.readString();
            double lat = in.readDouble();
            double lon = in.readDouble();
            return new LatLon(uid,lat,lon);
        }
 
        public LatLon[] newArray(int size) 
        {
            return new LatLon[size];
        }
    };
}
