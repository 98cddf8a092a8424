package unnamed;

import za.co.selvevo.connect.rmbpb.R;

/**
 * The attribute sets of the app's own views (res/values/attrs.xml).
 */
public final class Styleables {

	public static final int[] TwoFieldLayout = R.styleable.TwoFieldLayout;
}
