/*
 * Parcelable description of a page button, built from the type, uiid, parent, text and iconid XML
 * attributes, with an enabled flag. From XML the flag starts true; from a Parcel it is recomputed
 * from the other fields rather than read, since writeToParcel writes only the five strings.
 */
package za.co.selvevo.connect.rmbpb.gui.widget;

import android.os.Parcel;
import android.os.Parcelable;

import org.xml.sax.Attributes;

import unnamed.StringUtils;
import unnamed.LogUtil;
import unnamed.PageButtonCreator;

public class PageButton implements Parcelable
{
    private static final String TAG = PageButton.class.getSimpleName();
    
    public final String type;
    public final String uiId;
    public final String parent;
    public final String text;
    public final String iconId;
    
    private boolean enabled;
    
    private PageButton(String type, String uiId, String parent, String text,
            String iconId)
    {
        this.type = StringUtils.normalize(type);
        this.uiId = StringUtils.normalize(uiId);
        this.parent = StringUtils.normalize(parent);
        this.text = StringUtils.normalize(text);
        this.iconId = StringUtils.normalize(iconId);
        // XML-built buttons start enabled no matter which attributes were present.
        this.enabled = true;
    }
    
    public PageButton(Parcel in)
    {
        this.type = StringUtils.normalize(in.readString());
        this.uiId = StringUtils.normalize(in.readString());
        this.parent = StringUtils.normalize(in.readString());
        this.text = StringUtils.normalize(in.readString());
        this.iconId = StringUtils.normalize(in.readString());
        // Enabled needs an action, either a REFRESH or BACK type or a non-empty uiId, and
        // something to show, text or an icon. For example type BACK with no uiId and text "Back"
        // gives true, while any other type with no uiId gives false.
        enabled = (("REFRESH".equals(type) || "BACK".equals(type) || !StringUtils.isEmpty(uiId))
            && (!StringUtils.isEmpty(text) || !StringUtils.isEmpty(iconId)));
    }
    
    /**
     * Returns null after logging when building fails, so callers must check.
     */
    public static PageButton fromXml(Attributes attrs)
    {
        PageButton button = null;
        try
        {
            String type =
                attrs.getValue("", "type");
            
            String uiId =
                attrs.getValue("", "uiid");
            
            String parent =
                attrs.getValue("", "parent");
            
            String text =
                attrs.getValue("", "text");
            
            String iconId =
                attrs.getValue("", "iconid");
            
            button = new PageButton(type, uiId, parent, text, iconId);
        }
        catch (Throwable t)
        {
            LogUtil.error(TAG, "Error parsing XML response");
        }
        
        return button;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Order must match the Parcel constructor's reads.
        dest.writeString(this.type);
        dest.writeString(this.uiId);
        dest.writeString(this.parent);
        dest.writeString(this.text);
        dest.writeString(this.iconId);
    }
    
    public static final Parcelable.Creator<PageButton> CREATOR =
        new PageButtonCreator();
}
