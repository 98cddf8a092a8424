/*
 * A form control that shows a map. createView builds the map, tags it with the control's key and
 * the template value, and when an enabled provider has a last known fix, centres on it and
 * replaces the value with "latitude,longitude". setValue only writes the view's VALUE tag.
 */
package za.co.selvevo.connect.rmbpb.gui.widget.controls;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import unnamed.FormControl;
import za.co.selvevo.connect.rmbpb.R;
import za.co.selvevo.connect.rmbpb.entity.Template.TemplateElement;

/**
 * The map screen's control: a map centred on the phone's position, found through the best
 * location provider for FineLocationCriteria. The position ("latitude,longitude") is the
 * control's value; without one it keeps the template's value.
 */
public class MapItem extends FormControl {

	public MapItem(final TemplateElement element) {
		super(element);
	}

	@Override
	public View createView(final Context context, final ViewGroup parent, final LayoutInflater inflater) {
		final MapView map = new MapView(context, "");
		map.setId(R.id.control);
		map.setTag(R.string.KEY, key);
		setValue(map, value);
		final LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// true limits the choice to enabled providers; when none qualifies, provider is null and
		// no fix is asked for.
		final String provider = locations.getBestProvider(new FineLocationCriteria(), true);
		final Location location = provider == null ? null : locations.getLastKnownLocation(provider);
		if (location != null) {
			// GeoPoint takes microdegrees, so a latitude of -26.2 becomes -26200000; the int cast
			// truncates towards zero.
			map.getController().setCenter(new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6)));
			setValue(map, location.getLatitude() + "," + location.getLongitude());
		}
		return map;
	}

	@Override
	public void setValue(final View view, final String value) {
		view.setTag(R.string.VALUE, value);
	}
}
