/*
 * Declares a subclass that adds only its own log tag to TemplateServicesViewActivity.
 */
package za.co.selvevo.connect.rmbpb.gui.templates;

public class TemplateContactEditActivity extends TemplateServicesViewActivity {
  
  private static final String logTag = TemplateContactEditActivity.class.getSimpleName();
}
