/*
 * Field-like widget that shows a label and a value and, when the value field gains focus, slides
 * up a popup holding a wheel picker and a confirm button. Its context is cast to an Activity, and
 * it builds two view trees: its own inflated layout and a separately inflated popup. Clicks on the
 * root, title and value go to a shared DropDownClickListener and wheel scrolling goes to a
 * WheelScrollListener. Pressing the popup button closes the popup and passes the wheel's selected
 * option to each registered DropDownListener.
 */
package za.co.selvevo.connect.rmbpb.gui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import unnamed.WheelAdapter;
import unnamed.DropDownListener;
import unnamed.DropDownClickListener;
import unnamed.WheelScrollListener;
import unnamed.DropDownOption;
import unnamed.WheelItem;

import za.co.selvevo.connect.rmbpb.R;
import za.co.selvevo.connect.rmbpb.gui.widget.wheel.WheelView;

public class DropDownView extends RelativeLayout implements View.OnClickListener, View.OnFocusChangeListener
{
    /**
     * Raw list holding DropDownListener instances in registration order; each is cast back when
     * notified.
     */
    @SuppressWarnings("unchecked")
    private List listeners;
    private WheelView wheelView;
    private EditText valueView;
    private PopupWindow popupWindow;
    private Context context;
    private TextView titleView;
            
    private Button button;
    private TextView labelView;
    private static final String TAG = DropDownView.class.getSimpleName();
    
    public DropDownView(Context context, AttributeSet attrs)
    {        
        super(context, attrs);
        
        // The cast throws ClassCastException unless the widget is created with an Activity
        // context.
        Activity activity = (Activity)getContext();
        activity.getLayoutInflater().inflate(R.layout.appwidget_dropdown, this, true);
        
        View root = this.findViewById(R.id.scroll_root);
        DropDownClickListener dropdownClickListener = new DropDownClickListener(this);
        this.titleView = (TextView)this.findViewById(R.id.scroll_title);
        this.valueView = (EditText)this.findViewById(R.id.scroll_value);
        
        root.setOnClickListener(dropdownClickListener);
        this.titleView.setOnClickListener(dropdownClickListener);
        this.valueView.setOnClickListener(dropdownClickListener);
        this.valueView.setOnFocusChangeListener(this);
        
        this.listeners = new ArrayList();
        this.context = context;
        
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService
            (Context.LAYOUT_INFLATER_SERVICE);
        
        // The popup tree has no parent, so it is not part of this view's hierarchy and its views
        // are only reachable through the references kept below.
        View popup = inflater.inflate(R.layout.appwidget_dropdown_popup, null);
        this.popupWindow = new PopupWindow(popup);
        this.popupWindow.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        this.popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.popupWindow.setAnimationStyle(R.style.Animation_ScrollTextView_Popup);
        
        this.wheelView = (WheelView) popup.findViewById(R.id.scroll_list);
        this.labelView = (TextView) popup.findViewById(R.id.scroll_text);
        this.button = (Button)popup.findViewById(R.id.scroll_button);
        this.button.setOnClickListener(this);
        
        this.wheelView.addScrollListener(new WheelScrollListener(this));
        this.wheelView.setCurrentItem(0);
    }
    
    /**
     * Static accessors expose the popup and the value field to code that holds an instance.
     */
    public static PopupWindow getPopupWindow(DropDownView instance)
    {
        return instance.popupWindow;
    }
    
    public static EditText getValueView(DropDownView instance)
    {
        return instance.valueView;
    }
    
    /**
     * Hides the soft keyboard for this view's window before dismissing the popup, so neither
     * remains on screen.
     */
    private void hidePopup()
    {
        InputMethodManager inputMethodManager = (InputMethodManager)this.context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
        this.popupWindow.dismiss();
    }
    
    public final WheelView getWheelView()
    {
        return this.wheelView;
    }
    
    @SuppressWarnings("unchecked")
    public final void addListener(DropDownListener listener)
    {
        listeners.add(listener);
    }

    @Override
    public void onClick(View view)
    {
        // Only the popup button is handled here; the other views use the shared click listener.
        if(view.getId() == this.button.getId())
        {
            this.hidePopup();
            
            WheelAdapter wheelAdapter = (WheelAdapter)wheelView.getWheelAdapter();
            WheelItem wheelItem = (WheelItem) wheelAdapter.getSelectedItem();
            DropDownOption selectedOption = null;
            
            // With no selected wheel item the listeners still run, receiving a null option.
            if(wheelItem != null)
                selectedOption = wheelItem.getOption();
            
            // Listeners are notified in the order added, each with the same option and this view
            // as source.
            for(int i = 0; i < this.listeners.size(); i++)
                ((DropDownListener)this.listeners.get(i)).onOptionSelected(selectedOption, this);
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus)
    {
        Log.i(TAG, "onFocusChange " + hasFocus);
        
        View root = this.findViewById(R.id.scroll_root);
        
        if(hasFocus)
        {
            // A null window token means the view is not attached yet, so the popup is only shown
            // once there is a window to anchor to; the background still changes either way.
            if(getWindowToken() != null)
            {
                InputMethodManager imm = (InputMethodManager)context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindowToken(), 0);
                this.popupWindow.showAtLocation(this, Gravity.BOTTOM, 0, 0);
            }
            
            root.setBackgroundResource(R.drawable.list_bg_dropdown_select);
        }
        else
        {
            root.setBackgroundResource(R.drawable.list_bg_dropdown_grey);
            // Losing focus always dismisses the popup and hides the keyboard.
            this.hidePopup();
        }
        
        // setBackgroundResource applies the drawable's own padding, so padding is reset to zero
        // after either background swap.
        root.setPadding(0, 0, 0, 0);
    }
    
    public void setButtonText(String text)
    {
        this.button.setText(text);
    }
    
    public void setHint(String hint)
    {
        this.valueView.setHint(hint);
    }
    
    public void setLabel(String label)
    {
        this.titleView.setText(label);
    }
    
    public void setTitle(String title)
    {
        this.labelView.setText(title);
    }
    
    /**
     * The tag carries the selected item itself, while the text is only what is displayed.
     */
    public void setValue(Object selectedItem, String text)
    {
        this.valueView.setTag(selectedItem);
        this.valueView.setText(text);
    }
}
