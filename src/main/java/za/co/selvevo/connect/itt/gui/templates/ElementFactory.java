/*
 * Maps a template element type name to a new element object of the matching class.
 */
package za.co.selvevo.connect.itt.gui.templates;

import fnb.elements.BulletPointElement;
import fnb.elements.ButtonsElement;
import fnb.elements.FormElement;
import fnb.elements.ParagraphElement;
import fnb.elements.ReadOutElement;

public class ElementFactory {
    private static final String TAG = ElementFactory.class.getSimpleName();

    public static TemplateElement create(String elementName) {
        TemplateElement element = null;
        // Names must match exactly, including case. An unknown name returns null, and a null name
        // throws, because a switch on a String calls hashCode.
        switch (elementName) {
            case "READ_OUT":
                element = new ReadOutElement();
                break;
            case "PARAGRAPH":
                element = new ParagraphElement();
                break;
            case "BULLET_POINT":
                element = new BulletPointElement();
                break;
            case "FORM":
                element = new FormElement();
                break;
            case "BUTTONS":
                element = new ButtonsElement();
                break;
        }
        return element;
    }
}
