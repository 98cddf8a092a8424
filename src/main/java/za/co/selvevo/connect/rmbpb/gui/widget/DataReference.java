/*
 * Describes a "data" template element read from XML attributes, keeping its type, request type,
 * more-data text and parent as immutable strings. fromXml reads three attributes itself and passes
 * the whole attribute set to the TemplateElement superclass, from which parent is then looked up.
 * The class also moves through a Parcel: writeToParcel writes the superclass state followed by the
 * four strings, and the Parcel constructor reads them back in that same order. CREATOR supplies
 * the Parcelable factory.
 */
package za.co.selvevo.connect.rmbpb.gui.widget;

import android.os.Parcel;
import android.os.Parcelable;

import org.xml.sax.Attributes;

import unnamed.StringUtils;
import unnamed.DataReferenceCreator;
import unnamed.LogUtil;

import za.co.selvevo.connect.rmbpb.entity.Template.TemplateElement;

public class DataReference extends TemplateElement implements Parcelable
{
    private static final String TAG = DataReference.class.getSimpleName();
    
    public final String type;
    public final String parent;
    public final String requestType;
    public final String moreDataText;
    
    private DataReference(String type, String requestType, 
            String moreDataText, Attributes attrs)
    {
        super("data", attrs);
        // Parent comes from the superclass attribute lookup, so super must run first; unlike the
        // other three fields it is not passed through normalize here, though the Parcel path does
        // normalize it.
        this.parent = getAttribute("parent");
        this.type = StringUtils.normalize(type);
        this.requestType = StringUtils.normalize(requestType);
        this.moreDataText = StringUtils.normalize(moreDataText);
    }
    
    /**
     * Reads fields in exactly the order writeToParcel writes them, superclass state first;
     * reordering either side shifts every value.
     */
    public DataReference(Parcel in)
    {
        super(in);
        this.type = StringUtils.normalize(in.readString());
        this.parent = StringUtils.normalize(in.readString());
        this.requestType = StringUtils.normalize(in.readString());
        this.moreDataText = StringUtils.normalize(in.readString());
    }
    
    /**
     * Returns null instead of throwing when building fails, so callers must check the result.
     */
    public static DataReference fromXml(Attributes attrs)
    {
        DataReference ref = null;
        try
        {
            String type =
                attrs.getValue("", "type");
            
            String requestType =
                attrs.getValue("", "requesttype");
            
            String moreDataText =
                attrs.getValue("", "moredatatext");
            
            ref = new DataReference(type, requestType, moreDataText, attrs);
        }
        catch (Throwable t)
        {
            LogUtil.error(TAG, "Error parsing XML 'data reference'");
        }
        
        return ref;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        
        dest.writeString(this.type);
        dest.writeString(this.parent);
        dest.writeString(this.requestType);
        dest.writeString(this.moreDataText);
    }
    
    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder()
            .append("DataReference [")
            .append("parent=").append(this.parent).append(", ")
            .append("type=").append(this.type).append(", ")
            .append("request=").append(this.requestType).append(", ")
            .append("moredata=").append(this.moreDataText)
            .append("]");
        
        return builder.toString();
    }
    
    public static final Parcelable.Creator<DataReference> CREATOR =
        new DataReferenceCreator();
}
