/*
 * Holds the server's entities in static maps, so every instance sees the same data: one maps
 * parent id to children by key, the other maps parent id to its next-page marker. The write
 * methods change the maps and return DM_UPDATED events carrying key and parent for the caller to
 * send on. The read methods return new lists or wrappers.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import za.co.selvevo.connect.itt.util.EventType;
import za.co.selvevo.connect.rmbpb.FNBZone;
import za.co.selvevo.connect.rmbpb.cache.elements.GenericElement;
import za.co.selvevo.connect.rmbpb.cache.elements.MoreData;
import za.co.selvevo.connect.rmbpb.gui.ZoneActivity;
import za.co.selvevo.connect.rmbpb.util.Event;

/**
 * The server's data: each entity under the id of its parent, keyed by its own "key". Every change
 * gives the DM_UPDATED events that tell the screens which parent changed.
 */
public class DataCache implements EntityStore {

	/**
	 * Entities by parent, then by key, in the order the server sent them.
	 */
	private static final Map<String, Map<String, GenericElement>> entities = new LinkedHashMap<String, Map<String, GenericElement>>();

	/**
	 * The key for the next page of each parent's list.
	 */
	private static final Map<String, MoreData> moreData = new LinkedHashMap<String, MoreData>();

	public DataCache(final FNBZone zone) {
	}

	/**
	 * Starts with no data.
	 */
	public static synchronized void initialise() {
		entities.clear();
		moreData.clear();
	}

	/**
	 * A reply closes its request: the screens waiting on the request's parent are told, whatever
	 * came back.
	 */
	public final List<Event> handleResponse(final Request request, final Response response) {
		// The response is not read. A null request gives an event with empty key and parent.
		return Collections.singletonList(updated(request == null ? "" : request.name, request == null ? "" : request.data));
	}

	/**
	 * Takes the whole list of each parent named: what the parent held before is replaced.
	 */
	public final synchronized List<Event> addEntities(final List list) {
		// All the named parents are emptied first, and only then are the entities put back. This
		// way, several children of one parent in the list are all kept, instead of each one
		// clearing the one before.
		for (final Object entity : list) {
			final Map<String, GenericElement> children = entities.get(parentOf((GenericElement) entity));
			if (children != null) {
				children.clear();
			}
		}
		return updateEntities(list);
	}

	/**
	 * Takes changed entities: each replaces the one with its key and parent.
	 */
	public final synchronized List<Event> updateEntities(final List list) {
		final List<Event> events = new ArrayList<Event>();
		for (final Object item : list) {
			final GenericElement entity = (GenericElement) item;
			final String parent = parentOf(entity);
			Map<String, GenericElement> children = entities.get(parent);
			if (children == null) {
				children = new LinkedHashMap<String, GenericElement>();
				entities.put(parent, children);
			}
			// Entities without a key share the "" slot, so a later one replaces an earlier one. A
			// key already present keeps its first place in the LinkedHashMap while its value is
			// replaced.
			final String key = entity.getAttribute("key", "");
			children.put(key, entity);
			events.add(updated(key, parent));
		}
		return events;
	}

	/**
	 * moredata keeps the key for a parent's next page; deletechildren empties the parent named by
	 * "key"; deleteparent removes that parent and its children.
	 */
	public final synchronized List<Event> handleElement(final Element element) {
		if (element instanceof MoreData) {
			final MoreData more = (MoreData) element;
			moreData.put(more.parent, more);
			return Collections.singletonList(updated(more.key, more.parent));
		}
		// Any other element is read as an XmlItem whose "key" names the parent. Both
		// deletechildren and deleteparent empty that parent's children.
		final String key = ((XmlItem) element).getAttribute("key", "");
		final Map<String, GenericElement> children = entities.get(key);
		if (children != null) {
			children.clear();
		}
		if ("deleteparent".equals(element.getName())) {
			entities.remove(key);
			// deleteparent also removes that key from every other parent's children, so the item
			// disappears wherever it was listed.
			for (final Map<String, GenericElement> siblings : entities.values()) {
				siblings.remove(key);
			}
		}
		return Collections.singletonList(updated(key, key));
	}

	/**
	 * @return The entities under the parent, in the order they came.
	 */
	public final synchronized List<GenericElement> getEntities(final String parent) {
		final Map<String, GenericElement> children = entities.get(parent);
		// A new list on each call, empty rather than null for an unknown parent.
		return children == null ? new ArrayList<GenericElement>() : new ArrayList<GenericElement>(children.values());
	}

	/**
	 * @return The record of that type (its tag) and key, under whichever parent it came.
	 */
	@Override
	public final synchronized RowEntity getEntity(final String type, final String key) {
		// Walks the parents in insertion order and returns the first match, so the same tag and
		// key under two parents yields only the first.
		for (final Map<String, GenericElement> children : entities.values()) {
			final GenericElement entity = children.get(key);
			if (entity != null && entity.getName().equals(type)) {
				return new RowEntity(entity);
			}
		}
		return null;
	}

	/**
	 * @return The key for the parent's next page, or null.
	 */
	public final synchronized MoreData getMoreData(final String parent) {
		return moreData.get(parent);
	}

	/**
	 * A screen that shows the cache's data. The screens hear of each change through the DM_UPDATED
	 * events their own receiver takes (ZoneActivity.onCreate), so there is nothing more to keep.
	 */
	public final void register(final ZoneActivity screen) {
		LogUtil.debug(DataCache.class.getSimpleName(), "register [" + screen.getClass().getSimpleName() + "]");
	}

	public final synchronized void clear() {
		initialise();
	}

	private static String parentOf(final GenericElement entity) {
		return entity.getAttribute("parent", "");
	}

	private static Event updated(final String key, final String parent) {
		return new Event(EventType.DM_UPDATED).putExtra("key", key).putExtra("parent", parent);
	}
}
