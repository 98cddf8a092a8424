/*
 * Parcelable holder for the icon id and text shown when there is no data, built from the iconid
 * and text XML attributes or read back from a Parcel.
 */
package za.co.selvevo.connect.rmbpb.gui.widget;

import android.os.Parcel;
import android.os.Parcelable;

import org.xml.sax.Attributes;

import unnamed.StringUtils;
import unnamed.NoDataCreator;
import unnamed.LogUtil;

public class NoData implements Parcelable
{
    private static final String TAG = NoData.class.getSimpleName();
    
    public final String iconId;
    public final String text;
    
    /**
     * Both values pass through normalize before being stored.
     */
    private NoData(String iconId, String text)
    {
        this.iconId = StringUtils.normalize(iconId);
        this.text = StringUtils.normalize(text);
    }
    
    /**
     * Reads icon id then text, matching the order writeToParcel uses.
     */
    public NoData(Parcel in)
    {
        this.iconId = StringUtils.normalize(in.readString());
        this.text = StringUtils.normalize(in.readString());
    }
    
    /**
     * Returns null and logs an error instead of throwing when building the instance fails.
     */
    public static NoData fromXml(Attributes attrs)
    {
        NoData noData = null;
        try
        {
            String iconId =
                attrs.getValue("", "iconid");
            
            String text =
                attrs.getValue("", "text");
            
            noData = new NoData(iconId, text);
        }
        catch (Throwable t)
        {
            LogUtil.error(TAG, "Error parsing XML 'nodata' element");
        }
        
        return noData;
    }
    
    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.iconId);
        dest.writeString(this.text);
    }
    
    public static final Parcelable.Creator<NoData> CREATOR =
        new NoDataCreator();
}
