package za.co.selvevo.connect.rmbpb.gui.templates;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import za.co.selvevo.connect.itt.util.ActionType;
import unnamed.Codec;
import unnamed.CodecCheckedListener;
import unnamed.JitterBufferSeekListener;
import unnamed.LogUtil;

import za.co.selvevo.connect.rmbpb.R;
import za.co.selvevo.connect.rmbpb.gui.ZoneActivity;
import za.co.selvevo.connect.rmbpb.util.Action;

/**
 * Template Settings View.
 */
public class TemplateSettingsViewActivity
extends ZoneActivity
{
   /** Log tag. */
   private static final String logTag = TemplateSettingsViewActivity.class.
      getSimpleName();

   /**
    * Constructor
    */
   public TemplateSettingsViewActivity()
   {
      super(R.layout.zone_template_settings_view, (byte) 0);
   }

  /**
   * Called with the checked radio button id. showSettings sets each button's id to its codec's
   * label resource, so the R.string cases here match those buttons. Any id not listed leaves the codec
   * at GSM.
   */
  public static void setCodec(TemplateSettingsViewActivity activity, int checkedId) {
    LogUtil.d(logTag, "codec [" + checkedId + "]");
    Codec codec = Codec.GSM;
    switch (checkedId) {
    case R.string.GSM:
      codec = Codec.GSM;
      break;
    case R.string.ULAW:
      codec = Codec.ULAW;
      break;
    case R.string.ALAW:
      codec = Codec.ALAW;
      break;
    case R.string.G729:
      codec = Codec.G729;
      break;
    }
    // announce the chosen codec
    activity.sendBroadcast(
          new Action(ActionType.AUDIO_CODEC).putExtra("codec", codec.value));
    
    // The broadcast is sent before the choice is saved. commit writes synchronously, so
    // showSettings reads the new value on the next resume.
    SharedPreferences sp =
    activity.getSharedPreferences("settings", Context.MODE_PRIVATE);
    Editor editor = sp.edit();
    editor.putInt("codec", codec.value);
    editor.commit();
  }
  
  /**
   * The value is broadcast and stored as given. The slider set up in showSettings keeps it within
   * 0 to 10.
   */
  public static void setJitterBuffer(TemplateSettingsViewActivity activity, int value) {
    LogUtil.d(logTag, "jitterbuffer [" + value + "]");
    // announce the chosen jitter buffer
    activity.sendBroadcast(
          new Action(ActionType.AUDIO_JITTERBUFFER).putExtra("jitterbuffer", value));
    
    SharedPreferences sp =
    activity.getSharedPreferences("settings", Context.MODE_PRIVATE);
    Editor editor = sp.edit();
    editor.putInt("jitterbuffer", value);
    editor.commit();
  }
  
  /**
    * Fills in the codec choices and the jitter buffer slider from the saved settings.
    */
   private void showSettings() {
      SharedPreferences sp =
         getSharedPreferences("settings", Context.MODE_PRIVATE);
      // The stored codec is compared with codec.value, not with the button's position. The jitter
      // buffer default of 5 matches the reset value in onClick.
      int savedCodec = sp.getInt("codec", 0);
      int jitterbuffer = sp.getInt("jitterbuffer", 5);
      RadioGroup group = (RadioGroup) findViewById(R.id.codecs);
      group.removeAllViews();
      int i = 0;
      LayoutInflater li = getLayoutInflater();
      Resources resources = getResources();
      for (Codec codec : Codec.values()) {
         String label = resources.getString(codec.labelResId);
         View v = li.inflate(R.layout.codec, null);
         RadioButton r = (RadioButton) v.findViewById(R.id.codec);
         r.setText(label);
         // Each button's id is its label resource id. setCodec receives this id, and the reset in
         // onClick uses it to find the default codec's button.
         r.setId(codec.labelResId);
         r.setChecked(savedCodec == codec.value);
         // The first button gets the top background and the last gets the bottom one. With a
         // single codec only the top background is applied, because i==0 is tested first.
         if (i==0) {
           v.setBackgroundResource(R.drawable.background_listitem_top);
         }
         else if (i==Codec.values().length-1) {
           v.setBackgroundResource(R.drawable.background_listitem_bottom);
         }
         else {
           v.setBackgroundResource(R.drawable.background_listitem);
         }
         group.addView(v);
         i++;
      }
      group.setOnCheckedChangeListener(new CodecCheckedListener(this));
      
      SeekBar seekbar = (SeekBar)findViewById(R.id.slider);
      seekbar.setMax(10);
      seekbar.setProgress(jitterbuffer);
      seekbar.setOnSeekBarChangeListener(new JitterBufferSeekListener(this));
  }
   
   /**
    * Resets the call settings to their defaults when the reset control is clicked.
    */
   @Override
   public void onClick(View view) {
      LogUtil.d(logTag, "onClick");
      if ("RESET_CALL_SETTINGS".equals(view.getTag(R.string.TYPE))) {
         LogUtil.d(logTag, "reset");
         Codec codec = Codec.GSM;
         int jitterbuffer = 5;
        // announce the default codec and jitter buffer
        sendBroadcast(
              new Action(ActionType.AUDIO_CODEC).putExtra("codec", codec.value));
        sendBroadcast(
           new Action(ActionType.AUDIO_JITTERBUFFER).putExtra("jitterbuffer", jitterbuffer));
        
        SharedPreferences sp =
        getSharedPreferences("settings", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putInt("codec", codec.value);
        editor.putInt("jitterbuffer", jitterbuffer);
        editor.commit();
        
        // This lookup relies on the button ids that showSettings assigned.
        RadioButton c = (RadioButton)findViewById(codec.labelResId);
        SeekBar s = (SeekBar)findViewById(R.id.slider);
        
        c.setChecked(true);
        s.setProgress(jitterbuffer);
      }
      else {
         super.onClick(view);
      }
  }

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      LogUtil.d(logTag, "onCreate");
      super.onCreate(savedInstanceState);
   }

   @Override
   protected void onDestroy()
   {
      LogUtil.d(logTag, "onDestroy");
      super.onDestroy();
   }

   @Override
   protected void onPause()
   {
      LogUtil.d(logTag, "onPause");
      super.onPause();
   }

   @Override
   protected void onResume()
   {
      LogUtil.d(logTag, "onResume [" + template + "]");
      super.onResume();
      // The codec list and slider are filled only for a non-null template, and again on each
      // resume.
      if (template != null)
      {
         showSettings();
      }
   }
}
