/*
 * Holds the server's templates, settings, tabs and per-screen view state in memory, guarded by
 * this object's lock. Settings are also written to the "elements" preferences and read back by
 * load. addElement and addTemplates record what the server sends and report it to the screens as
 * UIM_TABS or UIM_UPDATED events. Looking up a tabbed template also records it as the current tab.
 * List states and scroll memories are created on first request and handed out as shared objects.
 * clear empties the maps and the stored settings.
 */
package unnamed;

import android.content.SharedPreferences;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import za.co.selvevo.connect.itt.util.EventType;
import za.co.selvevo.connect.rmbpb.FNBZone;
import za.co.selvevo.connect.rmbpb.entity.Setting;
import za.co.selvevo.connect.rmbpb.entity.Template;
import za.co.selvevo.connect.rmbpb.util.Event;

/**
 * The server's screens and settings: templates by id, and each {@code <setting>} by name. Settings
 * are kept in the "elements" preferences, so they are there again after a restart.
 */
public class NavigationCache {

	private static final String TAG = NavigationCache.class.getSimpleName();

	/**
	 * The settings that give the latency thresholds of the signal icon's levels.
	 */
	public static final String[] THRESHOLD_KEYS = { "voip.signal.level.1", "voip.signal.level.2", "voip.signal.level.3",
			"voip.signal.level.4", "voip.signal.level.5" };

	private final FNBZone zone;

	private final Map<String, Template> templates = new LinkedHashMap<String, Template>();

	private final Map<String, String> values = new LinkedHashMap<String, String>();

	/**
	 * Where the user last touched each screen.
	 */
	private final Map<String, Point> touchPoints = new LinkedHashMap<String, Point>();

	/**
	 * The search text and position of each list screen, by template id.
	 */
	private final Map<String, ListState> listStates = new LinkedHashMap<String, ListState>();

	/**
	 * The scroll offset of each form screen, by template id.
	 */
	private final Map<String, ScrollMemory> scrollMemories = new LinkedHashMap<String, ScrollMemory>();

	/**
	 * The id of the last tabbed screen shown.
	 */
	private String currentTab;

	/**
	 * The server's tabs ({@code <tab uiid parent text/>}), in the order they came.
	 */
	private final List<Element> tabs = new ArrayList<Element>();

	public NavigationCache(final FNBZone zone) {
		this.zone = zone;
	}

	/**
	 * Reads back the settings kept before.
	 */
	public final synchronized void load() {
		// Every stored value, whatever its type, is turned into a string with String.valueOf
		// before it goes into the map.
		for (final Map.Entry<String, ?> entry : preferences().getAll().entrySet()) {
			values.put(entry.getKey(), String.valueOf(entry.getValue()));
		}
	}

	/**
	 * Keeps a setting or a tab: {@code <tabs>} starts the server's set of tabs again, each
	 * {@code <tab>} adds one, and the screens are told (UIM_TABS); other elements change no screen.
	 */
	public final synchronized List<Event> addElement(final Element element) {
		final List<Event> events = new ArrayList<Event>();
		// A "tabs" element empties the list and a following run of "tab" elements refills it in
		// order. Both kinds of element produce one UIM_TABS event each.
		if ("tabs".equals(element.getName()) || "tab".equals(element.getName())) {
			if ("tabs".equals(element.getName())) {
				tabs.clear();
			} else {
				tabs.add(element);
			}
			events.add(new Event(EventType.UIM_TABS));
		} else if (element instanceof Setting) {
			final Setting setting = (Setting) element;
			// The same name overwrites the earlier value, both in memory and in the preferences.
			values.put(setting.name, setting.value);
			// commit writes to disk synchronously while the lock is held, so the value is stored
			// before the event is returned.
			preferences().edit().putString(setting.name, setting.value).commit();
			// Setting events are returned to the caller rather than broadcast here.
			events.add(new Event(EventType.UIM_UPDATED).putExtra("key", setting.name));
		}
		return events;
	}

	/**
	 * Keeps each template under its id and tells the screens.
	 */
	public final void addTemplates(final List list) {
		// Only the map writes are locked; the broadcasts below go out after the lock is released.
		synchronized (this) {
			for (final Object template : list) {
				templates.put(((Template) template).templateId, (Template) template);
			}
		}
		for (final Object template : list) {
			// There is one broadcast per template, limited to this app's package by setPackage. A
			// NavigateTask waiting on that uiid picks it up.
			zone.sendBroadcast(new Event(EventType.UIM_UPDATED).putExtra("uiid", ((Template) template).templateId)
					.setPackage(zone.getPackageName()));
		}
	}

	public final synchronized boolean contains(final String uiid, final String origin) {
		return templates.containsKey(uiid);
	}

	/**
	 * @return The template with that id, or null; a tabbed one becomes the current tab.
	 */
	public final synchronized Template getTemplate(final String uiid, final String parent, final String origin) {
		LogUtil.debug(TAG, "template [uiid:" + uiid + "][parent:" + parent + "][origin:" + origin + "]");
		final Template template = templates.get(uiid);
		// Only a found template whose tabsOn is set changes currentTab; a lookup that misses
		// leaves it as it was.
		if (template != null && template.tabsOn) {
			currentTab = uiid;
		}
		return template;
	}

	/**
	 * @return The server's tabs.
	 */
	public final synchronized List getTabs() {
		// Callers get a copy, so they can iterate it while addElement changes the tabs.
		return new ArrayList<Element>(tabs);
	}

	public final synchronized String getCurrentTab() {
		return currentTab;
	}

	public final synchronized void setTouchPoint(final String uiid, final Point point) {
		touchPoints.put(uiid, point);
	}

	/**
	 * @return The setting's value, or null.
	 */
	public final synchronized String getValue(final String key) {
		return values.get(key);
	}

	/**
	 * @return The list screen's state, new the first time.
	 */
	public final synchronized ListState getListState(final String uiid) {
		// The first call for a uiid creates the ListState. Later calls return that same object, so
		// changes made to it persist across screen visits.
		if (!listStates.containsKey(uiid)) {
			listStates.put(uiid, new ListState());
		}
		return listStates.get(uiid);
	}

	/**
	 * @return The form screen's scroll memory, new the first time.
	 */
	public final synchronized ScrollMemory getScrollMemory(final String uiid) {
		// The first call for a uiid creates the ScrollMemory and later calls return the same
		// object, as with list states.
		if (!scrollMemories.containsKey(uiid)) {
			scrollMemories.put(uiid, new ScrollMemory());
		}
		return scrollMemories.get(uiid);
	}

	public final synchronized void clear() {
		templates.clear();
		values.clear();
		touchPoints.clear();
		currentTab = null;
		tabs.clear();
		// The stored settings are erased too, so a load after this call finds nothing.
		preferences().edit().clear().commit();
	}

	private SharedPreferences preferences() {
		// A private preferences file named "elements" keeps the settings across restarts.
		return zone.getSharedPreferences("elements", FNBZone.MODE_PRIVATE);
	}
}
