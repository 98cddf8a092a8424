/*
 * Immutable holder for a group definition parsed from XML attributes: left and right display text,
 * a field name with its value, and a sort field. fromXml maps the lefttext, righttext, field,
 * value and entitysortfield attributes onto these and hands back null if anything throws. The same
 * five strings travel through a Parcel in a fixed order, and CREATOR supplies the Parcelable
 * factory.
 */
package za.co.selvevo.connect.rmbpb.gui.widget;

import android.os.Parcel;
import android.os.Parcelable;

import org.xml.sax.Attributes;

import unnamed.StringUtils;
import unnamed.LogUtil;
import unnamed.GroupCreator;

public class Group implements Parcelable
{
    private static final String TAG = Group.class.getSimpleName();
    
    public final String leftText;
    public final String rightText;
    public final String fieldName;
    public final String fieldValue;
    public final String sortField;
    
    /**
     * Private, so instances come only from fromXml or a Parcel; every value is passed through
     * normalize.
     */
    private Group(String leftText, String rightText, String fieldName,
            String fieldValue, String sortField)
    {
        this.leftText = StringUtils.normalize(leftText);
        this.rightText = StringUtils.normalize(rightText);
        this.fieldName = StringUtils.normalize(fieldName);
        this.fieldValue = StringUtils.normalize(fieldValue);
        this.sortField = StringUtils.normalize(sortField);
    }
    
    /**
     * Reads the strings in the same order writeToParcel writes them; changing one order without
     * the other mislabels every field.
     */
    public Group(Parcel in)
    {
        this.leftText = StringUtils.normalize(in.readString());
        this.rightText = StringUtils.normalize(in.readString());
        this.fieldName = StringUtils.normalize(in.readString());
        this.fieldValue = StringUtils.normalize(in.readString());
        this.sortField = StringUtils.normalize(in.readString());
    }
    
    /**
     * Attributes are looked up with an empty namespace URI; any failure is logged and null is
     * returned, so callers must check for it.
     */
    public static Group fromXml(Attributes attrs)
    {
        Group group = null;
        try
        {
            String leftText =
                attrs.getValue("", "lefttext");
            
            String rightText =
                attrs.getValue("", "righttext");
            
            String fieldName =
                attrs.getValue("", "field");
            
            String fieldValue =
                attrs.getValue("", "value");
            
            String sortField =
                attrs.getValue("", "entitysortfield");
            
            group = new Group(leftText, rightText, fieldName, fieldValue,
                    sortField);
        }
        catch (Throwable t)
        {
            LogUtil.error(TAG, "Error parsing XML response");
        }
        
        return group;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.leftText);
        dest.writeString(this.rightText);
        dest.writeString(this.fieldName);
        dest.writeString(this.fieldValue);
        dest.writeString(this.sortField);
    }
    
    public static final Parcelable.Creator<Group> CREATOR =
        new GroupCreator();
}
