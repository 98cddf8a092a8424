/*
 * Shows a news screen: a list of comms and banner items built from the template, each backed by a
 * NewsModel stored as a view tag. The same tags drive onClick, which navigates to an item's uiid
 * and parent. They also drive onImageUpdated, which lets each model refresh its own images when
 * the icon store reports one. bindTemplate decides from the taskbar buttons and tabs whether the
 * base class binds the template at all. onCreate also registers the activity with the
 * application's cache.
 */
package za.co.selvevo.connect.rmbpb.gui.templates;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import unnamed.StringUtils;
import unnamed.CommsModel;
import unnamed.BannerModel;
import unnamed.IconStore;
import unnamed.NewsModel;
import unnamed.LogUtil;

import za.co.selvevo.connect.rmbpb.FNBZone;
import za.co.selvevo.connect.rmbpb.R;
import za.co.selvevo.connect.rmbpb.entity.Template;
import za.co.selvevo.connect.rmbpb.gui.ZoneActivity;
import za.co.selvevo.connect.rmbpb.gui.widget.PageButton;

public class TemplateNewsViewActivity extends ZoneActivity {

    private static final String TAG = TemplateNewsViewActivity.class.getSimpleName();

    public TemplateNewsViewActivity() {
        super(R.layout.zone_template_news_view, (byte) 0);
    }

    /* Icons */

    @Override
    protected final void onImageUpdated(String key) {
        // Passes the key to the model of every child in the news container, and each model decides
        // whether the key concerns its view; children without a model are skipped.
        LogUtil.debug(TAG, "image [key:" + key + "]");
        super.onImageUpdated(key);
        final IconStore store = ((FNBZone) getApplication()).getIconStore();

        /* News */

        ViewGroup content = (ViewGroup) findViewById(R.id.news);
        NewsModel component;
        View view;
        for (int i = 0; i < content.getChildCount(); ++i) {
            view = content.getChildAt(i);
            component = (NewsModel) view.getTag(R.string.MODEL);
            if (component != null) {
                component.updateImage(view, key, store);
            }
        }
    }

    /* Activity */

    @Override
    protected final void bindTemplate(Template template) {

        /* Taskbar */

        boolean taskbarHasLabel = false;
        PageButton button = template.getLeftButton();
        // The taskbar counts as visible if either button has text or an icon id; for example, a
        // right button with only an icon id is enough.
        taskbarHasLabel = ((button != null) && (!StringUtils.isEmpty(button.text))) || taskbarHasLabel;
        button = template.getRightButton();
        taskbarHasLabel = ((button != null) && (!StringUtils.isEmpty(button.text))) || taskbarHasLabel;
        boolean taskbarHasIcon = false;
        button = template.getLeftButton();
        taskbarHasIcon = ((button != null) && (!StringUtils.isEmpty(button.iconId))) || taskbarHasIcon;
        button = template.getRightButton();
        taskbarHasIcon = ((button != null) && (!StringUtils.isEmpty(button.iconId))) || taskbarHasIcon;
        boolean taskbarVisible = taskbarHasLabel || taskbarHasIcon;

        /* Tabs */

        boolean tabbarHasContent = true;
        View tabs = findViewById(R.id.tabbar);
        View taskbar = findViewById(R.id.taskbar);
        List elements = ((FNBZone) getApplication()).getElementStore().getTabs();
        // Tabs count only if the tabbar view exists, the element store has at least one tab and
        // the template has tabsOn set.
        tabbarHasContent = (tabs != null) && (elements != null) && (elements.size() > 0) && template.tabsOn;

        /* Hide ui */

        if ((tabbarHasContent) || ((!tabbarHasContent) && (taskbarVisible))) {
            // Reached when tabs have content or the taskbar is visible; otherwise the base binding
            // is skipped entirely and only the taskbar is hidden, while the tabbar is left as it
            // is.
            super.bindTemplate(template);
        } else {
            if (taskbar != null) {
                taskbar.setVisibility(View.GONE);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.debug(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        if (template != null) {
            LayoutInflater inflater = getLayoutInflater();
            final IconStore store = ((FNBZone) getApplication()).getIconStore();
            // Only comms and banner elements become items; any other tag is skipped.
            List<Template.TemplateElement> elements = template.getComms();
            ViewGroup content = (ViewGroup) findViewById(R.id.news);
            NewsModel component;
            View view;
            for (Template.TemplateElement element : elements) {
                if (element.matchesTag("comms")) {
                    component = CommsModel.fromElement(element);
                } else if (element.matchesTag("banner")) {
                    component = BannerModel.fromElement(element);
                } else {
                    continue;
                }
                view = component.createView(inflater, store);
                if (view != null) {
                    // The model, uiid and parent tags are what onImageUpdated and onClick read
                    // back; a view the model fails to create is not added.
                    view.setTag(R.string.MODEL, component);
                    view.setTag(R.string.UIID, component.getUiid());
                    view.setTag(R.string.PARENT, component.getParent());
                    content.addView(view);
                }
            }
        }
        ((FNBZone) getApplication()).getCache().register(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.newsitem:
                // A tapped item navigates to its own uiid and parent, labelled news/item.
                navigate((String)view.getTag(R.string.UIID), (String)view.getTag(R.string.PARENT), "news/item");
                break;
            case R.id.item_overlay:
                // The overlay reads its tags from its parent, so it must sit directly inside the
                // tagged item view.
                view = (View) view.getParent();
                navigate((String)view.getTag(R.string.UIID), (String)view.getTag(R.string.PARENT), "news/item/overlay");
                break;
            default:
                super.onClick(view);
                break;
        }
    }

}
