/*
 * Template element of type parentdata describing how to show a parent record: its type, its icon
 * id, and the field names used for the title and for the top and bottom label and value lines.
 * fromXml reads those seven attributes and gives the full attribute set to the TemplateElement
 * superclass, from which parent is looked up. Parcel support writes the superclass state first and
 * then the eight strings, and the Parcel constructor reads them back in the same order; CREATOR
 * exposes the factory.
 */
package za.co.selvevo.connect.rmbpb.gui.widget;

import android.os.Parcel;
import android.os.Parcelable;

import org.xml.sax.Attributes;

import unnamed.StringUtils;
import unnamed.ParentDataCreator;
import unnamed.LogUtil;

import za.co.selvevo.connect.rmbpb.entity.Template.TemplateElement;

public class ParentData extends TemplateElement implements Parcelable
{
    private static final String TAG = ParentData.class.getSimpleName();
    
    /**
     * Only iconId is public; the other fields are private and not final.
     */
    private String type;
    private String parent;
    public final String iconId;
    private String titleField;
    private String topLabelField;
    private String topField;
    private String bottomLabelField;
    private String bottomField;
    
    private ParentData(String type, String iconId, String titleField,
            String topLabelField, String topField, String bottomLabelField,
            String bottomField, Attributes attrs)
    {
        super("parentdata", attrs);
        // Parent comes from the superclass's stored attributes, so it depends on super having run
        // first and is not passed through normalize on this path.
        this.parent = getAttribute("parent");
        this.type = StringUtils.normalize(type);
        this.iconId = StringUtils.normalize(iconId);
        this.titleField = StringUtils.normalize(titleField);
        this.topLabelField = StringUtils.normalize(topLabelField);
        this.topField = StringUtils.normalize(topField);
        this.bottomLabelField = StringUtils.normalize(bottomLabelField);
        this.bottomField = StringUtils.normalize(bottomField);
    }
    
    /**
     * Order of reads mirrors writeToParcel: superclass state, then type, parent, iconId, title,
     * top label, top, bottom label and bottom fields.
     */
    public ParentData(Parcel in)
    {
        super(in);
        this.type = StringUtils.normalize(in.readString());
        this.parent = StringUtils.normalize(in.readString());
        this.iconId = StringUtils.normalize(in.readString());
        this.titleField = StringUtils.normalize(in.readString());
        this.topLabelField = StringUtils.normalize(in.readString());
        this.topField = StringUtils.normalize(in.readString());
        this.bottomLabelField = StringUtils.normalize(in.readString());
        this.bottomField = StringUtils.normalize(in.readString());
    }
    
    /**
     * Any failure while reading attributes or constructing is logged and yields null.
     */
    public static ParentData fromXml(Attributes attrs)
    {
        ParentData parentData = null;
        try
        {
            String type =
                attrs.getValue("", "type");
            
            String iconId =
                attrs.getValue("", "iconid");
            
            String titleField =
                attrs.getValue("", "titlefield");
            
            String topLabelField =
                attrs.getValue("", "toplabelfield");
            
            String topField =
                attrs.getValue("", "topfield");
            
            String bottomLabelField =
                attrs.getValue("", "bottomlabelfield");
            
            String bottomField =
                attrs.getValue("", "bottomfield");
            
            parentData = new ParentData(type, iconId, titleField,
                    topLabelField, topField, bottomLabelField, bottomField,
                    attrs);
        }
        catch (Throwable t)
        {
            LogUtil.error(TAG, "Error parsing XML 'parentdata' element");
        }
        
        return parentData;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Superclass state must be written first because the Parcel constructor calls super(in)
        // before reading these strings.
        super.writeToParcel(dest, flags);
        
        dest.writeString(this.type);
        dest.writeString(this.parent);
        dest.writeString(this.iconId);
        dest.writeString(this.titleField);
        dest.writeString(this.topLabelField);
        dest.writeString(this.topField);
        dest.writeString(this.bottomLabelField);
        dest.writeString(this.bottomField);
    }
    
    public static final Parcelable.Creator<ParentData> CREATOR =
        new ParentDataCreator();
}
