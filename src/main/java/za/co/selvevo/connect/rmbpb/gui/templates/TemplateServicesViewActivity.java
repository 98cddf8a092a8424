/*
 * Shows a services form: onCreate builds a FormAdapter over the template's formcontrol elements in
 * a table and prepares a WebView for the template's instruction HTML, which onResume loads. Data
 * updates flow into the adapter, and getForms and instance state both go through it, so each of
 * them depends on onCreate having found a template. The scroll position is kept in a ScrollMemory
 * taken from the application's element store for this template. Taps on a form control record it,
 * onResume restores it, and any other tap clears it before the superclass handles the click.
 */
package za.co.selvevo.connect.rmbpb.gui.templates;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.TableLayout;

import unnamed.FormAdapter;
import unnamed.FormControl;
import unnamed.ScrollMemory;
import unnamed.LogUtil;
import unnamed.InputFormControl;

import za.co.selvevo.connect.rmbpb.FNBZone;
import za.co.selvevo.connect.rmbpb.R;
import za.co.selvevo.connect.rmbpb.entity.Form;
import za.co.selvevo.connect.rmbpb.entity.Template;
import za.co.selvevo.connect.rmbpb.gui.ZoneActivity;
import za.co.selvevo.connect.rmbpb.gui.widget.ServicesScrollView;

public class TemplateServicesViewActivity extends ZoneActivity {
	
	private static final String logTag = TemplateServicesViewActivity.class.getSimpleName();
	
	private ScrollMemory scrollMemory;
	private FormAdapter formAdapter;
	
	private WebView instructionView;
	
	public TemplateServicesViewActivity() {
		super(R.layout.zone_template_services_view, (byte) 0);
		
		// A fresh ScrollMemory gives onResume and onClick one to use even when no template is
		// loaded; onCreate swaps in the stored one for the template.
		scrollMemory = new ScrollMemory();
	}
	
	@Override
	protected final void onDataUpdated(String[] data) {
		super.onDataUpdated(data);
		
		// Values are pushed into the form only after the superclass has processed the update.
		formAdapter.setValues(data);
	}
	
	@Override
	protected final Form[] getForms() {
		return formAdapter.getForms();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		LogUtil.debug(logTag, "onSaveInstanceState");
		if (formAdapter != null) {
			// formAdapter is null when onCreate found no template, so state is saved only for a
			// built form.
			formAdapter.saveState(outState);
		}
		
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle inState) {
		LogUtil.debug(logTag, "onRestoreInstanceState");
		super.onRestoreInstanceState(inState);
		
		if (formAdapter != null) {
			formAdapter.restoreState(inState);
		}
	}

	@Override
	protected void onResume() {
		LogUtil.debug(logTag, "onResume [" + template + "]");
		super.onResume();
		
		if (template != null) {
			Template.TemplateElement instructionTag = template.findElement("instruction");
			String instructionDoc = instructionTag.getAttribute("text");
			// The instruction HTML is loaded with no base URL, as UTF-8, on every resume.
			instructionView.loadDataWithBaseURL(null, instructionDoc, "text/html", "UTF-8", null);
		}
		
		ServicesScrollView scrollView = (ServicesScrollView) findViewById(R.id.scroll);
		// The saved Y offset is handed to the scroll view as its starting scroll.
		int scrollPos = scrollMemory.getSavedScrollY();
		
		if (scrollView != null) {
			scrollView.setInitialScroll(scrollPos);
		}
	}
	
	@Override
	protected void onPause() {
		LogUtil.debug(logTag, "onPause");
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		LogUtil.debug(logTag, "onDestroy");
		super.onDestroy();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtil.debug(logTag, "onCreate");
		super.onCreate(savedInstanceState);
		
		if (template != null) {
			scrollMemory = ((FNBZone) getApplication()).getElementStore().getScrollMemory(template.templateId);
			
			instructionView = (WebView) findViewById(R.id.instruction);
			formAdapter = new FormAdapter((TableLayout) findViewById(R.id.form), template.getElementsByTag("formcontrol"));
			
			instructionView.setBackgroundColor(Color.TRANSPARENT);
			instructionView.getSettings().setSupportZoom(false);
			formAdapter.setListener(this);
		}
	}
	
	@Override
	public void onClick(View v) {
		LogUtil.debug(logTag, "onClick");
		View parent = v;
		// A tap on a view inside a control row is treated as a tap on its direct parent; only one
		// level up is checked.
		if (v.getId() != R.id.control) {
			ViewParent tempParent = v.getParent();
			if ((tempParent!=null) && (tempParent instanceof View)) {
				parent = (View) tempParent;
			}
		}
		
		if (parent.getId() == R.id.control) {
			LogUtil.debug(logTag, "onClick/1");
			FormControl control = formAdapter.getControl(parent); 
			if (control != null) {
				LogUtil.debug(logTag, "onClick/2 [" + control.submitOnSelect + "]");
				if (control.submitOnSelect) {
					// For a submit-on-select control, earlier selections are reset and this row is
					// tagged VALUE true, then the form is submitted with the selectsubmit
					// element's uiid and parent, which are empty when missing.
					formAdapter.resetSelection();
					parent.setTag(R.string.VALUE, "true");
					submitForm(template.findAttribute("selectsubmit", "uiid", ""), template.findAttribute("selectsubmit", "parent", ""));
					
				}
				if (control instanceof InputFormControl) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					formAdapter.showKeyboard(control, imm);
				}
			}
			LogUtil.debug(logTag, "remember");
			ServicesScrollView scrollView = (ServicesScrollView) findViewById(R.id.scroll);
			if (scrollView != null) {
				// The offset is remembered on every control tap, so returning to the screen
				// restores it.
				scrollMemory.remember(-1, scrollView.getScrollY());
			}
		} else {
			// Any other tap forgets the scroll before the superclass handles it.
			scrollMemory.clear();
			super.onClick(v);
		}
	}
}
